package sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

    @Test
    public void syncSetsTheQuoteAlarmForTheFinishedCountdown() {
        Context context = RuntimeEnvironment.getApplication();
        long id = new BirthdayRepository(context).addBirthday("u1", "Ann", "", null, "3/7/2006", "2:05 pm", "", "", "", "", "2006-03-07 14:05:00");
        new PageDao(context).savePage("u1", String.valueOf(id), "page2", "1");
        new QuotesSettingsRepository(context).saveQuotesSettings("u1", "false", "9", "15");

        SyncHelper.getInstance(context).performSync();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, time.get(Calendar.MINUTE));
    }
}
