/*
 * Stores and reads the single card design row kept for each birthday in the tbl_bday_themes table.
 * Each instance takes a writable database from the shared BirthdayDbHelper when it is constructed,
 * and every method runs directly on it. insertTheme deletes all existing rows for the birthday
 * before inserting one, so this path leaves at most one row per birthday. getTheme reads that row
 * back into a BirthdayCardDesign, themeExists checks for a given theme and birthday pair, and
 * removeThemes and clearBirthdayThemes delete by birthday.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.BirthdayCardDesign;

public class ThemeDao {
    /**
     * Opened once in the constructor and reused by every query; this class never closes it.
     */
    private final SQLiteDatabase database;

    public ThemeDao(Context context) {
        database = BirthdayDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Always returns a new BirthdayCardDesign and never null. When no row matches, the loop body
     * never runs and the caller gets the object with its default field values.
     */
    public BirthdayCardDesign getTheme(String birthdayId) {
        BirthdayCardDesign theme = new BirthdayCardDesign();
        // The position of each column in this SELECT list is the index read below, so adding,
        // removing or reordering a column here shifts every later cursor index. Because of LIMIT 1
        // the loop runs at most once.
        Cursor cursor = database.rawQuery("SELECT theme_id, theme_txt_color, date_txt_color, digit_text_color, digit_label_text_color, post_content_txt_color, post_content_txt_color_alpha, name_txt_color, txt_color_alpha, digit_label_color_alpha, digit_color_alpha, digit_bg_color_alpha, theme_font, digit_font, date_font, digit_label_font, name_txt_size, date_txt_size, digit_text_size, digit_label_text_size, post_txt_size, quotes_txt_size, day_txt_size, bg_blur, pre_date_content, txt_orientation, name_lines, lbl_countdown, layout_id, post_content_txt, design_enabled, has_quotes_enabled, name_joiner, name_font, day_label_text_size, seconds_text_color, congrats_text, cover_filter, support_individual_photo  FROM tbl_bday_themes WHERE birthday_id = ? LIMIT 1", new String[]{String.valueOf(birthdayId)});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            theme.setId(cursor.getInt(0));
            theme.setThemeTextColor(cursor.getString(1));
            theme.setDateTextColor(cursor.getString(2));
            theme.setDigitTextColor(cursor.getString(3));
            theme.setDigitLabelTextColor(cursor.getString(4));
            theme.setPostContentTextColor(cursor.getString(5));
            theme.setPostContentTextColorAlpha(cursor.getString(6));
            theme.setNameTextColor(cursor.getString(7));
            theme.setTextColorAlpha(cursor.getString(8));
            // Columns read with trim must hold non-null text, since trim is called on the value
            // directly. Untrimmed columns, such as the alpha at index 11, are passed through
            // exactly as stored.
            theme.setDigitLabelColorAlpha(cursor.getString(9).trim());
            theme.setDigitColorAlpha(cursor.getString(10).trim());
            theme.setDigitBgColorAlpha(cursor.getString(11));
            theme.setThemeFont(cursor.getString(12).trim());
            theme.setDigitFont(cursor.getString(13).trim());
            theme.setDateFont(cursor.getString(14).trim());
            theme.setDigitLabelFont(cursor.getString(15).trim());
            theme.setNameTextSize(cursor.getInt(16));
            theme.setDateTextSize(cursor.getInt(17));
            theme.setDigitTextSize(cursor.getInt(18));
            theme.setDigitLabelTextSize(cursor.getInt(19));
            theme.setPostTextSize(cursor.getInt(20));
            theme.setQuotesTextSize(cursor.getInt(21));
            theme.setDayTextSize(cursor.getInt(22));
            theme.setBgBlur(cursor.getInt(23));
            theme.setPreDateContent(cursor.getString(24));
            theme.setTextOrientation(cursor.getString(25).trim());
            theme.setNameLines(cursor.getInt(26));
            theme.setLblCountDown(cursor.getString(27));
            theme.setLayoutId(cursor.getString(28).trim());
            theme.setPostContentTxt(cursor.getString(29));
            // Flag columns are stored as "true"/"false" text
            theme.setDesignEnabled(Boolean.valueOf(false));
            // Only the text true, in any letter case and after trimming, sets the flag. For
            // example " TRUE " gives true, while "1" or "yes" leave the false set just above.
            if (cursor.getString(30).trim().equalsIgnoreCase("true")) {
                theme.setDesignEnabled(Boolean.valueOf(true));
            }
            theme.setHasQuotesEnabled(Boolean.valueOf(false));
            if (cursor.getString(31).trim().equalsIgnoreCase("true")) {
                theme.setHasQuotesEnabled(Boolean.valueOf(true));
            }
            theme.setNameJoiner(cursor.getString(32).trim());
            theme.setNameFont(cursor.getString(33).trim());
            theme.setDayLblTxtSize(cursor.getInt(34));
            theme.setSecondsTxtColor(cursor.getString(35).trim());
            theme.setCongratsTxt(cursor.getString(36));
            theme.setCoverFilter(cursor.getString(37).trim());
            // support_individual_photo at index 38 follows the same rule as the two flags above:
            // it defaults to false and only "true" overrides it.
            theme.setSupportIndividualPhoto(Boolean.valueOf(false));
            if (cursor.getString(38).trim().equalsIgnoreCase("true")) {
                theme.setSupportIndividualPhoto(Boolean.valueOf(true));
            }
        }
        // The cursor is closed before returning; the design holds only values already read out of
        // it.
        cursor.close();
        return theme;
    }

    /**
     * Replaces the birthday's theme with one new row built from the given values. Flag fields such
     * as designEnabled, hasQuotesEnabled and supportIndividualPhoto are stored as text, and
     * getTheme later treats only "true" in any case as set. Several columns written here, such as
     * center_shape, cover_img and thumb_url, are not read back by getTheme.
     */
    public void insertTheme(int id, int birthdayId, int bgBlur, String centerShape, String coverAnim, String coverImg, String coverMode, String dateTxtColor, int dateTxtSize, int dayTxtSize, String designEnabled, String digitBg, String digitBgColorAlpha, String digitColorAlpha, String digitFont, String dateFont, String digitLabelColorAlpha, String digitLabelFont, String digitLabelTextColor, int digitLabelTextSize, String digitOrientation, String digitParts, String digitTextColor, int digitTextSize, String hasQuotesEnabled, String layoutId, String lblCountdown, int nameLines, String nameTxtColor, int nameTxtSize, String paid, int position, String postContentTxtColor, String postContentTxtColorAlpha, String postContentTxt, int postTxtSize, String preDateContent, String published, int quotesTxtSize, String supportIndividualPhoto, String txtColorAlpha, String txtOrientation, String themeBgColor, String themeColor, String themeFont, String themeMode, String themeName, String themeTxtColor, String thumbUrl, String nameJoiner, String supportSinglePhoto, String nameFont, int dayLabelTextSize, String secondsTextColor, String congratsText, String coverFilter) {
        // Deleting first keeps one row per birthday. Without it, a second insert would leave two
        // rows, and getTheme, which takes one row with no ordering, could return either.
        clearBirthdayThemes(birthdayId);

        ContentValues values = new ContentValues();
        // Each key must match a column name of tbl_bday_themes; int parameters are boxed because
        // ContentValues stores objects.
        values.put("theme_id", Integer.valueOf(id));
        values.put("birthday_id", Integer.valueOf(birthdayId));
        values.put("bg_blur", Integer.valueOf(bgBlur));
        values.put("center_shape", centerShape);
        values.put("cover_anim", coverAnim);
        values.put("cover_img", coverImg);
        values.put("cover_mode", coverMode);
        values.put("date_txt_color", dateTxtColor);
        values.put("date_txt_size", Integer.valueOf(dateTxtSize));
        values.put("day_txt_size", Integer.valueOf(dayTxtSize));
        values.put("design_enabled", designEnabled);
        values.put("digit_bg", digitBg);
        values.put("digit_bg_color_alpha", digitBgColorAlpha);
        values.put("digit_color_alpha", digitColorAlpha);
        values.put("digit_font", digitFont);
        values.put("date_font", dateFont);
        values.put("digit_label_color_alpha", digitLabelColorAlpha);
        values.put("digit_label_font", digitLabelFont);
        values.put("digit_label_text_color", digitLabelTextColor);
        values.put("digit_label_text_size", Integer.valueOf(digitLabelTextSize));
        values.put("digit_orientation", digitOrientation);
        values.put("digit_parts", digitParts);
        values.put("digit_text_color", digitTextColor);
        values.put("digit_text_size", Integer.valueOf(digitTextSize));
        values.put("has_quotes_enabled", hasQuotesEnabled);
        values.put("layout_id", layoutId);
        values.put("lbl_countdown", lblCountdown);
        values.put("name_lines", Integer.valueOf(nameLines));
        values.put("name_txt_color", nameTxtColor);
        values.put("name_txt_size", Integer.valueOf(nameTxtSize));
        values.put("paid", paid);
        values.put("position", Integer.valueOf(position));
        values.put("post_content_txt_color", postContentTxtColor);
        values.put("post_content_txt_color_alpha", postContentTxtColorAlpha);
        values.put("post_content_txt", postContentTxt);
        values.put("post_txt_size", Integer.valueOf(postTxtSize));
        values.put("pre_date_content", preDateContent);
        values.put("published", published);
        values.put("quotes_txt_size", Integer.valueOf(quotesTxtSize));
        values.put("support_individual_photo", supportIndividualPhoto);
        values.put("txt_color_alpha", txtColorAlpha);
        values.put("txt_orientation", txtOrientation);
        values.put("theme_bg_color", themeBgColor);
        values.put("theme_color", themeColor);
        values.put("theme_font", themeFont);
        values.put("theme_mode", themeMode);
        values.put("theme_name", themeName);
        values.put("theme_txt_color", themeTxtColor);
        values.put("thumb_url", thumbUrl);
        values.put("name_joiner", nameJoiner);
        values.put("support_single_photo", supportSinglePhoto);
        values.put("name_font", nameFont);
        values.put("day_label_text_size", Integer.valueOf(dayLabelTextSize));
        values.put("seconds_text_color", secondsTextColor);
        values.put("congrats_text", congratsText);
        values.put("cover_filter", coverFilter);

        // Null is passed as the nullColumnHack because values is never empty here.
        database.insert("tbl_bday_themes", null, values);
    }

    /**
     * True only when a row matches both ids; a row for the same theme under another birthday does
     * not count.
     */
    public boolean themeExists(String birthdayId, int id) {
        Cursor cursor = database.rawQuery("select theme_id from tbl_bday_themes WHERE theme_id = ? AND birthday_id = ?", new String[]{String.valueOf(id), String.valueOf(birthdayId)});
        // Any positive count means a matching row exists.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Deletes every row for the birthday through a bound argument. It does the same work as
     * clearBirthdayThemes but takes the id as a String.
     */
    public void removeThemes(String birthdayId) {
        database.delete("tbl_bday_themes", "birthday_id=?", new String[]{String.valueOf(birthdayId)});
    }

    /**
     * Deletes every row for the birthday, with the int id placed directly into the SQL.
     * insertTheme calls this before each insert.
     */
    public void clearBirthdayThemes(int birthdayId) {
        database.execSQL("DELETE FROM tbl_bday_themes WHERE birthday_id = " + birthdayId);
    }
}
