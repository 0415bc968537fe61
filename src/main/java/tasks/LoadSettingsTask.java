/*
 * Assembles an EditUi for the settings screen off the main thread and posts it on the event bus.
 * Defaults are AM, notifications on, 7:00 and design enabled. The birthday whose id is stored
 * under "selected_bcd_id" then supplies media, pan effect, design and notification time. A stored
 * quote schedule finally overrides the time and the notification switch. onPostExecute posts the
 * result only while the activity is still reachable.
 */
package tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;
import app.database.ThemeDao;

import com.selvaria.app.App;
import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.QuotesSchedule;
import com.selvaria.app.reactive.models.EditUiHolder;

import events.EventBus;

import ui.EditUi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadSettingsTask extends AsyncTask<Void, Void, EditUi> {
    private final WeakReference<Activity> activityRef;


    public LoadSettingsTask(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected EditUi doInBackground(Void... voids) {

        EditUi editUi = new EditUi();
        // If the activity is already gone, a bare EditUi without these defaults is returned;
        // onPostExecute then finds the same cleared reference and posts nothing.
        if (activityRef.get() != null) {
            String amPmString = "AM";

            editUi.setAmPm(amPmString);
            editUi.setNotificationEnabled( true);
            editUi.setHour(7);
            editUi.setMinute(0);
            SettingsDao settingsDao = new SettingsDao(activityRef.get().getApplicationContext());
            BirthdayRepository repo = new BirthdayRepository(activityRef.get().getApplicationContext());

            String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
            // Settings are fetched before the id is checked, so this runs even for a missing or
            // blank id; the result is only read inside the check below.
            BirthdaySettings bdaySettings = settingsDao.getSettings(bcdId);
            editUi.setBirthdayId(bcdId);
            editUi.setDesignEnabled(true);

            if ((bcdId != null) && !bcdId.trim().equals("")) {
                editUi.setMultipleBirthdays( false);
                ArrayList<Birthday> birthdays = repo.getAllBirthdays();
                // Exactly one birthday, or none, leaves the flag false.
                if ((birthdays != null) && birthdays.size() > 1) {
                    editUi.setMultipleBirthdays( true);
                }
                ThemeDao themeDao = new ThemeDao(App.getAppContext());
                BirthdayCardDesign theme = themeDao.getTheme(bcdId);
                // A missing theme, or one with an id of zero or less, keeps design enabled as set
                // above.
                if (theme != null && theme.getId() > 0) {
                    editUi.setDesignEnabled( theme.getDesignEnabled());
                }

                // Music plays only for "1". An unset flag counts as off.
                editUi.setMusicPlay( bdaySettings.getMusicPlayFlag() != null && bdaySettings.getMusicPlayFlag().trim().equals("1"));
                String bdBg = bdaySettings.getBgImagePath();
                String bdMusic = bdaySettings.getMusicFilePath();
                editUi.setBgImagePath(bdBg);
                editUi.setMusicFilePath(bdMusic);
                // Any value other than "0" enables the pan effect, including blank and unset.
                editUi.setPanEffectEnabled(bdaySettings.getBgImagePanEffectFlag() == null || !(bdaySettings.getBgImagePanEffectFlag().trim().equals("0")));

                String musicName = bdaySettings.getMusicDisplayName();
                editUi.setBgImageName(bdaySettings.getBgImagePath());
                editUi.setMusicDisplayName(musicName);
                // Both start false and become true below only for non-blank paths.
                editUi.setHasBgImage( false);
                editUi.setHasMusic( false);

                String notificationFlag = bdaySettings.getNotificationFlag();
                if ((notificationFlag != null) && !notificationFlag.trim().equals("")) {
                    boolean notificationOnOff = bdaySettings.getNotificationFlag().trim().equals("1");
                    // The time and the switch are applied only when the flag and both hour and
                    // minute are non-blank; otherwise the defaults stay, even when the flag is
                    // off.
                    if ((bdaySettings.getNotificationHour() != null) && !bdaySettings.getNotificationHour().trim().equals("") && (bdaySettings.getNotificationMinute() != null) && (!bdaySettings.getNotificationMinute().trim().equals(""))) {
                        // A non-numeric hour or minute makes parseInt throw NumberFormatException
                        // out of doInBackground.
                        int notifHour = Integer.parseInt(bdaySettings.getNotificationHour());
                        int notificationMinute = Integer.parseInt(bdaySettings.getNotificationMinute());
                        String amPmVal;
                        // The hour stays in 24-hour form: "13" and "5" give hour 13, minute 5 and
                        // PM, while "0" gives AM.
                        if (notifHour >= 12) {
                            amPmVal = "PM";
                        } else {
                            amPmVal = "AM";
                        }
                        editUi.setAmPm(amPmVal);
                        editUi.setNotificationEnabled( notificationOnOff);
                        editUi.setHour(notifHour);
                        editUi.setMinute(notificationMinute);
                    }
                }
                if (bdBg != null && !bdBg.trim().equals("")) {
                    editUi.setHasBgImage( true);
                }
                if (bdMusic != null && !bdMusic.trim().equals("")) {
                    editUi.setHasMusic( true);
                }
            }
            QuotesSettingsRepository settingsRepo = new QuotesSettingsRepository(activityRef.get().getApplicationContext());
            QuotesSchedule qSettings = settingsRepo.getQuotesSchedule();
            // quote schedule time overrides the birthday notification time
            if ((qSettings != null) && (qSettings.getQuotesHour() != null) && !qSettings.getQuotesHour().isEmpty() && !qSettings.getQuotesHour().equalsIgnoreCase("null")) {
                editUi.setHour( Integer.parseInt(qSettings.getQuotesHour()));
                // Minute has no check of its own; a null or non-numeric value makes parseInt throw
                // NumberFormatException.
                editUi.setMinute( Integer.parseInt(qSettings.getQuotesMins()));
                String amPmVal;
                if (Integer.parseInt(qSettings.getQuotesHour()) >= 12) {
                    amPmVal = "PM";
                } else {
                    amPmVal = "AM";
                }

                editUi.setAmPm(amPmVal);

                // A muted schedule turns the notification switch off and an unmuted one turns it
                // on, replacing the birthday's value.
                boolean quoteNotificationFlag = !qSettings.isQuotesMuted();
                editUi.setNotificationEnabled( quoteNotificationFlag);
            }
        }
        return editUi;
    }

    @Override
    protected void onPostExecute(EditUi editUi) {
        if (editUi != null) {
            if (activityRef.get() != null) {
                EventBus.getInstance().post(new EditUiHolder(editUi));
            }
        }
    }
}
