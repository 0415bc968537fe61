/*
 * Robolectric tests for the launcher's landing page: a demo countdown shown on four digit
 * switchers, a rotating quote and music toggled by a button. Each test starts the page through the
 * StoredCountdowns helper on a cleared database, and closeAll ends it afterwards. The screen is
 * read through the switchers' texts, while the private tickCount and player fields are reached by
 * reflection. Waits go through Host.idleUntil so the page's scheduled ticks get to run between
 * checks.
 */
package com.selvaria.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.OpenCountDownEvent;
import com.selvaria.app.reactive.models.OpenHomeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.backup.BirthdayUtils;
import events.EventBus;
import testing.Host;

/** The start of the app: the launcher's landing page, its demo countdown, quotes and music. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    private final StoredCountdowns app = new StoredCountdowns();

    @Before
    public void setUp() {
        Host.clearDatabase();
        Host.soundDecoder();
    }

    @After
    public void tearDown() {
        app.closeAll();
    }

    @Test
    public void showsTheDemoCountdownTickingDownAndPlaysMusicOnATap() {
        // Taken before launch so the expected date is computed independently of the page: the demo
        // target is three days ahead.
        Calendar inThreeDays = Calendar.getInstance();
        inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
        LandingActivity landing = app.launchLanding().get();
        TextView date = landing.findViewById(R.id.txtTitleDateView);

        // Waits until the date line is visible and all four switchers hold digits; secondsLeft
        // returns -1 until then.
        assertTrue(Host.idleUntil(() -> date.getVisibility() == View.VISIBLE && secondsLeft(landing) > 0, 50));
        assertEquals("Happy Birthday", ((TextView) landing.findViewById(R.id.txtTitleNames)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy").format(inThreeDays.getTime()), date.getText().toString());
        long first = secondsLeft(landing);
        // The first reading must fall within the minute below 259200 seconds (3 × 86400), and
        // below it, since some time has passed since the target was set.
        assertTrue("about three days left: " + first, first > 3 * 86400 - 60 && first < 3 * 86400);
        // A later reading below the first shows the counter keeps ticking.
        assertTrue(Host.idleUntil(() -> secondsLeft(landing) < first, 200));
        assertTrue(isQuote(landing, shown(landing.findViewById(R.id.txtQuotesSwitcher))));
        assertFalse(playing(landing));

        // The first tap on the mute toggle starts playback and hides its wrapper.
        landing.findViewById(R.id.btn_toggle_mute).performClick();

        assertTrue(playing(landing));
        assertEquals(View.GONE, landing.findViewById(R.id.wrapper_mute_button).getVisibility());
    }

    @Test
    public void theNextTapStopsTheMusicAndPauseStopsItUntilResume() {
        ActivityController<LandingActivity> controller = app.launchLanding();
        LandingActivity landing = controller.get();
        View music = landing.findViewById(R.id.btn_toggle_mute);
        music.performClick();
        // The player is read after each start so the test can later check that the earlier ones
        // were released.
        MediaPlayer first = player(landing);

        music.performClick();
        assertFalse(playing(landing));

        music.performClick();
        MediaPlayer second = player(landing);
        // Pause must stop the sound while the toggle has music on, and resume must bring it back.
        controller.pause();
        assertFalse(playing(landing));
        controller.resume();
        assertTrue(playing(landing));
        // each player that the music coming back replaces is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void aCountdownRequestWithoutAnIdLeavesLaterNavigationWorking() {
        app.launchLanding();
        // An open-countdown event with an empty id must leave event handling working: after
        // idling, an open-home event still starts HomeActivity.
        EventBus.getInstance().post(new OpenCountDownEvent(""));
        Host.idle(2);

        EventBus.getInstance().post(new OpenHomeEvent());
        assertEquals(HomeActivity.class.getName(), StoredCountdowns.screen(StoredCountdowns.nextScreen(20)));
    }

    @Test
    public void theCounterStopsTickingOnceThePageIsGone() {
        ActivityController<LandingActivity> controller = app.launchLanding();
        TextSwitcher days = controller.get().findViewById(R.id.txt_days_switcher);
        assertTrue(Host.idleUntil(() -> secondsLeft(controller.get()) > 0, 50));

        // The page is ended first and only then are the shown digits captured, the demo target
        // moved ten days ahead and three seconds of looper time run; both days views must be
        // unchanged, so no tick runs after destroy.
        controller.pause().stop().destroy();
        String shown = both(days);
        // LocalDate's text plus the time gives a yyyy-MM-dd 00:00:00 string.
        BirthdayUtils.getInstance().updateDates(LocalDate.now().plusDays(10) + " 00:00:00");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, both(days));
    }

    @Test
    public void aNewQuoteComesEveryTwelveTicks() {
        LandingActivity landing = app.launchLanding().get();
        TextSwitcher quotes = landing.findViewById(R.id.txtQuotesSwitcher);
        // the first tick, one second after the start, shows a quote
        assertTrue(Host.idleUntil(() -> !shown(quotes).isEmpty(), 20));
        assertTrue(isQuote(landing, shown(quotes)));
        // The index of the child showing the first quote; a change of index marks the next quote.
        int first = quotes.getDisplayedChild();
        // the tick count each step saw while the first quote still showed: the new one comes on the
        // twelfth (counted by the screen, as the host's clock does not step the ticks one second apart)
        long[] ticksSeen = {0};
        assertTrue(Host.idleUntil(() -> {
            if (quotes.getDisplayedChild() == first) {
                // Recorded on each step while the first quote still shows, so the last value kept
                // is the count on the final tick before the swap.
                ticksSeen[0] = field(landing, "tickCount");
            }
            return quotes.getDisplayedChild() != first;
        }, 250));
        long ticksNow = field(landing, "tickCount");
        // The last count seen with the first quote is 12 and the count just after the swap is 1,
        // so the counter restarts as the quote changes.
        assertEquals(12, ticksSeen[0]);
        assertEquals(1, ticksNow);
        assertTrue(isQuote(landing, shown(quotes)));
    }

    /** The text the switcher shows. */
    private static String shown(TextSwitcher switcher) {
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    /** The texts of both of the switcher's views. */
    public static String both(TextSwitcher switcher) {
        // Both children are joined with "|" so a change in either view, including the one not
        // shown, is caught.
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    /** The time left that the four counter switchers show, in seconds; -1 before the first tick. */
    private static long secondsLeft(LandingActivity landing) {
        int[] ids = {R.id.txt_days_switcher, R.id.txt_hours_switcher, R.id.txt_minute_switcher, R.id.txt_second_switcher};
        // Seconds per unit: 2 days, 23 hours, 59 minutes and 30 seconds give 172800 + 82800 + 3540
        // + 30 = 259170.
        long[] units = {86400, 3600, 60, 1};
        long total = 0;
        for (int i = 0; i < ids.length; i++) {
            String text = shown(landing.findViewById(ids[i]));
            if (text.isEmpty()) {
                // Any empty switcher means the first tick has not come yet.
                return -1;
            }
            total += Long.parseLong(text) * units[i];
        }
        return total;
    }

    private static boolean isQuote(LandingActivity landing, String shown) {
        // A shown quote carries a quote mark and space on each side, so each resource string is
        // compared in that form.
        return Arrays.stream(landing.getResources().getStringArray(R.array.best_quotes))
                .anyMatch(quote -> shown.equals("\" " + quote + " \""));
    }

    private static boolean playing(LandingActivity landing) {
        MediaPlayer player = player(landing);
        // A null player, as before the first tap, counts as not playing.
        return player != null && player.isPlaying();
    }

    private static MediaPlayer player(LandingActivity landing) {
        return field(landing, "player");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(LandingActivity landing, String name) {
        try {
            Field field = LandingActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // The unchecked cast means a field of another type than the caller expects fails at
            // the caller with a ClassCastException.
            return (T) field.get(landing);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of throwing a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
