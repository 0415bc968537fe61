/*
 * Stores and reads birthday rows in tbl_bday_main. addBirthday updates an existing row or inserts
 * a new one, and getBirthday and getAllBirthdays map rows to model objects. The other queries tell
 * whether any row exists, return the highest id, or delete one row. Every method shares one
 * writable database taken from the helper at construction, and each query closes its cursor before
 * returning.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayEvent;

import java.util.ArrayList;

/**
 * Reads and writes the birthdays themselves, the rows of tbl_bday_main.
 */
public class BirthdayRepository {

    private final SQLiteDatabase database;

    public BirthdayRepository(Context context) {
        database = BirthdayDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Updates the row of existingId when it names a stored birthday and returns that id; otherwise
     * inserts a new row and returns its id (-1 on failure).
     */
    public long addBirthday(String userId, String title, String secondaryTitle, String existingId, String dob,
                            String time, String placeName, String address, String lat, String lng, String dateTime) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("birthday_title", title);
        values.put("secondary_title", secondaryTitle);
        values.put("date_of_birthday", dob);
        values.put("time_of_birthday", time);
        values.put("place_name", placeName);
        values.put("address_name", address);
        values.put("place_lat", lat);
        values.put("place_lng", lng);
        values.put("datetime", dateTime);
        // An update happens only when existingId is non-blank and getBirthday finds it. A blank or
        // unknown id falls through to an insert, so a deleted id gets a fresh row with a new id
        // instead of being recreated.
        if (existingId != null && !existingId.trim().isEmpty() && getBirthday(existingId.trim()) != null) {
            database.update("tbl_bday_main", values, "birthday_id = ?", new String[]{existingId.trim()});
            // Returns the caller's id parsed as a number; for example, " 12 " updates row 12 and
            // returns 12.
            return Long.parseLong(existingId.trim());
        }
        // insert returns the new row id, or -1 when the insert fails.
        return database.insert("tbl_bday_main", null, values);
    }

    /**
     * The stored birthday of that id, or null when there is none.
     */
    public BirthdayEvent getBirthday(String birthdayId) {
        BirthdayEvent event = null;
        // LIMIT 1 keeps only the first match. The four columns are read in the order the
        // BirthdayEvent constructor takes them: title, birth date, time, datetime.
        Cursor cursor = database.rawQuery("SELECT birthday_title, date_of_birthday, time_of_birthday, datetime FROM tbl_bday_main WHERE birthday_id = ? LIMIT 1",
                new String[]{String.valueOf(birthdayId)});
        if (cursor.moveToFirst()) {
            event = new BirthdayEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }
        cursor.close();
        return event;
    }

    /**
     * All birthdays in id order; an empty list when there are none.
     */
    public ArrayList<Birthday> getAllBirthdays() {
        ArrayList<Birthday> birthdays = new ArrayList<>();
        // Column positions must match the getters below: 0 is the id, 1 the title, 2
        // date_of_birthday, 3 datetime.
        Cursor cursor = database.rawQuery("SELECT birthday_id, birthday_title, date_of_birthday, datetime FROM tbl_bday_main ORDER BY birthday_id", null);
        while (cursor.moveToNext()) {
            Birthday birthday = new Birthday();
            birthday.setId(cursor.getLong(0));
            birthday.setTitle(cursor.getString(1));
            birthday.setDob(cursor.getString(2));
            // The datetime column goes to setDate, while date_of_birthday went to setDob above.
            birthday.setDate(cursor.getString(3));
            birthdays.add(birthday);
        }
        cursor.close();
        return birthdays;
    }

    public boolean hasBirthdays() {
        // Fetching at most one row is enough to tell an empty table from a non-empty one.
        Cursor cursor = database.rawQuery("SELECT birthday_id FROM tbl_bday_main LIMIT 1", null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * The highest stored id, or 0 when no birthday is left.
     */
    public long getLastId() {
        Cursor cursor = database.rawQuery("SELECT MAX(birthday_id) FROM tbl_bday_main", null);
        // On an empty table MAX still yields one row, holding NULL, so moveToFirst succeeds and
        // the 0 comes from reading that NULL as a long.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return id;
    }

    /**
     * Removes only the main row. The card and counter rows of a birthday live in other tables, and
     * each of those classes has its own deleteByBirthdayId.
     */
    public void deleteById(String birthdayId) {
        database.delete("tbl_bday_main", "birthday_id = ?", new String[]{String.valueOf(birthdayId)});
    }
}
