package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvaria.app.models.QuotesSchedule;

import app.backup.PrefStore;

/**
 * The daily quote schedule, one row of tbl_bday_app_settings: muted flag, hour and minute.
 */
public class QuotesSettingsRepository {

    private final Context context;
    private final SQLiteDatabase database;

    public QuotesSettingsRepository(Context context) {
        this.context = context;
        database = BirthdayDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The saved schedule, or null while none is saved.
     */
    public QuotesSchedule getQuotesSchedule() {
        QuotesSchedule schedule = null;
        Cursor cursor = database.rawQuery("SELECT daily_quotes_hour, daily_quotes_minute, daily_quotes_is_muted FROM tbl_bday_app_settings ORDER BY id LIMIT 1", null);
        if (cursor.moveToFirst()) {
            schedule = new QuotesSchedule();
            schedule.setQuotesHour(cursor.getString(0));
            schedule.setQuotesMins(cursor.getString(1));
            schedule.setQuotesMuted(Boolean.parseBoolean(cursor.getString(2)));
        }
        cursor.close();
        return schedule;
    }

    /**
     * Saves the one schedule row, adding it the first time.
     */
    public void saveQuotesSettings(String uuid, String muted, String hour, String minute) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("daily_quotes_is_muted", muted);
        values.put("daily_quotes_hour", hour);
        values.put("daily_quotes_minute", minute);
        if (getQuotesSchedule() == null) {
            database.insert("tbl_bday_app_settings", null, values);
        } else {
            database.update("tbl_bday_app_settings", values, null, null);
        }
    }

    /**
     * True while this install has no user key ("unique_id") yet: a new user.
     */
    public boolean isFirstTime() {
        String userKey = PrefStore.readPref("unique_id", context);
        return userKey == null || userKey.trim().isEmpty();
    }

    /**
     * True when a schedule is saved and not muted.
     */
    public boolean isQuotesEnabled() {
        QuotesSchedule schedule = getQuotesSchedule();
        return schedule != null && !schedule.isQuotesMuted();
    }
}
