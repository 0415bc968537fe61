/*
 * Robolectric tests of the landing page's storage migration. setUp plants two legacy background
 * files under the package-named folder of external storage and stores two complete birthdays. Each
 * test then launches the landing page, taps Continue and reads the migration dialog through
 * dialogView. The tests check the copied files and the storagemigration.txt marker in the app's
 * external files dir, the screen started next, the failure path with its mail report, and that a
 * rebuilt dialog copies nothing again. The shared StoredCountdowns instance keeps every launched
 * controller, and tearDown destroys them and clears the database.
 */
package com.selvaria.app.ui;

import static com.selvaria.app.ui.StoredCountdowns.nextScreen;
import static com.selvaria.app.ui.StoredCountdowns.save;
import static com.selvaria.app.ui.StoredCountdowns.screen;
import static com.selvaria.app.ui.StoredCountdowns.tapContinue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selvaria.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;

import testing.Host;

/**
 * The storage migration that Continue runs first when files of the app's older versions lie in the
 * shared storage (<external storage>/com.selvaria.app/): its dialog, the copy and what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageMigrationTest {

    private final StoredCountdowns app = new StoredCountdowns();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Target folder of the copy, read after each run; the failure test also blocks a path inside
     * it.
     */
    private final File appData = new File(context.getExternalFilesDir(null), "bcdappdata");

    @Before
    public void setUp() throws IOException {
        Host.clearDatabase();
        // Legacy root is the external storage folder named after the package; each file written
        // below must reappear in appData under the same relative path.
        File legacy = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        write(new File(legacy, "1/bg.jpg"), "one");
        write(new File(legacy, "2/bg.jpg"), "two");
        // Both birthdays are saved with step 1 and step 2 done, so the stored countdowns are
        // complete.
        save("Ann", LocalDateTime.of(2000, 5, 4, 10, 30), true);
        save("Ben", LocalDateTime.of(1990, 1, 2, 8, 0), true);
    }

    @After
    public void tearDown() {
        app.closeAll();
    }

    @Test
    public void continueMigratesTheOldFilesOnceThenOpensTheList() throws IOException {
        LandingActivity landing = app.launchLanding().get();
        tapContinue(landing);
        View dialog = dialogView(landing);

        assertEquals("Storage update completed", text(dialog, R.id.txtTitleView));
        assertEquals("The storage update is completed", text(dialog, R.id.txtExportStatusMessageView));
        assertEquals("one", read(new File(appData, "1/bg.jpg")));
        assertEquals("two", read(new File(appData, "2/bg.jpg")));
        assertEquals("Completed", read(new File(appData, "storagemigration.txt")));
        // While the dialog waits, no screen is started; the list opens only after its Continue
        // button is tapped.
        assertNull(nextScreen(1));

        dialog.findViewById(R.id.btnContinueView).performClick();
        assertEquals(HomeActivity.class.getName(), screen(nextScreen(20)));

        // With the marker already written, a second launch goes straight to HomeActivity and never
        // adds the migration dialog fragment.
        LandingActivity next = app.launchLanding().get();
        assertEquals(HomeActivity.class.getName(), screen(nextScreen(50)));
        assertNull(next.getSupportFragmentManager().findFragmentByTag("storage_migration_dialog"));
    }

    @Test
    public void aFailedCopyOffersAReportAndGoesOnAnyway() throws IOException {
        // the place of the first countdown's folder is taken by a link to nowhere: it cannot be made
        appData.mkdirs();
        Files.createSymbolicLink(new File(appData, "1").toPath(), new File(appData, "missing/1").toPath());
        LandingActivity landing = app.launchLanding().get();
        tapContinue(landing);
        View dialog = dialogView(landing);

        assertEquals("The storage update failed", text(dialog, R.id.txtExportStatusMessageView));
        assertEquals("Continue anyway", text(dialog, R.id.btnContinueView));
        // The marker is written only on success, as the first test's "Completed" content and its
        // absence here show.
        assertFalse(new File(appData, "storagemigration.txt").exists());

        // The report button starts a chooser wrapping an ACTION_SEND mail with a fixed recipient
        // and subject; nextScreen(5) waits a few idle steps for it.
        dialog.findViewById(R.id.btnIssueReportView).performClick();
        Intent chooser = nextScreen(5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Issue Report - Failed To Install Security Update", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Even after a failure, Continue still leads to the home list.
        dialog.findViewById(R.id.btnContinueView).performClick();
        assertEquals(HomeActivity.class.getName(), screen(nextScreen(20)));
    }

    @Test
    public void theDialogBuiltAgainReportsTheDoneUpdateAndCopiesNothingAgain() throws IOException {
        ActivityController<LandingActivity> landing = app.launchLanding();
        tapContinue(landing.get());
        dialogView(landing.get());
        // The legacy file changes after the first copy; if the rebuilt dialog copied again,
        // appData's file would read "changed" instead of "one".
        write(new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/1/bg.jpg"), "changed");

        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // dialog fragment with it.
        landing.recreate();
        assertEquals("Storage update completed", text(dialogView(landing.get()), R.id.txtTitleView));
        assertEquals("one", read(new File(appData, "1/bg.jpg")));
    }

    /** The migration dialog's view once it shows its result (its Continue button appears). */
    private static View dialogView(LandingActivity landing) {
        // Polls with a bound of 50 passed to Host.idleUntil; if the visible Continue button never
        // appears, the assertion fails the test.
        assertTrue(Host.idleUntil(() -> {
            DialogFragment dialog = (DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("storage_migration_dialog");
            return dialog != null && dialog.getView() != null
                    && dialog.getView().findViewById(R.id.btnContinueView).getVisibility() == View.VISIBLE;
        }, 50));
        // The fragment is looked up again after the wait, because the polling lambda cannot hand
        // it out.
        View view = ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("storage_migration_dialog")).getView();
        assertNotNull(view);
        return view;
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first, since Files.write does not create directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
