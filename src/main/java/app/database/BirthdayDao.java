/*
 * Keeps the card background path of each birthday in its card-properties row. The row is updated
 * when one exists and inserted otherwise, and it can be deleted by birthday id. The writable
 * database is taken once, at construction, from the shared helper.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The card properties of a birthday (tbl_bday_card_properties): the card background.
 */
public class BirthdayDao {

    private final SQLiteDatabase database;

    public BirthdayDao(Context context) {
        database = BirthdayDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Sets the card background of the birthday, adding its card row when it has none.
     */
    public void updateCardBackground(String birthdayId, String path) {
        ContentValues values = new ContentValues();
        values.put("card_bg", path);
        // Looking up the row first makes a second call update it instead of adding a duplicate;
        // the cursor is closed before writing.
        Cursor cursor = database.rawQuery("SELECT card_properties_id FROM tbl_bday_card_properties WHERE birthday_id = ?",
                new String[]{String.valueOf(birthdayId)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            database.update("tbl_bday_card_properties", values, "birthday_id = ?", new String[]{String.valueOf(birthdayId)});
        } else {
            // birthday_id is added only on insert, since an update already matches rows by it.
            values.put("birthday_id", birthdayId);
            database.insert("tbl_bday_card_properties", null, values);
        }
    }

    public void deleteByBirthdayId(String birthdayId) {
        database.delete("tbl_bday_card_properties", "birthday_id = ?", new String[]{String.valueOf(birthdayId)});
    }
}
