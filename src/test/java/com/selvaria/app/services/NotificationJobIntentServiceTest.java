package com.selvaria.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.selvaria.app.R;
import com.selvaria.app.receivers.AlarmReceiver;
import com.selvaria.app.ui.countdown.CountDownActivity;

import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import testing.Host;

/**
 * The daily quote notification: the alarm's receiver hands the work to the service, whose work
 * posts notification 1002; tapping it opens the countdown screen with the same quote.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobIntentServiceTest {

    private Application app;
    private NotificationManager notifications;
    private ActivityController<CountDownActivity> countdown;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.clearDatabase();
    }

    @After
    public void tearDown() {
        if (countdown != null) {
            countdown.pause().stop().destroy();
            Host.idle(3);
        }
        Host.clearDatabase();
    }

    /** Job 7: the alarm posts a daily quote at the saved time's greeting; the tap shows it again. */
    @Test
    public void theAlarmPostsAQuoteThatTheCountdownScreenShowsWhenTapped() {
        storeCountdown(dayFromToday(1));
        new QuotesSettingsRepository(app).saveQuotesSettings("k", "false", "19", "30");

        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        Host.idle(2);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(NotificationJobIntentService.class.getName(), jobs.getPendingJob(1000).getService().getClassName());

        Notification posted = runWork();
        assertEquals("Good evening", posted.extras.getString(Notification.EXTRA_TITLE));
        String quote = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(quotes(R.array.daily_quotes).contains(quote));

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(CountDownActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("NOTIFICATION", false));
        assertEquals(quote, tap.getStringExtra("MESSAGE"));
        countdown = Robolectric.buildActivity(CountDownActivity.class, tap).setup();
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(quote, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }

    /**
     * The greeting's rules: no schedule saved yet or muted quotes post nothing; a birthday today
     * (month and day, born in a past year) gets "Happy Birthday" and a birthday quote; no finished
     * countdown posts nothing.
     */
    @Test
    public void birthdayTodayIsGreetedAndMutedOrUnfinishedPostNothing() {
        storeCountdown(dayFromToday(0));
        assertNull(runWork());

        QuotesSettingsRepository schedule = new QuotesSettingsRepository(app);
        schedule.saveQuotesSettings("k", "false", "7", "0");
        Notification greeted = runWork();
        assertEquals("Happy Birthday", greeted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(quotes(R.array.birthday_quotes).contains(greeted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

        notifications.cancelAll();
        schedule.saveQuotesSettings("k", "true", "7", "0");
        assertNull(runWork());

        Host.clearDatabase();
        String id = String.valueOf(new BirthdayRepository(app).addBirthday("k", "Ann", "", null, dayFromToday(1), "9:00 am", "", "", "", "", ""));
        new PageDao(app).savePage("k", id, "page1", "1");
        schedule.saveQuotesSettings("k", "false", "7", "0");
        assertNull(runWork());
    }

    /** Runs the enqueued work as the job scheduler would; the notification 1002 it posted, or null. */
    private Notification runWork() {
        NotificationJobIntentService service = Robolectric.buildService(NotificationJobIntentService.class).create().get();
        service.onHandleWork(new Intent(app, AlarmReceiver.class));
        return shadowOf(notifications).getNotification(1002);
    }

    /** A finished countdown (both wizard pages done) as the wizard stores one. */
    private void storeCountdown(String date) {
        String[] mdy = date.split("/");
        String dateTime = String.format("%s-%02d-%02d 09:00:00", mdy[2], Integer.parseInt(mdy[0]), Integer.parseInt(mdy[1]));
        String id = String.valueOf(new BirthdayRepository(app).addBirthday("k", "Ann", "", null, date, "9:00 am", "", "", "", "", dateTime));
        new PageDao(app).savePage("k", id, "page1", "1");
        new PageDao(app).savePage("k", id, "page2", "1");
        new SettingsDao(app).saveSettings(id, "k", "", "", "", "", "1", "1", "0", "", "", "", "", "", "+0000", "k");
    }

    /** Today's month and day plus days, born in 1992 (a leap year, so 29 February exists). */
    private static String dayFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/1992";
    }

    private List<String> quotes(int array) {
        return Arrays.asList(app.getResources().getStringArray(array));
    }
}
