/*
 * Keeps the signed-in user's session and profile in one private SharedPreferences file: saveLogin
 * and the setters write values, getProfile reads them back as a map, and logout wipes everything
 * and restarts at HomeActivity. Every value except the two boolean flags is stored as a string,
 * even counts, because getProfile reads each with getString and a value stored as another type
 * would throw ClassCastException. One editor from the constructor is shared by all write methods,
 * each of which commits synchronously.
 */
package com.garlabex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlabex.activity.HomeActivity;

import java.util.HashMap;

public class SessionPrefs {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private int counter = 0;


    public SessionPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("TS_SharedPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.apply();
    }

    public HashMap<String, String> getProfile() {
        //store profile data into hashmap with String key and String value
        HashMap<String, String> profile = new HashMap<>();
        // Missing identity and text fields default to an empty string, while notification,
        // location and counter fields default to "0".
        profile.put("profileid", prefs.getString("profileid", ""));
        profile.put("name", prefs.getString("name", ""));
        profile.put("photo", prefs.getString("photo", ""));
        profile.put("mobile", prefs.getString("mobile", ""));
        profile.put("referal", prefs.getString("referal", ""));
        profile.put("about", prefs.getString("about", ""));
        profile.put("notification", prefs.getString("notification", "0"));
        profile.put("city", prefs.getString("city", "0"));
        profile.put("tehsil", prefs.getString("tehsil", "0"));
        profile.put("gram", prefs.getString("gram", "0"));
        profile.put("pincode", prefs.getString("pincode", "0"));
        profile.put("notif_count", prefs.getString("notif_count", "0"));
        profile.put("chat_count", prefs.getString("chat_count", "0"));

        return profile;
    }

    //check whether app is opened first time or not
    public boolean isFirstLaunch() {
        // Reads true until markFirstLaunchDone stores false; logout clears this flag too, so it
        // reads true again afterwards.
        return prefs.getBoolean("isFirstLaunch", true);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedin", false);
    }

    public void logout() {
        // Removes every key in the file, including isLoggedin and isFirstLaunch, before the home
        // screen is started.
        editor.clear();
        editor.commit();

        //also clear activity entire stack
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK with it removes the
        // activities already in the task so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void markFirstLaunchDone() {
        editor.putBoolean("isFirstLaunch", false);
        editor.commit();
    }


    public void setAbout(String about) {
        editor.putString("about", about);
        editor.commit();
    }

    public void saveLocation(String name, String city, String tehsil, String gram, String pincode) {
        // Overwrites the stored name along with the location, leaving login state and the other
        // fields unchanged.
        editor.putString("name", name);
        editor.putString("city", city);
        editor.putString("tehsil", tehsil);
        editor.putString("gram", gram);
        editor.putString("pincode", pincode);
        editor.commit();
    }

    public void saveLogin(String profileid, String mobile, String referal, String name, String photo,
                          String city, String tehsil, String gram, String pincode, String notification) {
        // Sets the same isLoggedin key that isLoggedIn reads.
        editor.putBoolean("isLoggedin", true);
        editor.putString("profileid", profileid);
        editor.putString("mobile", mobile);
        editor.putString("referal", referal);
        editor.putString("name", name);
        editor.putString("photo", photo);
        editor.putString("city", city);
        editor.putString("tehsil", tehsil);
        editor.putString("gram", gram);
        editor.putString("pincode", pincode);
        editor.putString("notification", notification);
        editor.commit();
    }

    public void setNotification(String notification) {
        editor.putString("notification", notification);
        editor.commit();
    }

    public void setPhoto(String photo) {
        editor.putString("photo", photo);
        editor.commit();
    }

    public void setReferal(String referal) {
        editor.putString("referal", referal);
        editor.commit();
    }

    public void setChatCount(String chat_count) {
        editor.putString("chat_count", chat_count);
        editor.commit();
    }

    public void setNotifCount(String notif_count) {
        editor.putString("notif_count", notif_count);
        editor.commit();
    }

}
