/*
 * Robolectric tests for the countdown list screen, opened on a cleared database holding three
 * saved countdowns of which two are saved with true. setUp saves the rows, then builds
 * HomeActivity through the shared StoredCountdowns helper, whose closeAll in tearDown shuts the
 * screen down. The list tests first wait for the RecyclerView to show the expected number of
 * children and only then read rows and the info line. The other tests drive the add button, the
 * share, about and rate menu items and the back dialog, then check the intent that starts next,
 * the stored preference or the dialog's state.
 */
package com.selvaria.app.ui;

import static com.selvaria.app.ui.StoredCountdowns.nextScreen;
import static com.selvaria.app.ui.StoredCountdowns.save;
import static com.selvaria.app.ui.StoredCountdowns.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.selvaria.app.R;
import com.selvaria.app.ui.countdown.CountDownActivity;

import app.backup.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import testing.Host;

/** The list of countdowns (HomeActivity), opened as Continue opens it with two complete birthdays. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final StoredCountdowns app = new StoredCountdowns();
    private final Context context = RuntimeEnvironment.getApplication();
    /** Next birthdays 10 and 40 days (and two hours) ahead, turning 20 and 31. */
    private final LocalDateTime soon = LocalDateTime.now().plusDays(10).plusHours(2).truncatedTo(ChronoUnit.MINUTES);
    private final LocalDateTime later = LocalDateTime.now().plusDays(40).plusHours(2).truncatedTo(ChronoUnit.MINUTES);
    /**
     * Id returned by save for Ann, compared with the selection the screen stores when her row is
     * tapped.
     */
    private long annId;
    private HomeActivity home;

    @Before
    public void setUp() {
        Host.clearDatabase();
        // Each birth date is its next birthday minus the age, so Bob, born later.minusYears(31),
        // turns 31 on later; Bob is saved before Ann yet expected in the second row, so the list
        // is expected to put the nearer birthday first.
        save("Bob", later.minusYears(31), true);
        annId = save("Ann", soon.minusYears(20), true);
        // Cid is saved with false and is expected to stay off the list: every test expects two
        // rows and a total of 2.
        save("Cid", soon.minusYears(5), false);
        // ARG_ACTIVITY_SOURCE set to Landing marks the launch as coming from the landing page.
        Intent intent = new Intent(context, HomeActivity.class).putExtra("ARG_ACTIVITY_SOURCE", "Landing");
        // keep registers the controller with the helper so closeAll can end it; setup runs the
        // activity through create, start and resume.
        home = app.keep(Robolectric.buildActivity(HomeActivity.class, intent).setup()).get();
    }

    @After
    public void tearDown() {
        app.closeAll();
    }

    @Test
    public void listsTheCompleteCountdownsAndOpensTheOneTapped() {
        // Rows are read only after the list shows exactly two children; rows() gives -1 while no
        // adapter is attached.
        assertTrue(Host.idleUntil(() -> rows() == 2, 30));
        assertEquals("Total 2 Countdowns", info());
        // The extra two hours in soon keep the day count at 10 even if some time passes before the
        // screen computes it.
        assertRow(0, "Ann", "Turns 20 in 10 days", soon);
        assertRow(1, "Bob", "Turns 31 in 40 days", later);

        row(0).performClick();

        // nextScreen yields the next started intent or null, and screen gives the class name that
        // intent targets.
        assertEquals(CountDownActivity.class.getName(), screen(nextScreen(5)));
        assertEquals(String.valueOf(annId), PrefStore.readPref("selected_bcd_id", context));
    }

    @Test
    public void searchFiltersTitlesIgnoringCase() {
        assertTrue(Host.idleUntil(() -> rows() == 2, 30));
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.menu_item_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();

        // The mixed-case query bO matches only Bob, so matching ignores case; the info line
        // switches to the singular Countdown for one row.
        search.setQuery("bO", false);
        assertTrue(Host.idleUntil(() -> rows() == 1, 30));
        assertEquals("Bob", text(row(0), R.id.titleView));
        assertEquals("Total 1 Countdown", info());

        // A query matching nothing, submitted this time, empties the list and the total goes back
        // to the plural form.
        search.setQuery("zzz", true);
        assertTrue(Host.idleUntil(() -> rows() == 0, 30));
        assertEquals("Total 0 Countdowns", info());
    }

    @Test
    public void addSharesAndAboutOpenTheirScreens() {
        // A selection is stored first so the test can see Add clear it to an empty string as
        // EditActivity opens.
        PrefStore.writePref("selected_bcd_id", String.valueOf(annId), context);
        home.findViewById(R.id.btn_add_new).performClick();
        assertEquals(EditActivity.class.getName(), screen(nextScreen(5)));
        assertEquals("", PrefStore.readPref("selected_bcd_id", context));

        shadowOf(home).clickMenuItem(R.id.menu_item_share_app);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the
        // subject and text are read from the inner intent.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Birthday Countdown", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try this birthday countdown app:\n\nhttps://share.example/app\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(home).clickMenuItem(R.id.menu_item_about);
        assertEquals(AboutActivity.class.getName(), screen(nextScreen(5)));
    }

    @Test
    public void ratingOpensTheStorePageFromFourStarsAndThanksBelow() {
        shadowOf(home).clickMenuItem(R.id.menu_item_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // Three stars is below the store threshold: agreeing shows a thank-you toast, starts
        // nothing and closes the dialog.
        dialog.findViewById(R.id.agree_button).performClick();
        assertEquals("Thank you for the feedback", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(1));
        assertFalse(dialog.isShowing());

        shadowOf(home).clickMenuItem(R.id.menu_item_rate);
        dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.agree_button).performClick();
        // Four stars is the lowest rating that opens the store: an ACTION_VIEW intent for the
        // app's details page, with post_action_user_rating_ask then stored as "true".
        Intent store = nextScreen(5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The URI is passed as the message so a failed check shows it.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.selvaria.app"));
        assertEquals("true", PrefStore.readPref("post_action_user_rating_ask", context));
    }

    @Test
    public void backAsksFirstNoStaysAndYesCloses() {
        // Back first shows a confirmation dialog; cancel dismisses it and leaves the activity
        // running.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel_button).performClick();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Agreeing on a second dialog is what finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * The month abbreviation, two-digit day and weekday abbreviation are formatted from the
     * expected date with the same patterns the row is compared against.
     */
    private void assertRow(int position, String title, String turns, LocalDateTime next) {
        View row = row(position);
        assertEquals(title, text(row, R.id.titleView));
        assertEquals(turns, text(row, R.id.ageView));
        assertEquals(next.format(DateTimeFormatter.ofPattern("MMM")), text(row, R.id.timeLineMonthName));
        assertEquals(next.format(DateTimeFormatter.ofPattern("dd")), text(row, R.id.timeLineDateNumber));
        assertEquals(next.format(DateTimeFormatter.ofPattern("EEE")), text(row, R.id.timeLineDateText));
    }

    private int rows() {
        RecyclerView list = home.findViewById(R.id.listView);
        // -1 without an adapter keeps a wait for 0 rows from passing before the list is set up;
        // otherwise the count of laid-out child views, which equals the row count only while every
        // row fits on screen.
        return list.getAdapter() == null ? -1 : list.getChildCount();
    }

    private View row(int position) {
        // getChildAt indexes the views laid out, so position 0 is the first visible row.
        return ((RecyclerView) home.findViewById(R.id.listView)).getChildAt(position);
    }

    private String info() {
        return ((TextView) home.findViewById(R.id.txtInfoView)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
