/*
 * Drives the two-step add/edit wizard under Robolectric through its real clicks, pickers and
 * dialogs, then checks the results directly in the SQLite tables, shared preferences, per-birthday
 * files and the alarm manager. wizard builds EditActivity and waits until both step fragments have
 * views and step 2 shows its quotes time; wizardFromLanding reaches it through the landing page's
 * button first. Every controller goes into built, so tearDown can end it, wait for AsyncTask's
 * serial executor to drain, reset SyncHelper's singleton and empty the database, in that order.
 * Picked files come from PickedFiles, a content provider registered in setUp over a temporary
 * folder. row and count query through the app's own database helper.
 */
package com.selvaria.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selvaria.app.R;
import com.selvaria.app.receivers.AlarmReceiver;
import com.selvaria.app.ui.countdown.CountDownActivity;

import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.birthday.ui.BirthdayStep1Fragment;
import app.birthday.ui.EditStepTwoFragment;
import app.database.BirthdayDbHelper;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.QuotesSettingsRepository;
import app.database.SettingsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import sync.SyncHelper;
import tasks.AlarmScheduleTask;
import tasks.AlarmUpdateTask;
import testing.Host;

/**
 * The add/edit wizard (EditActivity with its two steps), driven as a user drives it: opened from
 * Landing's Continue or as the countdown screen opens it, filled through its own fields, pickers
 * and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * Stands for the phone's storage; the rule gives each test a new empty folder and removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    /**
     * Every controller a test builds, landing screens included, so tearDown can end screens a test
     * left open.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    private Application app;
    /**
     * Taken from the app's own helper, so raw queries see the rows the screens write.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = BirthdayDbHelper.getInstance(app).getWritableDatabase();
        Host.clearDatabase();
        // Reset before each test so SyncHelper takes this test's application, not one from an
        // earlier test.
        forgetSyncHelper();
        // Set before the provider is registered, because query and openFile read this static
        // folder.
        PickedFiles.folder = phone.getRoot();
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
    }

    @After
    public void tearDown() throws Exception {
        // Screens already destroyed are skipped; wizardFromLanding destroys its landing screen
        // itself.
        for (ActivityController<?> c : built) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the screens' last tasks (the sync of onStop among them) end before the next test
        AtomicBoolean drained = new AtomicBoolean();
        // The serial executor runs tasks one after another, so this marker runs only after every
        // task queued before it; drained turning true means they have ended.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        Host.idleUntil(drained::get, 100);
        // Extra idling runs results those tasks posted back to the main thread.
        Host.idle(2);
        // SyncHelper is reset and the database emptied only after the screens' tasks have stopped
        // touching them.
        forgetSyncHelper();
        Host.clearDatabase();
    }

    /** Job 1: step 1 refuses a blank title, then stores the birthday and page1 once. */
    @Test
    public void stepOneStoresTheBirthdayOnceAndSelectsIt() {
        EditActivity edit = wizardFromLanding().get();
        View one = step(edit, BirthdayStep1Fragment.class);

        click(one.findViewById(R.id.btn_proceed));
        // A blank title gets the error "required" and a toast, and no birthday row is written.
        assertEquals("required", ((EditText) one.findViewById(R.id.input_birthday_title)).getError().toString());
        assertEquals(app.getString(R.string.error_save_bcd_step_1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("tbl_bday_main"));

        // month0 is zero-based, so 2 is March: stored as "3/7/1990", and 12:30 as "12:30 pm" with
        // datetime "1990-03-07 12:30:00".
        fillStepOne(edit, "Ann", 1990, 2, 7, 12, 30);
        String id = PrefStore.readPref("selected_bcd_id", app);
        assertArrayEquals(new String[]{id, "Ann", "3/7/1990", "12:30 pm", "1990-03-07 12:30:00"},
                row("SELECT birthday_id, birthday_title, date_of_birthday, time_of_birthday, datetime FROM tbl_bday_main"));
        // page_status "1" on page1 marks step 1 as done for this birthday.
        assertEquals("1", row("SELECT page_status FROM tbl_bday_pages WHERE birthday_id = ? AND page_name = 'page1'", id)[0]);
        // The pager moves to step 2, page index 1.
        await(() -> page(edit) == 1);

        // circle_1 goes back to step 1; Next again must update the same rows, so both counts stay
        // 1.
        click(edit.findViewById(R.id.circle_1));
        click(one.findViewById(R.id.btn_proceed));
        assertEquals(1, count("tbl_bday_main"));
        assertEquals(1, count("tbl_bday_pages"));
    }

    /** Job 2: step 2's background, music and quotes choices, then its save. */
    @Test
    public void stepTwoStoresBackgroundMusicAndQuotes() throws Exception {
        // With both media permissions granted, the pickers open without asking first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        EditActivity edit = wizardFromLanding().get();
        fillStepOne(edit, "Ann", 1990, 2, 7, 9, 0);
        String id = PrefStore.readPref("selected_bcd_id", app);
        // The per-birthday folder into which picked files are copied.
        File folder = FileStorage.getInstance().getBirthdayDir(id);
        View two = step(edit, EditStepTwoFragment.class);

        click(two.findViewById(R.id.input_bg));
        // Item 0 of the "Browse Photo From" list opens the image file picker; item 1 opens the
        // in-app gallery.
        chooseItem(0);
        pickFile(edit, "photo.jpg", "image/*");
        // The picked image is copied as bg.jpg; pickFile wrote "song" bytes into it, so its length
        // is above 0.
        assertTrue(new File(folder, "bg.jpg").length() > 0);
        // a finished crop (request 9271) of the entry's own bg.jpg keeps the picture
        long size = new File(folder, "bg.jpg").length();
        // Request 9271 with RESULT_OK and null data must leave bg.jpg unchanged, compared by size.
        shadowOf(edit).callOnActivityResult(9271, Activity.RESULT_OK, null);
        Host.idle(5);
        assertEquals(size, new File(folder, "bg.jpg").length());

        click(two.findViewById(R.id.input_bg));
        chooseItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(AppGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // nav_next tells the gallery to come back to EditActivity.
        assertEquals("EditActivity", gallery.getStringExtra("nav_next"));

        click(two.findViewById(R.id.input_bgm));
        pickFile(edit, "song.mp3", "audio/*");
        // The copy is written after the result arrives, so the test waits for bgm.mp3; its content
        // "song" is what pickFile wrote.
        await(() -> new File(folder, "bgm.mp3").exists());
        assertEquals("song", new String(Files.readAllBytes(new File(folder, "bgm.mp3").toPath()), StandardCharsets.UTF_8));
        // The field shows the DISPLAY_NAME column that PickedFiles returns, not the stored path.
        assertEquals("song.mp3", text(two, R.id.input_bgm));
        CompoundButton music = two.findViewById(R.id.en_music);
        // Picking a music file turns music on.
        assertTrue(music.isChecked());

        click(music);
        // Turning music off asks first; Agree switches it off.
        answer(R.string.msg_alert_confirm_music_off, R.id.agree_button);
        assertFalse(music.isChecked());

        click(two.findViewById(R.id.switch_daily_quotes));
        // Turning quotes off asks first; Agree saves the third column, muted, as "true".
        answer(R.string.msg_alert_confirm_quotes_off, R.id.agree_button);
        await(() -> quotes() != null && quotes()[2].equals("true"));

        // 7:30 typed with PM shows "07:30 pm" and is saved as hour 19 (7 + 12), minute 30, muted
        // "false": choosing a time unmutes the quotes.
        pickQuotesTimePm(edit, 7, 30);
        assertEquals("07:30 pm", text(two, R.id.txt_quotes_time));
        await(() -> "19|30|false".equals(String.join("|", quotes())));

        click(two.findViewById(R.id.btn_proceed));
        // Music off stores flag "0"; the file name column holds the copy's full path and the
        // display name the picked name.
        assertArrayEquals(new String[]{"0", new File(folder, "bgm.mp3").getPath(), "song.mp3"},
                row("SELECT music_play_flag, music_file_name, music_file_display_name FROM tbl_bday_settings WHERE birthday_id = ?", id));
        // Step 2's save marks page2 done.
        assertEquals("1", row("SELECT page_status FROM tbl_bday_pages WHERE birthday_id = ? AND page_name = 'page2'", id)[0]);
    }

    /** Job 3: Finish asks first for a birthday today (No goes back to step 1), else opens the countdown. */
    @Test
    public void finishOpensTheCountdownAfterAskingOnABirthdayToday() {
        EditActivity edit = wizardFromLanding().get();
        // Any month and day of today exist in 1992, since that year has 29 February.
        Calendar today = Calendar.getInstance(); // born in 1992, a leap year, so 29 February exists
        // Calendar.MONTH is zero-based, matching fillStepOne's month0.
        fillStepOne(edit, "Ann", 1992, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 9, 0);
        View two = step(edit, EditStepTwoFragment.class);

        click(two.findViewById(R.id.btn_proceed));
        // Message 0 skips the text check; cancel_button answers No, which goes back to step 1
        // (page 0) and starts no screen.
        answer(0, R.id.cancel_button);
        await(() -> page(edit) == 0);
        assertNull(shadowOf(edit).getNextStartedActivity());

        // Moving the birthday to tomorrow skips the question; the year passed stays 1992 even if
        // the calendar crosses into a new year.
        today.add(Calendar.DAY_OF_MONTH, 1);
        fillStepOne(edit, "Ann", 1992, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 9, 0);
        click(two.findViewById(R.id.btn_proceed));
        await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(CountDownActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
        // The newest birthday row becomes the selected countdown.
        assertEquals(String.valueOf(new BirthdayRepository(app).getLastId()), PrefStore.readPref("selected_bcd_id", app));
    }

    /** Job 4: editing a stored birthday shows its values and updates its rows; noon reads back as 12. */
    @Test
    public void editShowsTheStoredBirthdayAndUpdatesItsRows() {
        // A stored noon birthday; the quote settings (muted "false", 19:30) are shown below as
        // "07:30 PM".
        String id = storeCountdown("Ann", "3/7/1990", "12:30 pm", "1990-03-07 12:30:00");
        new QuotesSettingsRepository(app).saveQuotesSettings("k", "false", "19", "30");
        // ARG_SELECTED_PAGE 1 opens the wizard on step 2.
        EditActivity edit = wizard(new Intent(app, EditActivity.class).putExtra("ARG_SELECTED_PAGE", 1)).get();
        View one = step(edit, BirthdayStep1Fragment.class);
        View two = step(edit, EditStepTwoFragment.class);
        assertEquals(1, page(edit));
        // Joined with "|" to compare the three fields of step 1 in one assertion.
        assertEquals("Ann|3/7/1990|12:30 pm", text(one, R.id.input_birthday_title) + "|" + text(one, R.id.input_date)
                + "|" + text(one, R.id.input_time));
        assertEquals("07:30 PM", text(two, R.id.txt_quotes_time));

        // Back to step 1, rename, then Next through both steps.
        click(edit.findViewById(R.id.circle_1));
        ((EditText) one.findViewById(R.id.input_birthday_title)).setText("Ann Lee");
        click(one.findViewById(R.id.btn_proceed));
        click(two.findViewById(R.id.btn_proceed));
        // Only the title changes; noon keeps "12:30 pm" and hour 12 in datetime.
        assertArrayEquals(new String[]{id, "Ann Lee", "12:30 pm", "1990-03-07 12:30:00"},
                row("SELECT birthday_id, birthday_title, time_of_birthday, datetime FROM tbl_bday_main"));
        // The edit updates rows: one main row, one settings row and two page rows, page1 and
        // page2.
        assertEquals(1, count("tbl_bday_main"));
        assertEquals(1, count("tbl_bday_settings"));
        assertEquals(2, count("tbl_bday_pages"));
    }

    /** Job 5: delete asks first; Cancel keeps, Delete clears every table and file; one left hides it. */
    @Test
    public void deleteRemovesTheCountdownEverywhereAndHidesWithOneLeft() throws Exception {
        String kept = storeCountdown("Ann", "3/7/1990", "9:00 am", "1990-03-07 09:00:00");
        String gone = storeCountdown("Bob", "4/8/1991", "9:00 am", "1991-04-08 09:00:00");
        // Tables beyond main, settings and pages that also hold rows per birthday; delete must
        // empty them too.
        String[] others = {"tbl_bday_counter_properties", "tbl_bday_card_properties", "tbl_bday_themes", "tbl_bday_dynamic_ui"};
        for (String table : others) {
            ContentValues values = new ContentValues();
            try (Cursor columns = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (columns.moveToNext()) {
                    if (columns.getInt(5) == 0) {
                        values.put(columns.getString(1), "1");
                    }
                }
            }
            // The row belongs to the countdown that is going to be deleted.
            values.put("birthday_id", gone);
            db.insert(table, null, values);
        }
        File folder = FileStorage.getInstance().getBirthdayDir(gone);
        // One file in the doomed countdown's folder, to see the delete remove it.
        Files.write(new File(folder, "bg.jpg").toPath(), new byte[]{1});
        // With no page given, the wizard opens on the selected countdown, which is gone, stored
        // last by storeCountdown.
        EditActivity edit = wizard(new Intent(app, EditActivity.class)).get();
        View delete = step(edit, BirthdayStep1Fragment.class).findViewById(R.id.btnDeleteView);
        // The delete button appears once two countdowns are stored.
        await(() -> delete.getVisibility() == View.VISIBLE);

        click(delete);
        answer(0, R.id.cancel_button);
        assertEquals(2, count("tbl_bday_main"));

        click(delete);
        answer(0, R.id.agree_button);
        await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        for (String table : others) {
            // The table name is the failure message, so a miss names the table left with rows.
            assertEquals(table, 0, count(table + " WHERE birthday_id = ?", gone));
        }
        assertEquals(0, count("tbl_bday_main WHERE birthday_id = ?", gone) + count("tbl_bday_settings WHERE birthday_id = ?", gone)
                + count("tbl_bday_pages WHERE birthday_id = ?", gone));
        assertEquals(1, count("tbl_bday_main WHERE birthday_id = ?", kept));
        // listFiles returns an array only while the folder exists; only its files must be gone.
        assertEquals(0, folder.listFiles(File::isFile).length);
        // The remaining countdown becomes the selected one.
        assertEquals(kept, PrefStore.readPref("selected_bcd_id", app));
        assertEquals(app.getString(R.string.msg_countdown_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(CountDownActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        EditActivity again = wizard(new Intent(app, EditActivity.class)).get();
        // With only one countdown left, the delete button stays hidden; the idling lets the screen
        // finish that check.
        Host.idle(10);
        assertEquals(View.GONE, step(again, BirthdayStep1Fragment.class).findViewById(R.id.btnDeleteView).getVisibility());
    }

    /**
     * Job 6: leaving the wizard with quotes on sets the daily alarm at their time (the untouched
     * 7:00 default of a new user, then 19:30); quotes off cancels it.
     */
    @Test
    public void leavingTheWizardSchedulesTheDailyQuoteAlarm() {
        ActivityController<EditActivity> first = wizardFromLanding();
        fillStepOne(first.get(), "Ann", 1990, 2, 7, 9, 0);
        click(step(first.get(), EditStepTwoFragment.class).findViewById(R.id.btn_proceed));
        // Stopping the wizard is what schedules the alarm, from the saved quote settings.
        first.pause().stop();
        await(() -> quotes() != null && alarmAt() != null);
        // The untouched default for a new user is 7:00, not muted, and the alarm follows it at
        // 07:00.
        assertArrayEquals(new String[]{"7", "0", "false"}, quotes());
        assertEquals("07:00", alarmAt());

        // Opens on the stored, selected countdown; a new quote time and leaving move the alarm to
        // 19:30.
        ActivityController<EditActivity> second = wizard(new Intent(app, EditActivity.class));
        pickQuotesTimePm(second.get(), 7, 30);
        second.pause().stop();
        await(() -> "19:30".equals(alarmAt()));

        ActivityController<EditActivity> third = wizard(new Intent(app, EditActivity.class));
        click(step(third.get(), EditStepTwoFragment.class).findViewById(R.id.switch_daily_quotes));
        answer(R.string.msg_alert_confirm_quotes_off, R.id.agree_button);
        // Muted quotes, then leaving, cancel the alarm: no AlarmReceiver alarm remains.
        await(() -> quotes()[2].equals("true"));
        third.pause().stop();
        await(() -> alarmAt() == null);
    }

    /** The alarm tasks still set and cancel the alarm when their screen is collected before they end. */
    @Test
    public void alarmTasksFinishAfterTheirScreenIsCollected() throws Exception {
        storeCountdown("Ann", "3/7/1990", "9:00 am", "1990-03-07 09:00:00");
        EditActivity edit = wizard(new Intent(app, EditActivity.class)).get();
        AsyncTask<Void, Void, Boolean> update = new AlarmUpdateTask(edit, true, 9, 30);
        // Runnable::run runs the background part at once on this thread, so the weak reference is
        // cleared before the posted result step runs under Host.idle.
        update.executeOnExecutor(Runnable::run);
        forgetScreen(update);
        Host.idle(2);
        // The update task still sets the alarm at 9:30 after its screen is gone.
        assertEquals("09:30", alarmAt());

        AsyncTask<Void, Void, Boolean> schedule = new AlarmScheduleTask(edit, false);
        // The schedule task, with false, still cancels that alarm without its screen.
        schedule.executeOnExecutor(Runnable::run);
        forgetScreen(schedule);
        Host.idle(2);
        assertNull(alarmAt());
    }

    /** Step 2 opens a birthday whose music and pan flags were never set (a restore of an older backup). */
    @Test
    public void stepTwoLoadsUnsetMusicAndPanFlags() {
        String id = storeCountdown("Ann", "3/7/1990", "9:00 am", "1990-03-07 09:00:00");
        // The eighth and ninth arguments, which storeCountdown sets to "1" and "0", are null here;
        // the music switch must then show off.
        new SettingsDao(app).saveSettings(id, "k", "", "", "", "", "1", null, null, "", "", "", "", "", "+0000", "k");
        EditActivity edit = wizard(new Intent(app, EditActivity.class)).get();
        assertFalse(((CompoundButton) step(edit, EditStepTwoFragment.class).findViewById(R.id.en_music)).isChecked());
    }

    // --- rules and harmless mistakes ---

    /** Midnight shows as 12:xx am, is stored as hour 00, and reads back as hour 0 when edited. */
    @Test
    public void midnightShowsAsTwelveAmAndReadsBackAsHourZero() {
        ActivityController<EditActivity> first = wizardFromLanding();
        // Hour 0 and minute 5 show as "12:05 am" and are stored with hour 00 in datetime.
        fillStepOne(first.get(), "Ann", 1990, 2, 7, 0, 5);
        assertArrayEquals(new String[]{"12:05 am", "1990-03-07 00:05:00"}, row("SELECT time_of_birthday, datetime FROM tbl_bday_main"));
        first.pause().stop().destroy();

        EditActivity again = wizard(new Intent(app, EditActivity.class)).get();
        View one = step(again, BirthdayStep1Fragment.class);
        assertEquals("12:05 am", text(one, R.id.input_time));
        // Saving again without changes must write hour 00 again, not 12.
        click(one.findViewById(R.id.btn_proceed));
        assertArrayEquals(new String[]{"12:05 am", "1990-03-07 00:05:00"}, row("SELECT time_of_birthday, datetime FROM tbl_bday_main"));
    }

    /**
     * Quotes while none are saved: step 2 shows them on at 07:00 AM, the repository answers no
     * schedule; switching them off by mistake and cancelling turns them on at that 7:00 (not an
     * empty hour).
     */
    @Test
    public void quotesShownByDefaultAreSavedWhenTurnedBackOn() {
        QuotesSettingsRepository quotes = new QuotesSettingsRepository(app);
        // isFirstTime is true until the first wizard opens; opening it turns it false.
        assertTrue(quotes.isFirstTime());
        EditActivity edit = wizardFromLanding().get();
        assertFalse(quotes.isFirstTime());
        fillStepOne(edit, "Ann", 1990, 2, 7, 9, 0);
        View two = step(edit, EditStepTwoFragment.class);
        assertEquals("07:00 AM", text(two, R.id.txt_quotes_time));
        assertTrue(((CompoundButton) two.findViewById(R.id.switch_daily_quotes)).isChecked());
        // Step 2 shows quotes on at 07:00 AM while nothing is saved: no schedule and not enabled.
        assertNull(quotes.getQuotesSchedule());
        assertFalse(quotes.isQuotesEnabled());

        click(two.findViewById(R.id.switch_daily_quotes));
        answer(R.string.msg_alert_confirm_quotes_off, R.id.cancel_button);
        // Cancel keeps the switch on and saves the shown 7:00, not muted, which enables the
        // quotes.
        assertTrue(((CompoundButton) two.findViewById(R.id.switch_daily_quotes)).isChecked());
        await(() -> quotes() != null);
        assertArrayEquals(new String[]{"7", "0", "false"}, quotes());
        assertTrue(quotes.isQuotesEnabled());
    }

    /** Step 2's harmless mistakes: music off cancelled, the audio permission denied, a pick cancelled. */
    @Test
    public void stepTwoMistakesLeaveTheMusicAsItWas() {
        EditActivity edit = wizardFromLanding().get();
        fillStepOne(edit, "Ann", 1990, 2, 7, 9, 0);
        View two = step(edit, EditStepTwoFragment.class);
        CompoundButton music = two.findViewById(R.id.en_music);
        click(music);
        assertTrue(music.isChecked());
        click(music);
        // Cancel on the music-off question keeps music on.
        answer(R.string.msg_alert_confirm_music_off, R.id.cancel_button);
        assertTrue(music.isChecked());

        click(two.findViewById(R.id.input_bgm));
        // The audio permission is not granted in this test, so tapping music asks for it with
        // request code 2123.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(2123, asked.requestCode);
        // The denial is delivered straight to the screen, as the system would after the user
        // refuses.
        edit.onRequestPermissionsResult(2123, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> two.getRootView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // the permission request is still the last screen asked for: no picker after it
        assertEquals(2123, shadowOf(edit).peekNextStartedActivityForResult().requestCode);
        // The denial shows a snackbar with permissions_not_granted.
        assertEquals(app.getString(R.string.permissions_not_granted), text(two.getRootView(), com.google.android.material.R.id.snackbar_text));

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click(two.findViewById(R.id.input_bgm));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Cleared so any toast caused by the cancelled pick would be seen.
        ShadowToast.reset();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Host.idle(3);
        // A cancelled pick leaves the music field empty and shows no toast.
        assertEquals("", text(two, R.id.input_bgm));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * A landing screen with no install key is a visitor's and shows btn_settings, which starts the
     * wizard; the landing is destroyed before the wizard is built from the same intent.
     */
    private ActivityController<EditActivity> wizardFromLanding() {
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        built.add(landing);
        // Lets the landing page finish loading before its button is clicked.
        Host.idle(3);
        landing.get().findViewById(R.id.btn_settings).performClick();
        await(() -> shadowOf(landing.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        landing.pause().stop().destroy();
        return wizard(next);
    }

    /**
     * Builds the wizard from any intent, records it in built and returns only when both steps are
     * usable.
     */
    private ActivityController<EditActivity> wizard(Intent intent) {
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        built.add(controller);
        EditActivity edit = controller.get();
        // step 2 is ready (its switches answer) once its settings are loaded and shown
        await(() -> step(edit, BirthdayStep1Fragment.class) != null && step(edit, EditStepTwoFragment.class) != null
                && !text(step(edit, EditStepTwoFragment.class), R.id.txt_quotes_time).isEmpty());
        // Further idling for work the screen posted while loading.
        Host.idle(3);
        return controller;
    }

    /** Each step's fragment has its own view; both live at once and share ids like btn_proceed. */
    private static Fragment fragment(EditActivity edit, Class<? extends Fragment> type) {
        // Returns the first fragment of the type that has a view, or null while none has been
        // created yet.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static View step(EditActivity edit, Class<? extends Fragment> type) {
        Fragment step = fragment(edit, type);
        // null passes through, so wizard's wait can poll before the steps exist.
        return step == null ? null : step.getView();
    }

    private static void click(View view) {
        view.performClick();
        // Runs the work the click posted, such as saves, dialogs and page changes.
        Host.idle(3);
    }

    /** Step 1 as a user fills it: title, the date and time pickers, then Next. */
    private void fillStepOne(EditActivity edit, String title, int year, int month0, int day, int hour, int minute) {
        View one = step(edit, BirthdayStep1Fragment.class);
        ((EditText) one.findViewById(R.id.input_birthday_title)).setText(title);
        one.findViewById(R.id.input_date).performClick();
        // The click opened the date picker, which is then the latest dialog; the month is
        // zero-based.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month0, day);
        click(date.getButton(Dialog.BUTTON_POSITIVE));
        one.findViewById(R.id.input_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are 0 to 23 here, so 0 is midnight and 12 is noon.
        time.updateTime(hour, minute);
        click(time.getButton(Dialog.BUTTON_POSITIVE));
        click(one.findViewById(R.id.btn_proceed));
        // Extra idling after Next lets the save and the page change finish.
        Host.idle(5);
    }

    /** Step 2's quotes time picker: an afternoon time typed in its keyboard mode. */
    private void pickQuotesTimePm(EditActivity edit, int hour12, int minute) {
        // The picker is a material time picker held by step 2's child fragment manager under the
        // tag "quotes_time_picker".
        click(step(edit, EditStepTwoFragment.class).findViewById(R.id.txt_quotes_time));
        DialogFragment picker = (DialogFragment) fragment(edit, EditStepTwoFragment.class).getChildFragmentManager()
                .findFragmentByTag("quotes_time_picker");
        View root = picker.getDialog().getWindow().getDecorView();
        // Switches to keyboard mode so hours and minutes can be typed.
        click(root.findViewById(com.google.android.material.R.id.material_timepicker_mode_button));
        // Each pair is a field id and its value; the hour is typed as a 12-hour value and PM is
        // pressed afterwards, so 7 becomes 19.
        for (int[] field : new int[][]{{com.google.android.material.R.id.material_hour_text_input, hour12},
                {com.google.android.material.R.id.material_minute_text_input, minute}}) {
            ((EditText) root.findViewById(field[0]).findViewById(com.google.android.material.R.id.material_timepicker_edit_text))
                    .setText(String.valueOf(field[1]));
        }
        click(root.findViewById(com.google.android.material.R.id.material_clock_period_pm_button));
        click(root.findViewById(com.google.android.material.R.id.material_timepicker_ok_button));
    }

    /** Chooses an item of the list dialog shown last (step 2's "Browse Photo From"). */
    private static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        Host.idle(5);
    }

    /** Checks the confirmation shown last (its message, when given) and presses one of its buttons. */
    private void answer(int message, int button) {
        // Dialogs can appear after posted work, so this waits until the latest one is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 0 means no message to check.
        if (message != 0) {
            assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        }
        // button is R.id.agree_button or R.id.cancel_button of the app's confirmation dialog.
        click(dialog.findViewById(button));
    }

    /** Hands the picker's result back as the phone's picker does: a content Uri of a named file. */
    private void pickFile(EditActivity edit, String name, String type) throws Exception {
        // Waits for a GET_CONTENT request, the file picker, and not any other request started for
        // a result.
        await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null
                && Intent.ACTION_GET_CONTENT.equals(shadowOf(edit).peekNextStartedActivityForResult().intent.getAction()));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(type, pick.intent.getType());
        // Every picked file holds the bytes "song", whatever its name or type.
        Files.write(new File(phone.getRoot(), name).toPath(), "song".getBytes(StandardCharsets.UTF_8));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.files/" + name)));
        Host.idle(5);
    }

    /** A finished countdown stored as the wizard stores one, and selected. */
    private String storeCountdown(String title, String date, String time, String dateTime) {
        // The device key is stored as the owner key in every row written here.
        String key = DesignService.getInstance().getDeviceKey(app);
        // The new row's id, as a string, becomes the countdown id.
        String id = String.valueOf(new BirthdayRepository(app).addBirthday(key, title, "null", null, date, time, "", "", "0", "0", dateTime));
        // Both pages are marked done, so the wizard treats the countdown as finished.
        new PageDao(app).savePage(key, id, "page1", "1");
        new PageDao(app).savePage(key, id, "page2", "1");
        new SettingsDao(app).saveSettings(id, key, "", "", "", "", "1", "1", "0", "", "", "", "", "", "+0000", key);
        // Selected, so a wizard opened without extras edits this countdown.
        PrefStore.writePref("selected_bcd_id", id, app);
        return id;
    }

    private static void await(BooleanSupplier condition) {
        // Waits within Host.idleUntil's bound of 100 and fails the test if the condition never
        // holds.
        assertTrue(Host.idleUntil(condition, 100));
    }

    private static int page(EditActivity edit) {
        // The pager's current item: 0 is step 1, 1 is step 2.
        return ((ViewPager) edit.findViewById(R.id.container)).getCurrentItem();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row's columns as strings, or null when the query finds no row.
     */
    private String[] row(String sql, String... args) {
        try (Cursor cursor = db.rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] values = new String[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = cursor.getString(i);
            }
            return values;
        }
    }

    private int count(String tableAndWhere, String... args) {
        // The argument follows "SELECT COUNT(*) FROM ", so it can carry a WHERE clause with ?
        // placeholders, as in "tbl_bday_main WHERE birthday_id = ?".
        return Integer.parseInt(row("SELECT COUNT(*) FROM " + tableAndWhere, args)[0]);
    }

    /** The saved quote schedule: hour, minute, muted. */
    private String[] quotes() {
        // null until the app-settings row exists, so callers check for null before indexing.
        return row("SELECT daily_quotes_hour, daily_quotes_minute, daily_quotes_is_muted FROM tbl_bday_app_settings");
    }

    /** The daily alarm for AlarmReceiver as HH:mm, or null when none is set. */
    private String alarmAt() {
        // Only the alarm whose pending intent targets AlarmReceiver counts; others are skipped.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmReceiver.class.getName().equals(target.getComponent().getClassName())) {
                // The quote alarm must repeat daily.
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(alarm.getTriggerAtMs());
                // The trigger time in local hours and minutes, such as "19:30" after a 7:30 pm
                // pick.
                return String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
            }
        }
        return null;
    }

    /** Clears a task's weak hold on its screen, as the collector does once the screen is gone. */
    private static void forgetScreen(Object task) throws Exception {
        // getDeclaredField looks only at the task's own class, so activityRef must be declared
        // there.
        java.lang.reflect.Field screen = task.getClass().getDeclaredField("activityRef");
        screen.setAccessible(true);
        ((java.lang.ref.WeakReference<?>) screen.get(task)).clear();
    }

    /**
     * SyncHelper keeps the first context it is given for the whole JVM; each Robolectric test has a
     * new application, so the test's alarms are read from the manager the sync uses.
     */
    private static void forgetSyncHelper() throws Exception {
        // instance is static, so set takes null as its object.
        java.lang.reflect.Field instance = SyncHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The phone's picker: serves files of a folder, with their names, under content://picked.files/NAME. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp sets the folder before
         * registering it.
         */
        static File folder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri's last path segment is the file name inside the folder.
            File file = new File(folder, uri.getLastPathSegment());
            // Always answers the two openable columns, whatever the projection; the wizard shows
            // DISPLAY_NAME, such as "song.mp3".
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the named file read-only; a missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
