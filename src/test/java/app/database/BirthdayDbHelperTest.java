/*
 * Tests BirthdayDbHelper's schema: the tables and version a fresh database gets, the upgrade path
 * from version 2 on a bare database, and a SettingsDao read after saving a row with a blank
 * birthday id.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDbHelperTest {

    @Test
    public void createsTheNineTables() {
        // Opening the database writable makes the helper create its schema on first use.
        SQLiteDatabase db = BirthdayDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        // In LIKE, _ matches any single character, so the pattern is looser than the literal
        // prefix; ORDER BY name is why the expected list is alphabetical.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ? ORDER BY name",
                new String[]{"table", "tbl_bday_%"})) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("tbl_bday_app_settings", "tbl_bday_card_properties", "tbl_bday_counter_properties",
                "tbl_bday_dynamic_ui", "tbl_bday_main", "tbl_bday_pages", "tbl_bday_settings", "tbl_bday_themes",
                "tbl_bday_user"), tables);
        assertEquals(4, db.getVersion());
    }

    @Test
    public void upgradeFromVersionTwoAddsTheThemeColumns() {
        // create(null) opens an in-memory database holding only the version-2 themes table built
        // below.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE tbl_bday_themes ( id INTEGER PRIMARY KEY, theme_id INTEGER )");
        // onUpgrade is called directly from 2 to 4, bypassing the open helper's own version check.
        BirthdayDbHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(old, 2, 4);
        try (Cursor c = old.rawQuery("SELECT post_content_txt_color_alpha, date_font FROM tbl_bday_themes", null)) {
            // Selecting the two new columns fails if either is missing, and the count confirms
            // that both are there.
            assertEquals(2, c.getColumnCount());
        }
        old.close();
    }

    @Test
    public void settingsWithoutABirthdayIdKeepTheThumbnailsReadable() {
        SettingsDao settings = new SettingsDao(RuntimeEnvironment.getApplication());
        // A single space as the birthday id; the thumbnail list must still come back, empty,
        // instead of failing.
        settings.saveSettings(" ", "u", "bg.jpg", "", "", "", "0", "1", "1", "", "", "", "", "", "", "");
        try {
            assertEquals(0, settings.getAllThumbnails().size());
        } finally {
            // Cleared in finally so the saved row is removed even when the assertion fails.
            Host.clearDatabase();
        }
    }
}
