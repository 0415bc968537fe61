/*
 * Reads and writes the per-birthday styling rows in tbl_bday_dynamic_ui. insertItem adds rows, and
 * getItemsByBirthdayId reads a birthday's rows back as UiElement objects. updateFgColor recolors
 * rows matching a birthday, ui type and meta name, and deleteByBirthdayId removes all of a
 * birthday's rows. exists reports whether any row exists for a birthday.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.UiElement;

import java.util.ArrayList;

public class DynamicUiDao {

    /**
     * Obtained once in the constructor from the shared helper and used by every method below.
     */
    private final SQLiteDatabase database;

    public DynamicUiDao(Context context) {
        BirthdayDbHelper dbHelper = BirthdayDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Only nine columns are selected, so fields such as ui_type, positions and rotation keep their
     * UiElement defaults. A null column leaves its field unset, and text values are trimmed. An id
     * with no rows yields an empty list, because moveToFirst on an empty cursor leaves isAfterLast
     * true.
     */
    public ArrayList<UiElement> getItemsByBirthdayId(String birthdayId) {

        ArrayList<UiElement> elementList = new ArrayList<>();
        String selectQuery = "SELECT birthday_id, meta_name, text_size, fg_color, fg_opacity, bg_color, bg_opacity, " +
                "image_path, font FROM tbl_bday_dynamic_ui WHERE birthday_id = ? ";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(birthdayId)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            UiElement element = new UiElement();

            // Null is tested through getString because getInt cannot report that a column is null.
            if(cursor.getString(0) != null)
                element.setBirthdayId(cursor.getInt(0));
            if(cursor.getString(1) != null)
                element.setMetaName(cursor.getString(1).trim());
            if(cursor.getString(2) != null)
                element.setTextSize(cursor.getInt(2));
            if(cursor.getString(3) != null)
                element.setFgColor(cursor.getString(3).trim());
            if(cursor.getString(4) != null)
                element.setFgOpacity(cursor.getString(4).trim());
            if(cursor.getString(5) != null)
                element.setBgColor(cursor.getString(5).trim());
            if(cursor.getString(6) != null)
                element.setBgOpacity(cursor.getString(6).trim());
            if(cursor.getString(7) != null)
                element.setImagePath(cursor.getString(7).trim());
            if(cursor.getString(8) != null)
                element.setFont(cursor.getString(8).trim());

            elementList.add(element);
            cursor.moveToNext();
        }

        cursor.close();
        return elementList;
    }

    public long insertItem(int birthdayId, String metaName, int textSize, String fgColor, String fgOpacity, String bgColor,
                           String bgOpacity, String font, String imagePath, String uiType) {

        long row = 0;

        // An id of zero or below inserts nothing and returns 0. Callers can tell this apart from a
        // failed insert, for which SQLiteDatabase.insert returns -1.
        if(birthdayId > 0) {
            ContentValues values = new ContentValues();
            values.put("birthday_id", birthdayId);
            values.put("meta_name", metaName);
            values.put("text_size", textSize);
            values.put("fg_color", fgColor);
            values.put("fg_opacity", fgOpacity);
            values.put("bg_color", bgColor);
            values.put("bg_opacity", bgOpacity);
            values.put("font", font);
            values.put("image_path", imagePath);
            values.put("ui_type", uiType);

            row = database.insert("tbl_bday_dynamic_ui", null, values);
        }

        return row;
    }

    /**
     * True when at least one row exists for the id. The id is an int, so it is written straight
     * into the SQL text.
     */
    public boolean exists(int birthdayId) {
        boolean exist;
        String countQuery = "select birthday_id from tbl_bday_dynamic_ui WHERE birthday_id = " + birthdayId;
        Cursor cursor = database.rawQuery(countQuery, null);
        exist = (cursor.getCount() > 0);
        cursor.close();
        return exist;
    }

    /**
     * All three of birthday id, ui type and meta name must match, so only that element's rows
     * change. No match means nothing is written and no error is raised. A null argument becomes
     * the text "null" through String.valueOf, so it matches only rows that store that literal
     * text.
     */
    public void updateFgColor(String birthdayId, String metaName, String uiType, String fgColor) {
        ContentValues values = new ContentValues();
        values.put("fg_color", fgColor);
        database.update("tbl_bday_dynamic_ui", values, "birthday_id = ? AND ui_type = ? AND meta_name = ? ",
                new String[]{String.valueOf(birthdayId), String.valueOf(uiType), String.valueOf(metaName)});
    }

    /**
     * Removes every styling row for the birthday; an unknown id deletes nothing.
     */
    public void deleteByBirthdayId(String birthdayId) {
        database.delete("tbl_bday_dynamic_ui", "birthday_id=?", new String[]{String.valueOf(birthdayId)});
    }

}
