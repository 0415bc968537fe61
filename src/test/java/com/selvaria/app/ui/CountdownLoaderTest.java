/*
 * Tests the landing page's Continue, from which CountdownLoader chooses the next screen based on
 * the stored birthdays and on whether their step 2 is done. StoredCountdowns (app) launches
 * landing screens and closes them in tearDown. Its save stores a birthday whose last flag marks it
 * complete, tapContinue presses Continue, and nextScreen with screen give the class that was
 * started. Each case checks the started screen, the selected_bcd_id preference and the unique_id
 * install key that makes a later launch skip the landing page.
 */
package com.selvaria.app.ui;

import static com.selvaria.app.ui.StoredCountdowns.nextScreen;
import static com.selvaria.app.ui.StoredCountdowns.save;
import static com.selvaria.app.ui.StoredCountdowns.screen;
import static com.selvaria.app.ui.StoredCountdowns.tapContinue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvaria.app.R;
import com.selvaria.app.ui.countdown.CountDownActivity;

import app.backup.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;

import testing.Host;

/** Continue on the landing page: CountdownLoader picks the next screen from what is stored. */
@RunWith(RobolectricTestRunner.class)
public class CountdownLoaderTest {

    /**
     * Keeps every landing screen it launched, so closeAll in tearDown can end them all.
     */
    private final StoredCountdowns app = new StoredCountdowns();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the database is emptied here; forgetUser clears the install key where a test needs
        // a visitor again.
        Host.clearDatabase();
    }

    @After
    public void tearDown() {
        app.closeAll();
    }

    @Test
    public void continueWithOneCompleteBirthdayOpensItsCountdown() {
        long id = save("Ann", LocalDateTime.of(2000, 5, 4, 10, 30), true);
        LandingActivity landing = app.launchLanding().get();

        tapContinue(landing);

        // nextScreen waits within a bound of 50 for the next started screen, and screen gives its
        // class name.
        assertEquals(CountDownActivity.class.getName(), screen(nextScreen(50)));
        // The single complete birthday becomes the selected one, stored as its id string.
        assertEquals(String.valueOf(id), PrefStore.readPref("selected_bcd_id", context));
        assertTrue(landing.isFinishing());
        // The first Continue stores a non-blank install key, which later launches read as a
        // returning user.
        assertFalse(PrefStore.readPref("unique_id", context).trim().isEmpty());
    }

    @Test
    public void continueOpensTheWizardForNothingOrAHalfDoneBirthdayAndHomeForTwo() {
        // nothing stored: the wizard, with no birthday selected
        tapContinue(app.launchLanding().get());
        assertEquals(EditActivity.class.getName(), screen(nextScreen(50)));
        // An empty string means no birthday is selected.
        assertEquals("", PrefStore.readPref("selected_bcd_id", context));

        // one birthday whose step 2 is not done: the wizard, on that birthday
        forgetUser();
        long halfDone = save("Ben", LocalDateTime.of(1990, 1, 2, 8, 0), false);
        tapContinue(app.launchLanding().get());
        assertEquals(EditActivity.class.getName(), screen(nextScreen(50)));
        assertEquals(String.valueOf(halfDone), PrefStore.readPref("selected_bcd_id", context));

        // two complete birthdays: the list
        forgetUser();
        // Empties the half-done birthday so exactly two complete ones remain.
        Host.clearDatabase();
        save("Cid", LocalDateTime.of(1980, 3, 3, 9, 0), true);
        save("Dee", LocalDateTime.of(1985, 7, 7, 9, 0), true);
        tapContinue(app.launchLanding().get());
        assertEquals(HomeActivity.class.getName(), screen(nextScreen(50)));
        // With two complete birthdays none is selected; the list lets the user choose.
        assertEquals("", PrefStore.readPref("selected_bcd_id", context));
    }

    @Test
    public void aReturningUserSkipsTheLandingPageAndABlankIdCountsAsNew() {
        long halfDone = save("Eve", LocalDateTime.of(1995, 9, 9, 12, 0), false);

        // A key of spaces counts as blank, so the landing page stays: no screen starts within 30
        // and its settings button is shown.
        PrefStore.writePref("unique_id", "   ", context);
        LandingActivity visitor = app.launchLanding().get();
        assertNull(nextScreen(30));
        assertNotNull(visitor.findViewById(R.id.btn_settings));

        // A non-blank key forwards at launch, without Continue, to the wizard on the half-done
        // birthday.
        PrefStore.writePref("unique_id", "key-1", context);
        LandingActivity returning = app.launchLanding().get();
        assertEquals(EditActivity.class.getName(), screen(nextScreen(50)));
        assertEquals(String.valueOf(halfDone), PrefStore.readPref("selected_bcd_id", context));
        // The returning user's landing screen never shows its own content, so the settings button
        // is absent.
        assertNull(returning.findViewById(R.id.btn_settings));
    }

    /** Removes the install key the first Continue stored, so the next start is a visitor's again. */
    private void forgetUser() {
        // commit writes at once, before the next launch reads the key; the file is the package
        // name plus "_pref".
        context.getSharedPreferences(context.getPackageName() + "_pref", Context.MODE_PRIVATE).edit().remove("unique_id").commit();
    }
}
