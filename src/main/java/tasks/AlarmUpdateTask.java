/*
 * Saves the quote schedule time and mute state on a background thread, then schedules a birthday
 * alarm on the main thread. doInBackground inverts the passed flag and stores it with the given
 * hour and minute. It also picks the alarm id: the first of today's birthdays if there is one,
 * else the id from findFirstPage2Id. onPostExecute schedules only when the stored value is false
 * and an id was picked. Nothing is read or saved once the activity has been collected.
 */
package tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import alarms.AlarmScheduler;

import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;

import com.selvaria.app.App;
import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayPage;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.QuotesSchedule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlarmUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Weak so a finished activity can be collected while the task runs; each use reads it again.
     */
    private final WeakReference<Activity> activityRef;
    private boolean updateFlag = false;
    private int hour = 0;
    private int minute = 0;
    private String alarmId;

    public AlarmUpdateTask(Activity activity, boolean updateFlag, int hour, int minute) {
        activityRef = new WeakReference<>(activity);
        this.hour = hour;
        this.minute = minute;
        this.updateFlag = updateFlag;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {


        if (activityRef.get() != null) {
            // the stored muted value is the inverse of the flag passed in
            updateFlag = !updateFlag;
            BirthdayRepository bRepo = new BirthdayRepository(activityRef.get().getApplicationContext());

            PageDao pageDao = new PageDao(activityRef.get().getApplicationContext());

            ArrayList<Birthday> bdays = bRepo.getAllBirthdays();

            ArrayList<BirthdayPage> pages = pageDao.getAllPages();


            //init with the default birthday id
            String bdayId = String.valueOf(BirthdayUtils.getInstance().findFirstPage2Id(bdays, pages));

            //change, use birthday that is today if available
            ArrayList<Birthday> todaysBdays = BirthdayUtils.getInstance().getTodayBirthdays(bdays, pages);

            if ((todaysBdays.size() > 0) && (todaysBdays.get(0) != null)) {
                //get first id
                bdayId = String.valueOf((todaysBdays.get(0)).getId());
            }
            Log.d("Alarm", "====1==" + bdayId);
            // Ids equal to "", "0" or "00" leave alarmId null, which stops scheduling in
            // onPostExecute.
            if ((bdayId != null) && (!bdayId.equals("")) && !bdayId.equals("0") && !bdayId.equals("00")) {
                alarmId = bdayId;
            }

            QuotesSettingsRepository qRepo = new QuotesSettingsRepository(activityRef.get().getApplicationContext());

            qRepo.saveQuotesSettings(DesignService.getInstance().getDeviceKey(activityRef.get().getApplicationContext()), String.valueOf(updateFlag), String.valueOf(hour), String.valueOf(minute));

            return true;
        }
        // Every path returns true; onPostExecute decides from the fields, not from this result.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d("Alarm", "=...==" + updateFlag);

        // If the activity was gone in doInBackground, the flag was never inverted and alarmId
        // stayed null, so nothing is scheduled either way.
        if (!updateFlag) {
            if (alarmId != null) {
                Log.d("Alarm", "=scheduling...==" + alarmId);
                //schedule this alarm

                QuotesSettingsRepository qRepo = new QuotesSettingsRepository(App.getAppContext());
                SettingsDao settingsDao = new SettingsDao(App.getAppContext());

                // Read back after the save in doInBackground, which has finished before
                // onPostExecute runs.
                QuotesSchedule qSettings = qRepo.getQuotesSchedule();
                BirthdaySettings bdSettings = settingsDao.getSettings(alarmId);

                //scheduling
                AlarmScheduler.getInstance().scheduleAlarm(App.getAppContext(), alarmId, bdSettings, qSettings);
            }
        }
    }
}
