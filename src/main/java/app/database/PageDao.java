/*
 * Tracks per-birthday page status in tbl_bday_pages, keeping one row per birthday id and page
 * name. savePage uses the private pageExists check to choose between insert and update. isPageDone
 * tests for status '1', getAllPages lists every row, and deleteByBirthdayId clears a birthday's
 * rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.BirthdayPage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PageDao {
    private SQLiteDatabase database;

    public PageDao(Context context) {
        BirthdayDbHelper dbHelper = BirthdayDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * savePage relies on this check to keep each birthday and page pair to a single row.
     */
    private boolean pageExists(String birthdayId, String page) {
        boolean exist;
        String countQuery = "select birthday_id from tbl_bday_pages WHERE birthday_id = ? " +
                "AND page_name = ?";

        Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(birthdayId), String.valueOf(page)});
        exist = (cursor.getCount() > 0);
        cursor.close();
        return exist;
    }

    /**
     * Lists every page row of every birthday, with no filter or order. setId receives birthday_id,
     * not page_id. page_status is read with getInt, so a stored "1" becomes 1.
     */
    public ArrayList<BirthdayPage> getAllPages() {
        ArrayList<BirthdayPage> PageList = new ArrayList<>();
        String selectQuery = "SELECT birthday_id, page_name, page_status  FROM tbl_bday_pages";

        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BirthdayPage page = new BirthdayPage();
            page.setId(cursor.getInt(0));
            page.setPage(cursor.getString(1));
            page.setStatus(cursor.getInt(2));
            PageList.add(page);
            cursor.moveToNext();
        }

        cursor.close();
        return PageList;
    }

    /**
     * Only a row whose status equals the text '1' counts as done; any other status or a missing
     * row returns false. LIMIT 1 stops the search at the first match.
     */
    public Boolean isPageDone(String birthdayId, String page) {
        String query = "SELECT page_status FROM tbl_bday_pages WHERE " +
                "birthday_id = ? " +
                "AND page_name = ? " +
                "AND page_status = '1'  LIMIT 1";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(birthdayId), String.valueOf(page)});

        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Only the first save stamps page_completed_date, using the current date and time in the
     * device's default locale format. Later saves change the status but keep that original date.
     */
    public void savePage(String userId, String birthdayId, String pageName, String pageStatus) {

        if (!pageExists(birthdayId, pageName)) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("birthday_id", birthdayId);
            values.put("page_name", pageName);
            values.put("page_status", pageStatus);
            DateFormat df = DateFormat.getDateTimeInstance();
            String currentDateTimeString = df.format(new Date());
            values.put("page_completed_date", currentDateTimeString);
            database.insert("tbl_bday_pages", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("birthday_id", birthdayId);
            values.put("page_name", pageName);
            values.put("page_status", pageStatus);
            // The WHERE clause uses the same pair that pageExists matched, so exactly the row
            // found there is updated.
            database.update("tbl_bday_pages", values, "birthday_id = ? AND page_name = ?",
                    new String[]{String.valueOf(birthdayId), String.valueOf(pageName)});
        }
    }

    /**
     * A null id becomes the text "null" through String.valueOf and matches only rows storing that
     * literal.
     */
    public void deleteByBirthdayId(String birthdayId) {
        database.delete("tbl_bday_pages", "birthday_id=?", new String[]{String.valueOf(birthdayId)});
    }

}
