/*
 * Recomputes the birthday that the daily quote alarm belongs to and hands the result to
 * AlarmScheduler. performSync loads every birthday and page and starts from findFirstPage2Id. The
 * first of today's birthdays replaces that id. It then schedules with that birthday's settings and
 * the quotes schedule, or with nulls when no id qualifies. The chosen id is kept in
 * syncedBirthdayId for onSyncFinished to log, so the log shows null before the first sync or after
 * one that found none.
 */
package sync;

import android.content.Context;
import android.util.Log;

import alarms.AlarmScheduler;

import app.backup.BirthdayUtils;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;

import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayPage;

import java.util.ArrayList;

/**
 * Brings the daily quote alarm in line with what the edit and design screens saved: it is set
 * again for the birthday the alarm tasks pick (today's first, else the first finished one), or
 * cancelled when there is none.
 */
public class SyncHelper {

    private static SyncHelper instance;
    private final Context context;
    private String syncedBirthdayId;

    private SyncHelper(Context context) {
        // Only the application context is kept, so the singleton never holds the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SyncHelper(context);
        }
        return instance;
    }

    public void performSync() {
        ArrayList<Birthday> birthdays = new BirthdayRepository(context).getAllBirthdays();
        ArrayList<BirthdayPage> pages = new PageDao(context).getAllPages();
        // Converted to text so it can be compared with the strings checked below.
        String birthdayId = String.valueOf(BirthdayUtils.getInstance().findFirstPage2Id(birthdays, pages));
        ArrayList<Birthday> todayBirthdays = BirthdayUtils.getInstance().getTodayBirthdays(birthdays, pages);
        // The null check guards a list whose first slot holds null; an empty list keeps the
        // earlier id.
        if (todayBirthdays.size() > 0 && todayBirthdays.get(0) != null) {
            birthdayId = String.valueOf(todayBirthdays.get(0).getId());
        }
        // Empty, "0" or "00" means no usable birthday: the stored id is cleared and the scheduler
        // gets nulls throughout.
        if (birthdayId.equals("") || birthdayId.equals("0") || birthdayId.equals("00")) {
            syncedBirthdayId = null;
            AlarmScheduler.getInstance().scheduleAlarm(context, null, null, null);
            return;
        }
        syncedBirthdayId = birthdayId;
        AlarmScheduler.getInstance().scheduleAlarm(context, birthdayId,
                new SettingsDao(context).getSettings(birthdayId),
                new QuotesSettingsRepository(context).getQuotesSchedule());
    }

    public void onSyncFinished() {
        Log.d("Sync", "alarm synced for birthday " + syncedBirthdayId);
    }
}
