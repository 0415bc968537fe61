/*
 * Robolectric tests of the countdown screen. Each test stores a countdown through the app's
 * repositories with store(), gets the launch intent from a real HomeActivity through homeOpens(),
 * and launches CountDownActivity with a copy of it. Most checks wait with Host.idleUntil polls
 * that fail the test once their step bound runs out. The built list collects controllers so
 * tearDown can destroy those still alive. The players list collects every MediaPlayer Robolectric
 * creates, so playing() and unreleased() can read the music state. The private tickCount field and
 * the service's onHandleWork are reached by reflection.
 */
package com.selvaria.app.ui.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.RatingBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.selvaria.app.R;
import com.selvaria.app.services.NotificationJobIntentService;
import com.selvaria.app.ui.AboutActivity;
import com.selvaria.app.ui.EditActivity;
import com.selvaria.app.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.backup.BlurTransformation;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.birthday.ui.ShareOptionsDialog;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.SettingsDao;
import tasks.AlarmUpdateTask;
import tasks.CounterSaveTask;
import testing.Host;

/**
 * The countdown screen (CountDownActivity), opened as the home list opens it, for countdowns stored
 * with the values the wizard's two steps and its finish write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CountDownActivityTest {

    /**
     * Milliseconds in a minute; targets are rounded down to whole minutes with it.
     */
    private static final long MINUTE = 60_000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> built = new ArrayList<>();
    /**
     * Filled by the ShadowMediaPlayer create listener in creation order and never cleared; JUnit
     * builds a new test instance for each test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Host.clearDatabase();
        Host.soundDecoder();
        // Records each MediaPlayer the app creates, so tests can find the playing one without
        // reaching into the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Only controllers not yet destroyed are torn down, because close() may already have
        // destroyed some.
        for (ActivityController<?> controller : built) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        Host.clearDatabase();
    }

    // Job 1: title, date, days/hours/minutes for 40 days and 5 h 31 min ahead, ticking seconds;
    // a countdown whose step 2 is not done goes to the editor instead.
    @Test
    public void showsACountdownFortyDaysAheadAndSendsAnUnfinishedOneToTheEditor() {
        long stored = System.currentTimeMillis();
        // Rounds now down to a whole minute, then adds 40 days 5 h 31 min (57931 minutes). For
        // example, 10:00:42 becomes 10:00:00 plus 57931 minutes, so days and hours read 40 and 05
        // however many seconds have passed.
        long target = stored / MINUTE * MINUTE + (40 * 1440 + 5 * 60 + 31) * MINUTE;
        CountDownActivity screen = open(store("Ann's birthday", target, true));

        assertEquals("Ann's birthday", ((TextView) screen.findViewById(R.id.txtTitleNames)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy").format(new Date(target)),
                ((TextView) screen.findViewById(R.id.txtTitleDateView)).getText().toString());
        assertTrue(screen.findViewById(R.id.wrapper_counter_items).isShown());
        assertEquals("40", shown(screen, R.id.txt_days_switcher));
        assertEquals("05", shown(screen, R.id.txt_hours_switcher));
        // The minute switcher may show 30 or 31 depending on elapsed seconds. The shown total must
        // therefore lie between the minutes left now and the minutes left when the countdown was
        // stored.
        long minutesShown = 40 * 1440 + 5 * 60 + Long.parseLong(shown(screen, R.id.txt_minute_switcher));
        long now = System.currentTimeMillis();
        assertTrue(minutesShown >= (target - now) / MINUTE && minutesShown <= (target - stored) / MINUTE);
        String seconds = shown(screen, R.id.txt_second_switcher);
        // Proves the seconds tick: within 150 idle steps the second switcher must show a different
        // value.
        assertTrue(Host.idleUntil(() -> !shown(screen, R.id.txt_second_switcher).equals(seconds), 150));

        // Without the page2 step the countdown is incomplete; the screen finishes itself and
        // starts EditActivity.
        CountDownActivity unfinished = launch(homeOpens(store("Bob's birthday", target, false)));
        assertTrue(Host.idleUntil(unfinished::isFinishing, 50));
        assertEquals(EditActivity.class.getName(), shadowOf(unfinished).getNextStartedActivity().getComponent().getClassName());
    }

    // The blurred background is cached on disk per radius, so a new radius is not served the
    // picture of the old one.
    @Test
    public void blurredBackgroundsAreCachedPerRadius() throws Exception {
        assertFalse(Arrays.equals(blurCacheKey(5), blurCacheKey(20)));
    }

    /**
     * Feeds the transformation's cache key into a fresh SHA-256 digest, so the bytes depend only
     * on what this radius writes.
     */
    private byte[] blurCacheKey(float radius) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        new BlurTransformation(app, radius).updateDiskCacheKey(digest);
        return digest.digest();
    }

    // Job 2: a new quote on every twelfth tick; on the birthday itself the congratulations show
    // instead of the counters, to the happy_bday song.
    @Test
    public void changesTheQuoteEveryTwelveTicksAndGreetsOnTheBirthday() {
        CountDownActivity screen = open(store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true));
        TextSwitcher quotes = screen.findViewById(R.id.txtQuotesSwitcher);
        // The quote is filled after setup, so the test waits for non-empty text before noting
        // which child of the switcher shows.
        assertTrue(Host.idleUntil(() -> !shown(screen, R.id.txtQuotesSwitcher).isEmpty(), 20));
        int first = quotes.getDisplayedChild();
        // the tick count each step saw while the first quote still showed: the new one comes on the twelfth
        int[] ticksSeen = {0};
        // Each poll runs for up to 250 idle steps; ticksSeen ends at the last count read before
        // the switcher changed child.
        assertTrue(Host.idleUntil(() -> {
            if (quotes.getDisplayedChild() == first) {
                ticksSeen[0] = ticks(screen);
            }
            return quotes.getDisplayedChild() != first;
        }, 250));
        assertEquals(12, ticksSeen[0]);
        // Right after the change tickCount reads 1, so the count starts over with each new quote.
        assertEquals(1, ticks(screen));
        List<String> all = Arrays.asList(app.getResources().getStringArray(R.array.daily_quotes));
        String quote = shown(screen, R.id.txtQuotesSwitcher);
        // The shown text wraps the quote in two characters on each side; these are stripped before
        // the lookup in R.array.daily_quotes, and the message prints the quote on failure.
        assertTrue(quote, all.contains(quote.substring(2, quote.length() - 2)));
        close(screen);

        // Today at 00:00, with seconds and millis kept from now: the time is already past but on
        // the same day, so the screen shows the birthday itself.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        CountDownActivity birthday = launch(homeOpens(store("Zoe's birthday", midnight.getTimeInMillis(), true)));
        assertTrue(Host.idleUntil(() -> birthday.findViewById(R.id.txt_congratz) != null
                && birthday.findViewById(R.id.txt_congratz).isShown(), 100));
        assertEquals("Zoe's birthday", ((TextView) birthday.findViewById(R.id.txt_congratz)).getText().toString());
        assertFalse(birthday.findViewById(R.id.wrapper_counter_items).isShown());
        assertFalse(birthday.findViewById(R.id.txtTitleNames).isShown());
        // On the birthday the player's source is R.raw.happy_bday, not the R.raw.bgm track the
        // other tests hear.
        assertTrue(Host.idleUntil(() -> playing() != null, 20));
        assertEquals(R.raw.happy_bday, shadowOf(playing()).getSourceResId());
    }

    // Job 3: the music plays; the drawer's switch mutes it and saves music_play_flag 0, a reopened
    // screen stays silent, and switching it on plays again.
    @Test
    public void musicPlaysMutesForGoodAndPlaysAgain() {
        String id = store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true);
        CountDownActivity screen = open(id);
        assertTrue(Host.idleUntil(() -> playing() != null, 20));
        assertEquals(R.raw.bgm, shadowOf(playing()).getSourceResId());

        // btn_settings opens the drawer, and drawFrames lets its slide finish before the switch
        // inside it is tapped.
        screen.findViewById(R.id.btn_settings).performClick();
        drawFrames(screen);
        muteSwitch(screen).performClick();
        assertNull(playing());
        // The flag is polled for up to 50 steps rather than read once.
        assertTrue(Host.idleUntil(() -> "0".equals(new SettingsDao(app).getSettings(id).getMusicPlayFlag()), 50));
        close(screen);

        CountDownActivity again = launch(homeOpens(id));
        assertTrue(Host.idleUntil(() -> again.findViewById(R.id.txtTitleNames) != null
                && again.findViewById(R.id.txtTitleNames).isShown(), 100));
        // Extra idle steps give any delayed start of the music time to happen before silence is
        // asserted.
        Host.idle(60);
        // On reopening, the switch reads unchecked, matching the saved flag 0.
        assertFalse(muteSwitch(again).isChecked());
        assertNull(playing());

        muteSwitch(again).performClick();
        assertNotNull(playing());
        assertTrue(Host.idleUntil(() -> "1".equals(new SettingsDao(app).getSettings(id).getMusicPlayFlag()), 50));
    }

    // Job 4: each drawer entry opens its screen, dialog or action.
    @Test
    public void drawerEntriesOpenTheirScreens() {
        String id = store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true);
        CountDownActivity screen = open(id);
        screen.findViewById(R.id.btn_settings).performClick();
        drawFrames(screen);
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        Intent design = select(screen, R.id.nav_design);
        assertEquals(DesignCountDownActivity.class.getName(), design.getComponent().getClassName());
        // The design intent carries CounterActivity's fully qualified class name in nav_next.
        assertEquals("com.selvaria.app.ui.countdown.CounterActivity", design.getStringExtra("nav_next"));
        Intent shareApp = select(screen, R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, shareApp.getAction());
        Intent send = shareApp.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/app"));
        assertEquals(AboutActivity.class.getName(), select(screen, R.id.nav_about_the_app).getComponent().getClassName());
        select(screen, R.id.nav_share_countdown);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("main_share_dialog") instanceof ShareOptionsDialog);
        select(screen, R.id.nav_remove_ads);
        assertNotNull(showingDialogWith(R.id.btnBigButtonToPay));
        // Settings opens EditActivity and finishes this screen, so the later entries need a fresh
        // screen from homeOpens.
        assertEquals(EditActivity.class.getName(), select(screen, R.id.nav_settings).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        Intent add = select(launchShown(homeOpens(id)), R.id.nav_add_new_countdown);
        assertEquals(EditActivity.class.getName(), add.getComponent().getClassName());
        // Adding a new countdown empties selected_bcd_id, which store() had set to this
        // countdown's id.
        assertEquals("", PrefStore.readPref("selected_bcd_id", app));
        Intent home = select(launchShown(homeOpens(id)), R.id.nav_switch_countdown);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    // Job 6: the tenth launch asks for a rating; five stars open the store page.
    @Test
    public void asksForARatingOnTheTenthLaunchAndFiveStarsOpenTheStore() {
        Intent intent = homeOpens(store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true));
        // Nine launches first raise counter_launched by nine; the tenth launch stays on screen and
        // must ask for a rating.
        launchAndLeave(intent, 9);
        launchShown(intent);
        Dialog rating = awaitDialogWith(R.id.ratingBar);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        rating.findViewById(R.id.agree_button).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI ends in details?id= plus the package name; the message prints the whole
        // URI on failure.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app.getPackageName()));
        assertFalse(rating.isShowing());
    }

    // Job 6: a quote notification opens the screen with the quote; its switch turns the daily
    // quotes off (alarm cancelled) and on (alarm set), and "change time" opens step 2 of the editor.
    @Test
    public void aQuoteNotificationShowsTheQuoteWithItsSwitchAndChangeTime() throws Exception {
        store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        built.add(home);
        // Runs the app's alarm task on the home screen; the poll waits until the shadow
        // AlarmManager holds a scheduled alarm.
        new AlarmUpdateTask(home.get(), true, 8, 30).execute();
        assertTrue(Host.idleUntil(() -> alarmSet(), 50));
        // The returned tap intent carries the quote in its MESSAGE extra, and the dialog must show
        // the same text.
        Intent tap = notificationTap();
        CountDownActivity screen = launch(tap);

        Dialog quote = awaitDialogWith(R.id.switch_unsubscribe);
        assertEquals(tap.getStringExtra("MESSAGE"), ((TextView) quote.findViewById(R.id.content)).getText().toString());
        SwitchCompat quotes = quote.findViewById(R.id.switch_unsubscribe);
        quotes.performClick();
        // The first tap turns the quotes off; the message names the failure if the alarm stays
        // scheduled.
        assertTrue("the alarm stays set", Host.idleUntil(() -> !alarmSet(), 50));
        quotes.performClick();
        assertTrue(Host.idleUntil(() -> alarmSet(), 50));

        quote.findViewById(R.id.btn_change_time).performClick();
        assertTrue(Host.idleUntil(screen::isFinishing, 50));
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Page index 1, counted from zero, selects the editor's step 2.
        assertEquals(1, edit.getIntExtra("ARG_SELECTED_PAGE", -1));
    }


    // Rules of the rating prompt: not on the eleventh launch (after "later" on the tenth), again on
    // the twentieth; two stars thank without opening the store, and the answer is kept.
    @Test
    public void ratingPromptComesEveryTenthLaunchUntilAnswered() {
        Intent intent = homeOpens(store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true));
        // Launches one to nine leave without a prompt; launch ten shows it and is dismissed with
        // cancel.
        launchAndLeave(intent, 9);
        launchShown(intent);
        awaitDialogWith(R.id.ratingBar).findViewById(R.id.cancel_button).performClick();
        CountDownActivity eleventh = launchShown(intent);
        // Lets the eleventh launch's queued tasks finish, so a late prompt is not missed before
        // asserting that none shows.
        awaitAppTasks();
        assertNull(showingDialogWith(R.id.ratingBar));
        close(eleventh);

        // Eight more launches plus the next one make launch twenty: 9 + 1 + 1 + 8 + 1.
        launchAndLeave(intent, 8);
        launchShown(intent);
        Dialog rating = awaitDialogWith(R.id.ratingBar);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
        // Clears earlier started activities, so the null check below sees only what the agree
        // button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        rating.findViewById(R.id.agree_button).performClick();
        assertEquals(app.getString(R.string.msg_thank_you_for_the_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The answer is kept as the string "true" under post_action_user_rating_ask.
        assertEquals("true", PrefStore.readPref("post_action_user_rating_ask", app));
    }

    // Rules of the screen opened from home: back closes an open drawer first, then returns home.
    @Test
    public void backClosesTheDrawerThenReturnsHome() {
        CountDownActivity screen = open(store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true));
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.btn_settings).performClick();
        drawFrames(screen);
        // The first back only closes the drawer; drawFrames lets the close finish before it is
        // checked.
        screen.onBackPressed();
        drawFrames(screen);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // Rules of the music: the music picked in the wizard (copied to the countdown's folder) plays
    // instead of the bundled one; it pauses with the screen and plays again when it comes back,
    // letting the paused player go; the last one goes with the screen.
    @Test
    public void playsTheCountdownsOwnMusicAndPausesWithTheScreen() throws Exception {
        String id = store("Ann's birthday", System.currentTimeMillis() + 40 * 1440 * MINUTE, true);
        File music = new File(FileStorage.getInstance().getBirthdayDir(id), "bgm.mp3");
        // A small file at the countdown folder's bgm.mp3 path; the player's source URI is compared
        // against this path.
        Files.write(music.toPath(), new byte[]{1, 2, 3});
        String designId = DesignService.getInstance().getDeviceKey(app);
        // Writes the same settings row as store(), but with this file's path and the name song.mp3
        // in place of the two nulls.
        new SettingsDao(app).saveSettings(id, designId, null, "", "", "", "1", "1", "1", music.getPath(), "song.mp3", "", "", "",
                new SimpleDateFormat("Z").format(new Date()), designId);
        // This controller is kept whole rather than built through launch(), because pause and
        // resume are driven on it.
        ActivityController<CountDownActivity> screen = Robolectric.buildActivity(CountDownActivity.class, homeOpens(id)).setup();
        built.add(screen);
        assertTrue(Host.idleUntil(() -> playing() != null, 100));
        assertEquals(music.getPath(), shadowOf(playing()).getSourceUri().getPath());

        screen.pause();
        assertNull(playing());
        screen.resume();
        assertTrue(Host.idleUntil(() -> playing() != null, 100));
        // After resume, exactly one player is unreleased, so the pause and resume cycle leaves no
        // extra player alive.
        assertEquals(1, unreleased());
        screen.pause().stop().destroy();
        assertEquals(0, unreleased());
    }

    // ---------------------------------------------------------------------------------------

    /** Stores a countdown as the wizard does: step 1 (title, date, time), step 2 and its finish. */
    private String store(String title, long whenMillis, boolean stepTwoDone) {
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(whenMillis);
        // The date moves 20 years back, like a birth date, yet the screen still shows the target
        // date, as the first test checks.
        when.add(Calendar.YEAR, -20);
        int hour = when.get(Calendar.HOUR_OF_DAY);
        String date = (when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.DAY_OF_MONTH) + "/" + when.get(Calendar.YEAR);
        // 12-hour time: hour 0 becomes 12 am and hour 13 becomes 1 pm, with zero-padded minutes,
        // so 17:05 gives "5:05 pm".
        String time = (hour % 12 == 0 ? 12 : hour % 12) + ":" + String.format(Locale.US, "%02d", when.get(Calendar.MINUTE))
                + (hour > 11 ? " pm" : " am");
        String designId = DesignService.getInstance().getDeviceKey(app);
        long id = new BirthdayRepository(app).addBirthday(designId, title, "null", "", date, time,
                app.getString(R.string.default_place_name), app.getString(R.string.default_address), "0.0", "0.0",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US).format(when.getTime()));
        String bcdId = String.valueOf(id);
        // The new id becomes the selected countdown, and the share link preference is emptied.
        PrefStore.writePref("selected_bcd_id", bcdId, app);
        PrefStore.writePref("key_d_share_link", "", app);
        new PageDao(app).savePage(designId, bcdId, "page1", "1");
        if (stepTwoDone) {
            // Settings and page2 are written only when step 2 counts as done; otherwise the
            // countdown stays incomplete.
            new SettingsDao(app).saveSettings(bcdId, designId, null, "", "", "", "1", "1", "1", null, null, "", "", "",
                    new SimpleDateFormat("Z").format(new Date()), designId);
            new PageDao(app).savePage(designId, bcdId, "page2", "1");
        }
        return bcdId;
    }

    /** The intent the home list starts when the countdown's row is tapped. */
    private Intent homeOpens(String id) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        built.add(home);
        // The home's CounterSaveTask runs first. Then selecting the row makes the home start the
        // countdown, and that intent is taken from the home's shadow.
        new CounterSaveTask(home.get()).execute();
        home.get().onCountdownSelected(Long.parseLong(id));
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private CountDownActivity launch(Intent intent) {
        // Each launch gets its own copy of the intent, so a screen that edits its intent leaves
        // the caller's intent as it was.
        ActivityController<CountDownActivity> controller = Robolectric.buildActivity(CountDownActivity.class, new Intent(intent)).setup();
        built.add(controller);
        return controller.get();
    }

    /** Launches and waits until the countdown shows its title. */
    private CountDownActivity launchShown(Intent intent) {
        CountDownActivity screen = launch(intent);
        assertTrue(Host.idleUntil(() -> screen.findViewById(R.id.txtTitleNames) != null
                && screen.findViewById(R.id.txtTitleNames).isShown(), 100));
        return screen;
    }

    private CountDownActivity open(String id) {
        return launchShown(homeOpens(id));
    }

    /** Opens the screen count times, leaving each once it has counted its launch. */
    private void launchAndLeave(Intent intent, int count) {
        // counter_launched is polled for before + i, so each create() has counted itself before it
        // is destroyed; these controllers never join built.
        int before = DesignService.getInstance().getLaunchCount(app);
        for (int i = 1; i <= count; i++) {
            String launches = String.valueOf(before + i);
            ActivityController<CountDownActivity> controller = Robolectric.buildActivity(CountDownActivity.class, new Intent(intent)).create();
            assertTrue(Host.idleUntil(() -> launches.equals(PrefStore.readPref("counter_launched", app)), 50));
            controller.destroy();
        }
    }

    /** Waits until the app's AsyncTasks queued so far have run and delivered their results. */
    private static void awaitAppTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // An empty AsyncTask queued after the app's tasks. By default AsyncTask runs tasks one at
        // a time, so its onPostExecute means the earlier ones have run; the last idle lets their
        // posted results land.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        assertTrue(Host.idleUntil(done::get, 100));
        Host.idle(1);
    }

    private void close(CountDownActivity screen) {
        // Only the matching controller is destroyed; it stays in built, and tearDown skips it
        // because it is destroyed.
        for (ActivityController<?> controller : built) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The text a TextSwitcher shows. */
    private static String shown(CountDownActivity screen, int id) {
        return ((TextView) ((TextSwitcher) screen.findViewById(id)).getCurrentView()).getText().toString();
    }

    /** The screen's ticks since its last quote change (its tickCount). */
    private static int ticks(CountDownActivity screen) {
        try {
            Field field = CountDownActivity.class.getDeclaredField("tickCount");
            field.setAccessible(true);
            // getLong reads the field whether it is declared int or long, and the cast narrows the
            // value to int.
            return (int) field.getLong(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private MediaPlayer playing() {
        for (MediaPlayer player : players) {
            // Returns the first playing player in creation order, or null when every player is
            // paused, stopped or released.
            if (player.isPlaying()) {
                return player;
            }
        }
        return null;
    }

    private long unreleased() {
        // Counts players not in the END state, that is, not yet released.
        return players.stream().filter(player -> shadowOf(player).getState() != ShadowMediaPlayer.State.END).count();
    }

    private static SwitchCompat muteSwitch(CountDownActivity screen) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // The mute switch lives in the action view of the nav_mute menu item, so it is reached
        // through the menu.
        return nav.getMenu().findItem(R.id.nav_mute).getActionView().findViewById(R.id.drawer_switch);
    }

    /** Taps a drawer entry; returns the activity it started, if any. */
    private static Intent select(CountDownActivity screen, int itemId) {
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // Cleared first, so a null result means the entry started nothing, not that an older
        // intent was returned.
        shadowOf(screen).clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(itemId, 0);
        Host.idle(2);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Draws the screen for a second of frames, as a device does, so the drawer slides. */
    private static void drawFrames(CountDownActivity screen) {
        // A 10x10 bitmap is enough, because only the draw calls matter for the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            Host.idle(1);
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Dialog showingDialogWith(int viewId) {
        // getShownDialogs also lists dialogs dismissed since they were shown; isShowing filters
        // those out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog awaitDialogWith(int viewId) {
        assertTrue(Host.idleUntil(() -> showingDialogWith(viewId) != null, 100));
        return showingDialogWith(viewId);
    }

    private boolean alarmSet() {
        // peekNextScheduledAlarm leaves the alarm queued, so repeated checks see the same state.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
    }

    /** Runs the quote notification's work, as the alarm does, and returns the intent its tap sends. */
    private Intent notificationTap() throws Exception {
        NotificationJobIntentService service = Robolectric.buildService(NotificationJobIntentService.class).create().get();
        // onHandleWork is protected in JobIntentService, so it is called reflectively with an
        // empty intent.
        Method work = NotificationJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        // getNotification takes the notification id; getSavedIntent then returns the intent held
        // by the content PendingIntent.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
