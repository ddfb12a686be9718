package com.garlabex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Category;
import app.model.LabeledValue;

//to implement city mandi database crud operations
public class CityMandiDbHelper extends SQLiteOpenHelper {

    /**
     * id is an INTEGER PRIMARY KEY, so a second row with the same id is rejected. Numeric id
     * strings from JSON are stored as integers by SQLite column affinity.
     */
    String createCityTableSql = "CREATE TABLE city(" +
            "id INTEGER PRIMARY KEY," +
            "city TEXT," +
            "pincode TEXT," +
            "parent TEXT," +
            "type TEXT" +
            ")";

    String createMandiTableSql = "CREATE TABLE mandi(" +
            "id INTEGER PRIMARY KEY," +
            "mandi TEXT," +
            "city TEXT," +
            "tehsil TEXT," +
            "image TEXT," +
            "type TEXT" +
            ")";

    /**
     * Favorites refer to city or mandi rows only by item_id and item_type text. There is no unique
     * constraint, so the same pair can be stored more than once. An upgrade keeps the table where
     * the installed version already has it.
     */
    String createFavoriteTableSql = "CREATE TABLE IF NOT EXISTS favorite(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "item_id TEXT," +
            "item_type TEXT" +
            ")";

    //construct city mandi database
    public CityMandiDbHelper(Context context) {
        // Version 4: onUpgrade runs when an installed database has a lower version, and onCreate
        // runs only when no database exists.
        super(context, "KisanSuvidha", null, 4);
    }

    //to create all tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createCityTableSql);
        db.execSQL(createMandiTableSql);
        db.execSQL(createFavoriteTableSql);
    }

    //to create the favorite table on upgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the favorite table is created here; existing city and mandi rows are kept.
        db.execSQL(createFavoriteTableSql);
    }

    //to add multiple cities and multiple mandis
    public void saveCitiesAndMandis(JSONArray city_array, JSONArray mandi_array) {
        SQLiteDatabase db = this.getWritableDatabase();

        // If any object lacks a key, getString throws before setTransactionSuccessful, so
        // endTransaction rolls back every city and mandi row from this call.
        try {
            //use transaction while adding multiple rows
            db.beginTransaction();

            //insert cities to db
            for (int i = 0; i < city_array.length(); i++) {
                JSONObject city_object = city_array.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", city_object.getString("id"));
                values.put("city", city_object.getString("city"));
                values.put("pincode", city_object.getString("pincode"));
                values.put("parent", city_object.getString("parent"));
                values.put("type", city_object.getString("type"));
                // insert returns -1 instead of throwing when the id already exists, so that row is
                // skipped and the loop goes on.
                db.insert("city", null, values);
            }

            //insert mandis to db
            for (int i = 0; i < mandi_array.length(); i++) {
                JSONObject mandi_object = mandi_array.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", mandi_object.getString("id"));
                values.put("mandi", mandi_object.getString("mandi"));
                values.put("city", mandi_object.getString("city"));
                values.put("tehsil", mandi_object.getString("tehsil"));
                values.put("image", mandi_object.getString("image"));
                // The JSON key is mandi_type but the column is type, which getMandisByType and
                // getMandisByCityAndType filter on.
                values.put("type", mandi_object.getString("mandi_type"));
                db.insert("mandi", null, values);
            }

            //commit to database
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    //to add city or mandi data to make it favorite
    public void addFavorite(String id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("item_id", id);
        values.put("item_type", type);
        // There is no existence check, so calling this twice for the same pair stores two rows.
        db.insert("favorite", null, values);
        db.close();
    }

    //to remove city or mandi data to make it not favorite
    public void removeFavorite(String id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every matching row, so duplicates added by addFavorite all go at once.
        db.delete("favorite", "item_id =? AND item_type =?", new String[]{id, type});
        db.close();
    }

    //to clear old cities & mandis from their tables
    public void clearCityAndMandi() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Favorites are left untouched, so their item_id may no longer match any city or mandi
        // row.
        db.delete("city", null, null);
        db.delete("mandi", null, null);
        db.close();
    }

    //to check if any city or mandi is favorite or not
    public int isFavorite(String id, String type) {
        // Returns 1 if at least one favorite row matches both id and type, else 0. The "1" limit
        // stops at the first match.
        int status = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorite", new String[]{"id"},
                "item_id =? AND item_type =?", new String[]{id, type}, null, null, null, "1");
        if (cursor.getCount() > 0) status = 1;
        cursor.close();
        db.close();
        return status;
    }

    //to obtain list of cities using it's parent id
    public ArrayList<Category> getCitiesByParent(String parent) {
        ArrayList<Category> cities = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come back sorted by city name; an unknown parent gives an empty list.
        Cursor cursor = db.query("city", new String[]{"id", "city", "pincode", "parent", "type"},
                "parent =?", new String[]{parent}, null, null, "city ASC");
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            String pincode = cursor.getString(cursor.getColumnIndexOrThrow("pincode"));
            String par = cursor.getString(cursor.getColumnIndexOrThrow("parent"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));

            cities.add(new Category(id, city, pincode, par, type));
        }

        //close cursor and database
        cursor.close();
        db.close();

        return cities;
    }

    //to obtain city name from city id
    public String getCityName(String id) {
        // Stays empty when no city has this id.
        String city_name = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("city", new String[]{"city"},
                "id =?", new String[]{id}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            city_name = cursor.getString(cursor.getColumnIndexOrThrow("city"));
        }

        //close cursor and database
        cursor.close();
        db.close();

        return city_name;
    }

    //to get favorite item id list from favorite table using type
    public String getFavoriteItemIds(String type) {
        // For example, item_ids 4 and 9 give "4,9", and no match gives an empty string. Duplicate
        // favorite rows repeat their id.
        String item_ids = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorite", new String[]{"item_id"},
                "item_type =?", new String[]{type}, null, null, null);

        //prepare comma separated list of item ids
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("item_id"));
            if (item_ids.equals("")) item_ids = id;
            else item_ids += "," + id;
        }

        //close cursor and database
        cursor.close();
        db.close();

        return item_ids;
    }

    //to get mandi list from the given type
    //if no type are given returns all mandi
    public ArrayList<LabeledValue> getMandisByType(String type) {
        ArrayList<LabeledValue> mandis = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        //select columns
        String[] selected_columns = {"id", "mandi", "city", "tehsil", "image"};

        // type must not be null; an empty string means no type filter.
        if (type.equals("")) {
            //if any type is not given shows mandi from all city and all type
            cursor = db.query("mandi", selected_columns, null, null,
                    null, null, "mandi ASC");
        } else {
            //load mandi of the given type
            cursor = db.query("mandi", selected_columns, "type =?", new String[]{type},
                    null, null, "mandi ASC");
        }

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String mandi = cursor.getString(cursor.getColumnIndexOrThrow("mandi"));
            String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            String tehsil = cursor.getString(cursor.getColumnIndexOrThrow("tehsil"));
            String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));

            mandis.add(new LabeledValue(id, mandi, city, tehsil, image));
        }

        cursor.close();
        db.close();

        return mandis;
    }

    //to get mandi list from the given city id and type
    //if no type is given then shows all mandi of the city
    public ArrayList<LabeledValue> getMandisByCityAndType(String city, String type) {
        ArrayList<LabeledValue> mandis = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        //get selected columns from the table
        String[] selected_columns = {"id", "mandi", "city", "tehsil", "image"};

        // type must not be null; an empty string filters by city alone.
        if (type.equals("")) {
            //if any type is not given shows mandi of the given city and all type
            cursor = db.query("mandi", selected_columns, "city =?", new String[]{city},
                    null, null, "mandi ASC");
        } else {
            //load mandi from the given city and given type
            cursor = db.query("mandi", selected_columns, "city =? AND type =?", new String[]{city, type},
                    null, null, "mandi ASC");
        }


        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String mandi = cursor.getString(cursor.getColumnIndexOrThrow("mandi"));
            String mandiCity = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            String tehsil = cursor.getString(cursor.getColumnIndexOrThrow("tehsil"));
            String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));

            mandis.add(new LabeledValue(id, mandi, mandiCity, tehsil, image));
        }

        cursor.close();
        db.close();

        return mandis;
    }

    //to obtain mandi name from mandi id
    public String getMandiName(String id) {
        // Stays empty when no mandi has this id.
        String mandi_name = "";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("mandi", new String[]{"mandi"},
                "id =?", new String[]{id}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            mandi_name = cursor.getString(cursor.getColumnIndexOrThrow("mandi"));
        }

        //close cursor and database
        cursor.close();
        db.close();

        return mandi_name;
    }

    //returns boolean telling us has any city is added or not
    public boolean hasCities() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("city", new String[]{"city"},
                null, null, null, null, null);

        boolean has_city = false;
        // True once at least one city row exists, such as after saveCitiesAndMandis.
        if (cursor.getCount() > 0) has_city = true;

        cursor.close();
        db.close();
        return has_city;
    }

    //returns number of city or mandi
    //which are marked as favorite
    public int countFavoritesByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("favorite", new String[]{"id"},
                "item_type =?", new String[]{type}, null, null, null);

        // Duplicate favorite rows each count, so this can exceed the number of distinct items.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

}
