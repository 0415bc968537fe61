package alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.QuotesSchedule;
import com.selvaria.app.receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void setsADailyAlarmAtTheQuoteTimeAndCancelsItWhenMuted() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        BirthdaySettings settings = new BirthdaySettings();
        settings.setNotificationFlag("0");
        QuotesSchedule schedule = new QuotesSchedule();
        schedule.setQuotesHour("8");
        schedule.setQuotesMins("30");

        AlarmScheduler.getInstance().scheduleAlarm(context, "1", settings, schedule);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        schedule.setQuotesMuted(true);
        AlarmScheduler.getInstance().scheduleAlarm(context, "1", settings, schedule);

        assertNull(alarms.peekNextScheduledAlarm());
    }
}
