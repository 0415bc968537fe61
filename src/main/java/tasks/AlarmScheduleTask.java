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

/**
 * Picks the birthday to alarm for, saves the quote schedule with the inverted flag, then sets the
 * alarm when the saved mute is false and cancels it when it is true.
 */
public class AlarmScheduleTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Activity> activityRef;
    private boolean updateFlag = false;
    private String alarmId;

    public AlarmScheduleTask(Activity activity, boolean updateFlag) {
        activityRef = new WeakReference<>(activity);
        this.updateFlag = updateFlag;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        if (activityRef.get() != null) {

            QuotesSettingsRepository qRepo = new QuotesSettingsRepository(activityRef.get().getApplicationContext());
            QuotesSchedule qSettings = qRepo.getQuotesSchedule();

            BirthdayRepository bRepo = new BirthdayRepository(activityRef.get().getApplicationContext());

            PageDao pageDao = new PageDao(activityRef.get().getApplicationContext());

            ArrayList<Birthday> bdays = bRepo.getAllBirthdays();

            ArrayList<BirthdayPage> pages = pageDao.getAllPages();

            //init with the default birthday id
            String bdayId = String.valueOf(BirthdayUtils.getInstance().findFirstPage2Id(bdays, pages));

            //change, use birthday that is today if available
            ArrayList<Birthday> todaysBdays = BirthdayUtils.getInstance().getTodayBirthdays(bdays, pages);

            // A birthday falling today takes priority over the default one.
            if ((todaysBdays.size() > 0) && (todaysBdays.get(0) != null)) {
                //get first id
                bdayId = String.valueOf((todaysBdays.get(0)).getId());
            }
            Log.d("Alarm", "====1==" + bdayId);
            // "0" and "00" are treated as no birthday, which leaves alarmId null so nothing is
            // scheduled.
            if ((bdayId != null) && (!bdayId.equals("")) && !bdayId.equals("0") && !bdayId.equals("00")) {
                alarmId = bdayId;
            }

            // the stored muted value is the inverse of the flag passed in
            updateFlag = !updateFlag;

            // Without a saved schedule, 7:00 defaults are saved only when isFirstTime is false.
            // Otherwise nothing is stored.
            if (qSettings == null) {
                boolean isFirstTime = qRepo.isFirstTime();
                if (!isFirstTime) {
                    qRepo.saveQuotesSettings(DesignService.getInstance().getDeviceKey(activityRef.get().getApplicationContext()), String.valueOf(updateFlag), String.valueOf(7), String.valueOf(0));
                }
            } else {
                // The existing time is kept and only the mute value and background change.
                String hour = qSettings.getQuotesHour();
                String minute = qSettings.getQuotesMins();

                qRepo.saveQuotesSettings(DesignService.getInstance().getDeviceKey(activityRef.get().getApplicationContext()), String.valueOf(updateFlag), hour, minute);
            }

        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Log.d("Alarm", "=...==" + updateFlag);

        // updateFlag now holds the saved mute value: AlarmScheduler sets the alarm when it is false
        // and cancels it when it is true.
        if (alarmId != null) {
            Log.d("Alarm", "=scheduling...==" + alarmId);
            //schedule this alarm

            QuotesSettingsRepository qRepo = new QuotesSettingsRepository(App.getAppContext());
            SettingsDao settingsDao = new SettingsDao(App.getAppContext());

            QuotesSchedule qSettings = qRepo.getQuotesSchedule();
            BirthdaySettings bdSettings = settingsDao.getSettings(alarmId);

            //scheduling
            AlarmScheduler.getInstance().scheduleAlarm(App.getAppContext(), alarmId, bdSettings, qSettings);
        }

    }
}
