package alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.QuotesSchedule;
import com.selvaria.app.receivers.AlarmReceiver;

import java.util.Calendar;

/**
 * The one daily alarm that fires AlarmReceiver at the quote time. The quotes schedule's hour and
 * minute win over the birthday's notification time, as in NotificationJobIntentService.
 */
public class AlarmScheduler {

    private static AlarmScheduler instance;

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /**
     * Sets the alarm for the next quote time, repeating daily, or cancels it when quotes are muted
     * (or, with no quotes time saved, the birthday's notifications are off) or the time is unusable.
     */
    public void scheduleAlarm(Context context, String birthdayId, BirthdaySettings settings, QuotesSchedule schedule) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String hour = settings == null ? null : settings.getNotificationHour();
        String minute = settings == null ? null : settings.getNotificationMinute();
        boolean enabled = settings != null && "1".equals(settings.getNotificationFlag());
        if (schedule != null && schedule.getQuotesHour() != null && !schedule.getQuotesHour().trim().isEmpty()) {
            hour = schedule.getQuotesHour();
            minute = schedule.getQuotesMins();
            enabled = !schedule.isQuotesMuted();
        }

        Calendar time = Calendar.getInstance();
        try {
            time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(String.valueOf(hour).trim()));
            time.set(Calendar.MINUTE, minute == null || minute.trim().isEmpty() ? 0 : Integer.parseInt(minute.trim()));
        } catch (NumberFormatException e) {
            enabled = false;
        }
        if (!enabled) {
            alarmManager.cancel(alarmIntent);
            return;
        }
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
