/*
 * Posts the daily quote notification as JobIntentService work. onHandleWork picks a countdown, the
 * first of today's birthdays or else the one BirthdayUtils finds from the pages, then reads its
 * notification settings and the quotes schedule and pairs a greeting for the scheduled hour with a
 * random quote. On that countdown's birthday, Happy Birthday and a birthday quote are used
 * instead. Nothing is posted when no countdown is found or when the countdown's notification flag
 * and the quotes setting are both off. createQuotesChannel runs first so the API 26+ notification
 * has its channel.
 */
package com.selvaria.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.selvaria.app.R;
import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.models.BirthdayPage;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.QuotesSchedule;
import com.selvaria.app.ui.countdown.CountDownActivity;

import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;

import java.util.ArrayList;
import java.util.Random;

import app.backup.BirthdayUtils;
import app.backup.PrefStore;

public class NotificationJobIntentService extends JobIntentService {
    Notification notification;

    /**
     * Job id 1000 must be the same for every enqueue of this class, since JobIntentService expects
     * one id per service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationJobIntentService.class, 1000, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        createQuotesChannel();
        Context context = getApplicationContext();
        Intent notifyIntent = new Intent(this, CountDownActivity.class);
        Bundle b = new Bundle();
        b.putString("test", "test");
        notifyIntent.putExtras(b);
        String[] dailyQuotes = context.getResources().getStringArray(R.array.daily_quotes);
        // daily_quotes must not be empty, because nextInt(0) throws IllegalArgumentException.
        String strQuote = dailyQuotes[new Random().nextInt(dailyQuotes.length)];
        notifyIntent.putExtra("NOTIFICATION", true);
        Resources res = getResources();
        BirthdayRepository birthdayRepository = new BirthdayRepository(getApplicationContext());
        PageDao birthdayPageDao = new PageDao(getApplicationContext());

        ArrayList<Birthday> birthdays = birthdayRepository.getAllBirthdays();
        ArrayList<BirthdayPage> birthdayPages = birthdayPageDao.getAllPages();
        // Default choice, replaced below by the first of today's birthdays when there is one.
        String selectedBirthday = String.valueOf(BirthdayUtils.getInstance().findFirstPage2Id(birthdays, birthdayPages));
        ArrayList<Birthday> todayBirthdays = BirthdayUtils.getInstance().getTodayBirthdays(birthdays, birthdayPages);
        if (todayBirthdays.size() > 0) {
            if (todayBirthdays.get(0) != null) {
                selectedBirthday = String.valueOf(todayBirthdays.get(0).getId());
            }
        }
        Log.d("Alarm", "====1==" + selectedBirthday);
        // Empty text, 0 and 00 mean no countdown, and the work ends without a notification.
        if (selectedBirthday != null && !selectedBirthday.equals("") && !selectedBirthday.equals("0") && !selectedBirthday.equals("00")) {
            Log.d("Alarm", "====2==" + selectedBirthday);


            SettingsDao birthdaySettingsRepo = new SettingsDao(getApplicationContext());
            QuotesSettingsRepository quotesScheduleRepo = new QuotesSettingsRepository(getApplicationContext());
            BirthdaySettings birthdaySettings = birthdaySettingsRepo.getSettings(selectedBirthday);
            // The countdown's own hour is the default; a non-blank hour in the quotes schedule
            // overrides it.
            String quotesHour = birthdaySettingsRepo.getSettings(selectedBirthday).getNotificationHour();
            QuotesSchedule quotesSchedule = quotesScheduleRepo.getQuotesSchedule();
            if (quotesSchedule != null && quotesSchedule.getQuotesHour() != null && !quotesSchedule.getQuotesHour().isEmpty() && quotesSchedule.getQuotesHour().trim().length() > 0) {
                quotesHour = quotesSchedule.getQuotesHour();
            }
            Log.d("Alarm", "====3==" + quotesScheduleRepo.isQuotesEnabled());
            // Either switch is enough to post the notification.
            if (birthdaySettings.getNotificationFlag().equals("1") || quotesScheduleRepo.isQuotesEnabled()) {
                Log.d("Alarm", "====4==" + birthdaySettings.getNotificationFlag().equals("1"));
                String greeting = "Good morning";
                try {

                    // Hours map as 0-11 morning, 12-15 afternoon, 16-20 evening, 21-23 night, so
                    // 17 gives Good evening. An hour outside 0-23, or text that is null or not a
                    // number, keeps Good morning.
                    int hour = Integer.parseInt(quotesHour);

                    if (hour >= 0 && hour < 12) {
                        greeting = "Good morning";
                    } else if (hour >= 12 && hour < 16) {
                        greeting = "Good afternoon";
                    } else if (hour >= 16 && hour < 21) {
                        greeting = "Good evening";
                    } else if (hour >= 21 && hour < 24) {
                        greeting = "Good night";
                    }
                } catch (NumberFormatException e) {

                }


                BirthdayEvent birthdayEvent = birthdayRepository.getBirthday(selectedBirthday);
                if (birthdayEvent != null) {
                    String dates = birthdayEvent.getDateOfBirthday();
                    birthdayEvent.getBirthdayTitle();
                    Log.d("APP_SERVER_DATAXXX", "=" + dates);

                    // A birthday is today when its month and day are today's, whatever the year.
                    if (BirthdayUtils.getInstance().isBirthdayToday(dates)) {
                        String[] birthdayQuotes = context.getResources().getStringArray(R.array.birthday_quotes);
                        greeting = "Happy Birthday";
                        strQuote = birthdayQuotes[new Random().nextInt(birthdayQuotes.length)];
                    }
                }
                notifyIntent.putExtra("MESSAGE", strQuote);
                // Built once the quote is final, so tapping shows the quote the notification shows.
                // The fixed request code 2 with FLAG_UPDATE_CURRENT refreshes the extras of the
                // existing PendingIntent, so tapping delivers the latest quote.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The notified countdown becomes the selected one only when none is stored yet,
                // including the literal text null.
                String selectedBday = PrefStore.readPref("selected_bcd_id", getApplicationContext());
                if (selectedBday == null || selectedBday.isEmpty() || selectedBday.equals("null")) {
                    PrefStore.writePref("selected_bcd_id", selectedBirthday, getApplicationContext());
                }

                // On API 26+ the channel supplies sound and priority, so only the older builder
                // sets them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new Notification.Builder(this, "com.selvaria.app.quotes_channel")
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_event_note)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentTitle(greeting)
                            .setStyle(new Notification.BigTextStyle().bigText(strQuote))
                            .setContentText(strQuote).build();

                } else {
                    notification = new Notification.Builder(this)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_stat_event_note)
                            .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentTitle(greeting)
                            .setStyle(new Notification.BigTextStyle().bigText(strQuote))
                            .setSound(soundUri)
                            .setContentText(strQuote).build();

                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // The fixed id 1002 makes each run replace the previous quote notification
                    // instead of stacking, and keeps it apart from the import service's 1001.
                    notificationManager.notify(1002, notification);
                }
                Log.d("Alarm", "notification created");
            }

        }
    }

    @Override
    public boolean onStopCurrentWork() {
        // Returning false means work stopped by the system is not rescheduled.
        return false;
    }

    /**
     * The channel id must match the one used on API 26+ in onHandleWork. Once the channel exists, its
     * importance, lights and vibration settings are not changed by later calls.
     */
    public void createQuotesChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel;
            // IMPORTANCE_HIGH lets the notification appear on screen as a heads-up notice and play
            // its sound.
            notificationChannel = new NotificationChannel("com.selvaria.app.quotes_channel", "Daily Quotes",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.parseColor("#e8334a"));
            notificationChannel.setDescription("Daily Quotes Notification will be sent through this channel.");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

}
