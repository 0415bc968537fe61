/*
 * Stores one settings row per birthday in tbl_bday_settings: background and profile images, blur
 * and pan flags, music, notification time, time zone and a random string. Each of the three save
 * and update methods first turns a blank id into null and then calls hasSettings. saveSettings
 * inserts a row or overwrites the whole row, while updateMusicFlag and updateBackground change
 * only a few columns, and only when a row already exists. getSettings and getAllThumbnails read
 * rows back into model objects.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdaySettings;

import java.util.ArrayList;

public class SettingsDao {

    private final SQLiteDatabase database;

    public SettingsDao(Context context) {
        BirthdayDbHelper dbHelper = BirthdayDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Builds one Birthday per settings row, carrying only the id and the background image name.
     * The TEXT birthday_id goes through Long.parseLong, which throws NumberFormatException for a
     * null or non-numeric value.
     */
    public ArrayList<Birthday> getAllThumbnails() {

        ArrayList<Birthday> ElementList = new ArrayList<Birthday>();
        String selectQuery = "SELECT birthday_id, bg_image_name FROM tbl_bday_settings";

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Birthday birthday = new Birthday();
            birthday.setId(Long.parseLong(cursor.getString(0)));
            birthday.setThumbUrl(cursor.getString(1));
            ElementList.add(birthday);
            cursor.moveToNext();
        }

        cursor.close();
        return ElementList;
    }

    /**
     * Never returns null: with no matching row, every field keeps its BirthdaySettings default.
     * The cursor indexes below must follow this SELECT order. time_zone is index 13 and
     * random_string is 14, the reverse of their order in the table.
     */
    public BirthdaySettings getSettings(String birthdayId) {

        BirthdaySettings settings = new BirthdaySettings();
        String selectQuery = "SELECT birthday_id, bg_image_name, f_dp_image_name, s_dp_image_name, c_dp_image_name, " +
                "bg_image_blur_effect_flag, bg_image_pan_effect_flag, music_play_flag, music_file_name, " +
                "music_file_display_name, notification_flag, notification_hour, notification_minute, " +
                "time_zone, random_string " +
                "FROM tbl_bday_settings WHERE birthday_id = ? LIMIT 1";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(birthdayId)});
        cursor.moveToFirst();

        // Because of LIMIT 1, this loop runs at most once.
        while (!cursor.isAfterLast()) {
            settings.setBirthdayId(cursor.getString(0));
            settings.setBgImagePath(cursor.getString(1));
            settings.setFirstPersonImagePath(cursor.getString(2));
            settings.setSecondPersonImagePath(cursor.getString(3));
            settings.setCommonDpImagePath(cursor.getString(4));
            settings.setBgImageBlurEffect(cursor.getString(5));
            settings.setBgImagePanEffectFlag(cursor.getString(6));
            settings.setMusicPlayFlag(cursor.getString(7));
            settings.setMusicFilePath(cursor.getString(8));
            settings.setMusicDisplayName(cursor.getString(9));
            settings.setNotificationFlag(cursor.getString(10));
            settings.setNotificationHour(cursor.getString(11));
            settings.setNotificationMinute(cursor.getString(12));
            settings.setTimeZone(cursor.getString(13));
            settings.setRandomString(cursor.getString(14));
            cursor.moveToNext();
        }

        cursor.close();
        return settings;
    }

    /**
     * Returns false without writing when the id is null, blank or has no row. Otherwise it updates
     * only music_play_flag and returns true, whatever the update's row count.
     */
    public Boolean updateMusicFlag(String birthdayId, String musicPlayFlag) {

        // Blank and whitespace-only ids are turned into null so that one check below covers both.
        // For example, "  " trims to "" and is rejected.
        if (birthdayId != null && birthdayId.trim().equals(""))
            birthdayId = null;

        if (birthdayId == null || !hasSettings(birthdayId)) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("music_play_flag", musicPlayFlag);
            database.update("tbl_bday_settings", values, "birthday_id = ?", new String[]{birthdayId});
        }

        return true;
    }

    /**
     * Writes nothing and returns -1 when the id is missing. Inserts when the id has no row,
     * otherwise overwrites every column. The return value differs by path: on insert it is the new
     * settings_id (or -1), and on update it is the birthday id itself.
     */
    public long saveSettings(String birthdayId, String userId, String bgImagePath, String firstDpImagePath,
                             String secondDpImagePath, String commonDpImagePath, String bgImageBlurEffect,
                             String bgImagePanEffectFlag, String musicPlayFlag, String musicFilePath,
                             String musicDisplayName, String notificationFlag, String notificationHour,
                             String notificationMinute, String timeZone, String randomString) {

        Log.d("xxx_entry_vals", "==" + musicFilePath);

        if (birthdayId != null && birthdayId.trim().equals(""))
            birthdayId = null;

        // A row without a birthday_id could never be found later, and would break
        // getAllThumbnails.
        if (birthdayId == null)
            return -1;

        // This check is what keeps one row per birthday, because the table itself does not make
        // birthday_id unique.
        if (!hasSettings(birthdayId)) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("birthday_id", birthdayId);
            values.put("bg_image_name", bgImagePath);
            values.put("f_dp_image_name", firstDpImagePath);
            values.put("s_dp_image_name", secondDpImagePath);
            values.put("c_dp_image_name", commonDpImagePath);
            values.put("bg_image_blur_effect_flag", bgImageBlurEffect);
            values.put("bg_image_pan_effect_flag", bgImagePanEffectFlag);
            values.put("music_play_flag", musicPlayFlag);
            values.put("music_file_name", musicFilePath);
            values.put("music_file_display_name", musicDisplayName);
            values.put("notification_flag", notificationFlag);
            values.put("notification_hour", notificationHour);
            values.put("notification_minute", notificationMinute);
            values.put("time_zone", timeZone);
            values.put("random_string", randomString);

            return database.insert("tbl_bday_settings", null, values);

        } else {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("birthday_id", birthdayId);
            values.put("bg_image_name", bgImagePath);
            values.put("f_dp_image_name", firstDpImagePath);
            values.put("s_dp_image_name", secondDpImagePath);
            values.put("c_dp_image_name", commonDpImagePath);
            values.put("bg_image_blur_effect_flag", bgImageBlurEffect);
            values.put("bg_image_pan_effect_flag", bgImagePanEffectFlag);
            values.put("music_play_flag", musicPlayFlag);
            values.put("music_file_name", musicFilePath);
            values.put("music_file_display_name", musicDisplayName);
            values.put("notification_flag", notificationFlag);
            values.put("notification_hour", notificationHour);
            values.put("notification_minute", notificationMinute);
            values.put("time_zone", timeZone);
            values.put("random_string", randomString);

            database.update("tbl_bday_settings", values, "birthday_id = ?", new String[]{birthdayId});
            // For a non-numeric id such as "abc", Long.parseLong throws NumberFormatException
            // after the update has already been written.
            return Long.parseLong(birthdayId);
        }

    }

    /**
     * True when at least one settings row has this id. The write methods in this class call it
     * only after ruling out a null id.
     */
    public boolean hasSettings(String birthdayId) {
        boolean hasEntry;
        String countQuery = "select settings_id from tbl_bday_settings WHERE birthday_id = ?";
        Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(birthdayId)});
        hasEntry = (cursor.getCount() > 0);

        cursor.close();
        return hasEntry;
    }

    /**
     * Changes only user_id and bg_image_name, leaving the rest of the row as saved. With no
     * existing row it returns false and writes nothing, so saveSettings must have created the row
     * first.
     */
    public boolean updateBackground(String birthdayId, String userId, String bgImageName) {

        if (birthdayId != null && birthdayId.trim().equals(""))
            birthdayId = null;

        if (birthdayId == null || !hasSettings(birthdayId)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("birthday_id", birthdayId);
        values.put("bg_image_name", bgImageName);
        database.update("tbl_bday_settings", values, "birthday_id = ?", new String[]{birthdayId});

        return true;
    }

    /**
     * Deletes every settings row for the id, including any duplicates. An id with no rows has no
     * effect.
     */
    public void deleteByBirthdayId(String birthdayId) {
        database.delete("tbl_bday_settings", "birthday_id=?", new String[]{String.valueOf(birthdayId)});
    }

}
