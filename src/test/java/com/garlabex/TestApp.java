package com.garlabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.SessionPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in server, the seeded user, screens and their messages. */
public final class TestApp {

    /** Runs the main looper, clock and all, for a while: long enough for the server's answers. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until a condition holds: Volley answers the app's requests there. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in 20 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the stand-in server as the app does and returns the reply body. */
    public static String post(String endpoint, String... params) throws Exception {
        StringBuilder form = new StringBuilder("appid=com.garlabex");
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/apprelease3/" + endpoint + "/").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** The last OTP the server "sent" to a mobile. */
    public static String otpOf(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/stub/sms.log"));
        String otp = null;
        for (String line : lines) {
            if (line.startsWith(mobile + " ")) otp = line.substring(mobile.length() + 1).trim();
        }
        return otp;
    }

    /** The seeded user (रामेश्वर शर्मा, gram रामपुरा) logged in, as OTPActivity stores a login. */
    public static SessionPrefs loginSeededUser() {
        SessionPrefs prefs = new SessionPrefs(RuntimeEnvironment.getApplication());
        prefs.saveLogin("1", "9876543210", "RAMU2024", "रामेश्वर शर्मा", "media/user_1.png", "1", "11", "111", "332404", "0");
        return prefs;
    }

    /** A new verified user with the seeded user's address, logged in; returns its profile id. */
    public static String loginNewUser(String mobile) throws Exception {
        post("registerUser", "status", "register_new", "mobile_no", mobile, "tokenid", "", "use_referal", "");
        JSONObject data = new JSONObject(post("registerUser", "status", "verify", "mobile_no", mobile,
                "use_referal", "", "otp", otpOf(mobile))).getJSONObject("data");
        String id = data.getString("profileid");
        post("addUserAddress", "profileid", id, "name", "Test " + mobile, "city", "1", "tehsil", "11", "gram", "111", "pincode", "332404");
        new SessionPrefs(RuntimeEnvironment.getApplication()).saveLogin(id, mobile, data.getString("own_referal"),
                "Test " + mobile, "", "1", "11", "111", "332404", "0");
        return id;
    }

    /** Fills the local city and mandi tables from the server, as SignUpActivity and HomeActivity do. */
    public static void loadCities() throws Exception {
        JSONObject master = new JSONObject(post("getCityMandi", "getCityMandi", "1"));
        CityMandiDbHelper db = new CityMandiDbHelper(RuntimeEnvironment.getApplication());
        db.clearCityAndMandi();
        db.saveCitiesAndMandis(master.getJSONArray("city"), master.getJSONArray("mandi"));
    }

    /** Creates, starts and shows an activity, then lets its first requests come back. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle(1500);
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The next screen the app asked to open, if any. */
    public static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app asked to open last, with the app's own intent. */
    public static Activity openNext() throws Exception {
        Intent intent = nextScreen();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The ranges a list's adapter reports inserted from now on, as "start+count". */
    public static List<String> inserts(RecyclerView list) {
        List<String> ranges = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add(start + "+" + count);
            }
        });
        return ranges;
    }

    /** Pulls a list down to refresh it: the layout calls its listener when its spinner animation ends, which the tests never draw. */
    public static void pullToRefresh(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The text of the snackbar showing in an activity, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Saves a screenshot of an activity as target/screens/name.png (the tests run with native graphics). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
