/*
 * saveSticker keeps one counter-style row per birthday by deleting any existing row before
 * inserting the new values, so a save replaces the style instead of merging into it.
 * getCounterStyle reads that row back into a CounterStyle. All values are stored and returned as
 * strings. A birthday without a row yields a style with nothing set rather than null. The writable
 * database comes from the shared helper at construction.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.CounterStyle;

/**
 * The counter style of a birthday (tbl_bday_counter_properties): sticker, text colour, sizes, font,
 * bottom text and blur.
 */
public class CounterRepository {

    private final SQLiteDatabase database;

    public CounterRepository(Context context) {
        database = BirthdayDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Replaces the birthday's counter style with the given values; returns the new row id.
     */
    public long saveSticker(String userId, String birthdayId, String stickerImage, String stickerSize, String stickerAlpha,
                            String textColor, String textAlpha, String nameTextSize, String digitTextSize,
                            String labelTextSize, String font, String bottomText, String blur) {
        // Each parameter maps to one column with no validation, so null or blank strings are
        // stored as given.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("birthday_id", birthdayId);
        values.put("bg_image_resource_name", stickerImage);
        values.put("bg_image_size", stickerSize);
        values.put("bg_image_alpha_value", stickerAlpha);
        values.put("counter_text_color", textColor);
        values.put("counter_text_color_alpha", textAlpha);
        values.put("counter_name_text_size", nameTextSize);
        // digitTextSize goes into counter_text_size, the column that getCounterStyle reads back
        // through setCounterTextSize.
        values.put("counter_text_size", digitTextSize);
        values.put("counter_label_text_size", labelTextSize);
        values.put("counter_font_name", font);
        values.put("counter_bottom_text", bottomText);
        values.put("counter_blur_value", blur);
        // Deleting first means every save replaces the whole style. If the insert then fails, the
        // call returns -1 and the birthday is left with no style row.
        deleteByBirthdayId(birthdayId);
        return database.insert("tbl_bday_counter_properties", null, values);
    }

    /**
     * The stored style, or a style of empty values when the birthday has none.
     */
    public CounterStyle getCounterStyle(String birthdayId) {
        // Created up front so callers never receive null; its fields stay unset when no row
        // matches.
        CounterStyle style = new CounterStyle();
        // The 13 columns are read by index, 0 to 12, below, so reordering this list means
        // reordering the getString calls too.
        Cursor cursor = database.rawQuery("SELECT user_id, birthday_id, bg_image_resource_name, bg_image_size, bg_image_alpha_value, counter_text_color, counter_text_color_alpha, counter_name_text_size, counter_text_size, counter_label_text_size, counter_font_name, counter_bottom_text, counter_blur_value FROM tbl_bday_counter_properties WHERE birthday_id = ? LIMIT 1",
                new String[]{String.valueOf(birthdayId)});
        if (cursor.moveToFirst()) {
            style.setUserId(cursor.getString(0));
            style.setBirthdayId(cursor.getString(1));
            style.setBgImageResourceName(cursor.getString(2));
            style.setBgImageSize(cursor.getString(3));
            style.setBgImageAlphaValue(cursor.getString(4));
            style.setCounterTextColor(cursor.getString(5));
            style.setCounterTextColorAlpha(cursor.getString(6));
            style.setCounterNameTextSize(cursor.getString(7));
            style.setCounterTextSize(cursor.getString(8));
            style.setCounterLabelTextSize(cursor.getString(9));
            style.setCounterFontName(cursor.getString(10));
            style.setBottomText(cursor.getString(11));
            style.setCounterBlur(cursor.getString(12));
        }
        cursor.close();
        return style;
    }

    /**
     * Also called by saveSticker; removes every counter row of the birthday, not only one.
     */
    public void deleteByBirthdayId(String birthdayId) {
        database.delete("tbl_bday_counter_properties", "birthday_id = ?", new String[]{String.valueOf(birthdayId)});
    }
}
