/*
 * Robolectric tests of CityMandiDbHelper. Favourites are kept per item type, with ids that may
 * repeat across types, and they survive reloading the places. Places and mandis come back filtered
 * by parent or by city and type, in name order. A second test builds an older database at version
 * 3 holding a favourite and checks that the helper still reads it.
 */
package com.garlabex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garlabex.TestApp;

import app.model.Category;
import app.model.LabeledValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityMandiDbHelperTest {

    /**
     * Reduces places to their names so a whole list can be compared in one assertEquals; mandis
     * below does the same for labels.
     */
    static List<String> cities(List<Category> places) {
        List<String> names = new ArrayList<>();
        for (Category place : places) names.add(place.getCategoryName());
        return names;
    }

    static List<String> mandis(List<LabeledValue> mandis) {
        List<String> names = new ArrayList<>();
        for (LabeledValue mandi : mandis) names.add(mandi.getLabel());
        return names;
    }

    @Test
    public void favouritesAreKeptPerTypeAndPlacesComeByParentAndName() throws Exception {
        CityMandiDbHelper db = new CityMandiDbHelper(RuntimeEnvironment.getApplication());
        // services "0" and products "1" may share ids
        db.addFavorite("4", "0");
        db.addFavorite("9", "0");
        db.addFavorite("4", "1");
        // getFavoriteItemIds joins the ids with commas, here 4 then 9 for type 0; the 4 saved
        // under type 1 is not included.
        assertEquals("4,9", db.getFavoriteItemIds("0"));
        assertEquals(2, db.countFavoritesByType("0"));
        db.removeFavorite("4", "0");
        // isFavorite answers 0 or 1. Removing 4 of type 0 leaves 4 of type 1 in place.
        assertEquals(0, db.isFavorite("4", "0"));
        assertEquals(1, db.isFavorite("4", "1"));
        assertEquals("9", db.getFavoriteItemIds("0"));
        assertEquals(1, db.countFavoritesByType("1"));

        // reloading the places, as every start from the splash does, keeps the favourites
        TestApp.loadCities();
        // Loading twice checks that a repeated load neither drops the favourites nor duplicates
        // the places.
        TestApp.loadCities();
        assertEquals("9", db.getFavoriteItemIds("0"));
        assertEquals(Arrays.asList("चूरू", "झुंझुनू", "सीकर"), cities(db.getCitiesByParent("0")));
        assertEquals(Arrays.asList("पलसाना", "रामपुरा", "सांवलोदा"), cities(db.getCitiesByParent("11")));
        // With an empty type, city 1 gives two mandis; type 1 narrows city 2 to one.
        assertEquals(Arrays.asList("फतेहपुर मंडी", "सीकर कृषि उपज मंडी"), mandis(db.getMandisByCityAndType("1", "")));
        assertEquals(Arrays.asList("झुंझुनू मंडी"), mandis(db.getMandisByCityAndType("2", "1")));
        assertEquals(Arrays.asList("जयपुर मुहाना मंडी"), mandis(db.getMandisByCityAndType("0", "")));
    }

    @Test
    public void upgradeFromAVersionThatHasTheFavoriteTableKeepsItsFavourites() {
        Context app = RuntimeEnvironment.getApplication();
        CityMandiDbHelper db = new CityMandiDbHelper(app);
        // The old database is created under the name the helper opens, from the helper's own table
        // SQL. It is closed at version 3 so the helper's first open sees that version and upgrades
        // from it.
        SQLiteDatabase old = app.openOrCreateDatabase("KisanSuvidha", Context.MODE_PRIVATE, null);
        old.execSQL(db.createCityTableSql);
        old.execSQL(db.createMandiTableSql);
        old.execSQL(db.createFavoriteTableSql);
        old.execSQL("INSERT INTO favorite(item_id, item_type) VALUES('4', '0')");
        old.setVersion(3);
        old.close();
        assertEquals("4", db.getFavoriteItemIds("0"));
    }
}
