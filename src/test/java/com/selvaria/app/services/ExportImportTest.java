/*
 * Drives the link-sharing flows end to end under Robolectric. A countdown is stored as the wizard
 * stores it, and the countdown screen's share menu starts ExportFService. The saved link is then
 * opened as a browser would open it, so that ImportFService restores it. Activities and services
 * built here are collected and shut down after each test, and the database is cleared before and
 * after. In place of the system, runStarted replays the service intent the app queued,
 * notification actions are fed back through onStartCommand, and holdStorage and reconnect model a
 * slow upload and a dropped connection.
 */
package com.selvaria.app.services;

import static com.selvaria.app.ui.LandingActivityTest.both;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.ConnectedEvent;
import com.selvaria.app.ui.HomeActivity;
import com.selvaria.app.ui.ImportActivity;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.style.ThemeStyler;
import events.EventBus;
import io.reactivex.disposables.Disposable;
import testing.Host;

/**
 * Sharing a countdown as a link: the export from the countdown screen, the re-share of a saved link,
 * and the import of a link opened as a browser opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /**
     * The application context that every helper and repository in these tests shares.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through start, runStarted or startExport lands in these lists so
     * tearDown can shut it down.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        // The birthday counts asserted later, one or two, rely on starting with no stored
        // countdowns.
        Host.clearDatabase();
        Host.online();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            // Each activity goes through pause, stop and destroy, so its onDestroy work runs
            // before the database is cleared below.
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) {
            // Services receive onDestroy as the system would deliver it.
            controller.destroy();
        }
        Host.clearDatabase();
    }

    /**
     * Stores a countdown as the wizard's two steps store it (BirthdayStep1Fragment.saveBirthday,
     * EditStepTwoFragment.saveEntry), with an optional background file, and selects it; returns its id.
     */
    public static String storeCountdown(Context app, String title, String date, String time, String dateTime, String background) {
        // The device key is passed as the design id here and again as the last settings argument.
        String designId = DesignService.getInstance().getDeviceKey(app);
        // addBirthday returns the new row id, which becomes the countdown id used for prefs,
        // pages, settings and files.
        long id = new BirthdayRepository(app).addBirthday(designId, title, "null", null, date, time,
                app.getString(R.string.default_place_name), app.getString(R.string.default_address), "0.0", "0.0", dateTime);
        String bcdId = String.valueOf(id);
        // Selecting it makes the countdown screen and the export act on this countdown.
        PrefStore.writePref("selected_bcd_id", bcdId, app);
        // An empty share link means none exists yet. export waits for it to turn non-empty, and
        // the share menu then opens the fresh-export dialog rather than the re-share one.
        PrefStore.writePref("key_d_share_link", "", app);
        // Page 1 is marked done before the settings are written and page 2 after, the order in
        // which the two wizard steps write them.
        new PageDao(app).savePage(designId, bcdId, "page1", "1");
        String bgPath = null;
        if (background != null) {
            // The background goes into the countdown's own directory as bg.jpg. Files.copy fails
            // if that file already exists, and a missing resource or a failed copy is rethrown
            // unchecked.
            File bg = new File(FileStorage.getInstance().getBirthdayDir(bcdId), "bg.jpg");
            try (InputStream in = ExportImportTest.class.getResourceAsStream(background)) {
                Files.copy(in, bg.toPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            bgPath = bg.getPath();
        }
        // The time zone is stored in the Z pattern, for example +0100; a null background path
        // means there is no image.
        new SettingsDao(app).saveSettings(bcdId, designId, bgPath, "", "", "", "1", "1", "0", null, null, "", "", "",
                new SimpleDateFormat("Z").format(new Date()), designId);
        new PageDao(app).savePage(designId, bcdId, "page2", "1");
        return bcdId;
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Runs the service the app started last, as the system would. */
    private <T extends android.app.Service> T runStarted(Class<T> type) {
        // Pops the service intent the app queued; starting the service with that exact intent
        // keeps the extras the app set.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 make this a first start; replayed notification actions later use
        // start id 2.
        ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** Starts the export of the selected countdown as the countdown screen starts it. */
    private ExportFService startExport(String title, String date) {
        // The extras match what the countdown screen sends: title, date and the unique_id pref.
        Intent intent = new Intent(app, ExportFService.class).putExtra("ARG_TITLE_TEXT", title)
                .putExtra("ARG_DATE_OF_BIRTHDAY", date).putExtra("ARG_UUID", PrefStore.readPref("unique_id", app));
        ServiceController<ExportFService> controller = Robolectric.buildService(ExportFService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** Exports the selected countdown as the countdown screen starts the export; returns the saved link. */
    private String export(String title, String date) {
        startExport(title, date);
        // This works because storeCountdown blanked the link; the export gets up to 300 idle
        // rounds to finish.
        assertTrue(Host.idleUntil(() -> !PrefStore.readPref("key_d_share_link", app).isEmpty(), 300));
        return PrefStore.readPref("key_d_share_link", app);
    }

    /** Opens the countdown screen and picks share -> link, as the user does. */
    private CountDownActivity shareAsLink() {
        CountDownActivity countdown = start(CountDownActivity.class, new Intent(app, CountDownActivity.class));
        // Waits, up to 150 rounds, until the share button can be found before clicking it.
        assertTrue(Host.idleUntil(() -> countdown.findViewById(R.id.btn_cta_share) != null, 150));
        pickLink(countdown);
        return countdown;
    }

    private static void pickLink(CountDownActivity countdown) {
        // Share opens main_share_dialog. Its link entry then opens export_countdown_dialog when no
        // link is saved, or export_prev_countdown_dialog when one is, as the tests below show.
        countdown.findViewById(R.id.btn_cta_share).performClick();
        Host.idle(2);
        dialog(countdown, "main_share_dialog").getView().findViewById(R.id.shareView).performClick();
        Host.idle(2);
    }

    /** Opens a link as a browser does: resolved through the package manager, then started. */
    private ImportActivity openAsBrowser(String link) {
        // BROWSABLE plus MATCH_DEFAULT_ONLY matches only an activity whose intent filter accepts a
        // browser's view of the link, so this checks the manifest routing and not just the class.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity opens " + link, target);
        assertEquals(ImportActivity.class.getName(), target.activityInfo.name);
        // The resolved component is set explicitly, so the activity starts with the intent the
        // resolution checked.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ImportActivity activity = start(ImportActivity.class, view);
        Host.idle(2);
        return activity;
    }

    /** Holds the storage stand-in's one queue, as a slow connection does, until the stream is closed. */
    private PipedOutputStream holdStorage() throws IOException {
        PipedOutputStream hold = new PipedOutputStream();
        Uri slow = Uri.parse("content://test/slow");
        // Reads of a PipedInputStream block until the paired output writes or closes; nothing is
        // ever written, so the putFile below stays blocked reading this URI.
        shadowOf(app.getContentResolver()).registerInputStream(slow, new PipedInputStream(hold));
        FirebaseStorage.getInstance().getReference().child("slow").putFile(slow);
        return hold;
    }

    /** Firebase reports the connection again, as after it dropped and came back. */
    private static void reconnect(ValueEventListener listener) {
        // A single-value read of .info/connected calls the listener once with the current state,
        // as a fresh connection report would.
        FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(listener);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Returns null until a fragment with that tag has been added, which the tests poll for.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static String title(android.app.Service service) {
        // Reads the title of the notification the service last put in the foreground, which
        // follows the export or import state.
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private static Intent sent(android.app.Activity activity) {
        // The started activity is a chooser, and the share intent itself travels in its
        // EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void exportFromTheCountdownScreenUploadsTheBackupAndShowsTheShortLink() {
        storeCountdown(app, "Mia turns 7", "3/7/2019", "2:05 pm", "2019-03-07 14:05:00", null);
        CountDownActivity countdown = shareAsLink();
        // No link is saved yet, so the link entry opens the fresh-export dialog and the app queues
        // ExportFService.
        assertTrue(Host.idleUntil(() -> dialog(countdown, "export_countdown_dialog") != null, 150));
        ExportFService service = runStarted(ExportFService.class);
        DialogFragment export = dialog(countdown, "export_countdown_dialog");
        // The dialog's link field fills in once the export finishes.
        assertTrue(Host.idleUntil(() -> !text(export, R.id.txtLinkView).isEmpty(), 300));

        String link = PrefStore.readPref("key_d_share_link", app);
        assertTrue(link.startsWith("https://links.party-timer.example/"));
        assertEquals(link, text(export, R.id.txtLinkView));
        assertEquals("Export completed", text(export, R.id.txtTitleView));
        // The backup key is the date with its slashes turned into underscores, then an underscore
        // and the unique_id pref.
        String key = "3_7_2019_" + PrefStore.readPref("unique_id", app);
        // The uploaded backup must exist under that key in the files directory's storage folder
        // and must not be empty.
        assertTrue(new File(app.getFilesDir(), "firebase-storage/shared_countdowns/" + key).length() > 0);

        Notification done = shadowOf(service).getLastForegroundNotification();
        assertEquals("Export completed", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Share", done.actions[1].title);
        // Action 1 is Share; its pending intent is replayed into onStartCommand with start id 2,
        // as a tap would deliver it.
        Intent shareAction = shadowOf(done.actions[1].actionIntent).getSavedIntent();
        service.onStartCommand(shareAction, 0, 2);
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CountDownActivity.class.getName(), reopened.getComponent().getClassName());
        // The Share action reopens the countdown screen, carrying the link as link_text.
        assertEquals(link, reopened.getStringExtra("link_text"));

        export.getView().findViewById(R.id.btnShareItView).performClick();
        Intent send = sent(countdown);
        assertEquals("Mia turns 7", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title, a newline, then the link.
        assertEquals("Mia turns 7\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reShareSendsTheSavedLinkAndRegenerateMakesItAgain() {
        storeCountdown(app, "Leo at 30", "11/21/1995", "6:40 am", "1995-11-21 06:40:00", null);
        // With a link already saved, the share menu now offers the re-share dialog.
        String link = export("Leo at 30", "11/21/1995");
        CountDownActivity countdown = shareAsLink();
        DialogFragment reShare = dialog(countdown, "export_prev_countdown_dialog");
        EditText message = reShare.getView().findViewById(R.id.input_msg);
        // The message is prefilled as title, newline and link, and it is sent unchanged.
        assertEquals("Leo at 30\n" + link, message.getText().toString());
        reShare.getView().findViewById(R.id.btnShareItView).performClick();
        Intent send = sent(countdown);
        assertEquals("Leo at 30", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Leo at 30\n" + link, send.getStringExtra(Intent.EXTRA_TEXT));

        pickLink(countdown);
        // Generate replaces the re-share dialog with the fresh-export one and queues a new export.
        dialog(countdown, "export_prev_countdown_dialog").getView().findViewById(R.id.btnGenerateView).performClick();
        assertTrue(Host.idleUntil(() -> dialog(countdown, "export_countdown_dialog") != null, 150));
        // cleared so that the link shown next is one the regenerated export saved
        PrefStore.writePref("key_d_share_link", "", app);
        runStarted(ExportFService.class);
        DialogFragment export = dialog(countdown, "export_countdown_dialog");
        assertTrue(Host.idleUntil(() -> !text(export, R.id.txtLinkView).isEmpty(), 300));
        // The regenerated export yields the same link as the first one and saves it again.
        assertEquals(link, text(export, R.id.txtLinkView));
        assertEquals(link, PrefStore.readPref("key_d_share_link", app));
    }

    @Test
    public void reShareRefusesABlankMessage() {
        storeCountdown(app, "Leo at 30", "11/21/1995", "6:40 am", "1995-11-21 06:40:00", null);
        export("Leo at 30", "11/21/1995");
        CountDownActivity countdown = shareAsLink();
        DialogFragment reShare = dialog(countdown, "export_prev_countdown_dialog");
        EditText message = reShare.getView().findViewById(R.id.input_msg);
        // Both the empty message and the whitespace-only one count as blank.
        for (String blank : new String[]{"", "  \n "}) {
            message.setText(blank);
            reShare.getView().findViewById(R.id.btnShareItView).performClick();
            Host.idle(1);
            // getError returns a CharSequence, hence String.valueOf; the field shows Required,
            // nothing is sent and the dialog stays added.
            assertEquals("Required", String.valueOf(message.getError()));
            assertNull(shadowOf(countdown).getNextStartedActivity());
            assertTrue(reShare.isAdded());
        }
    }

    @Test
    public void theShortLinkOpensTheImportAndBringsTheCountdownBackAsASecondOne() {
        // This countdown carries a background image, a counter style and two text styles, so the
        // import has files and rows beyond the birthday to restore.
        String source = storeCountdown(app, "Nora's 40th", "8/14/1985", "11:15 pm", "1985-08-14 23:15:00",
                "/firebase-seed/storage/gallery/bg_2.png");
        new CounterRepository(app).saveSticker(DesignService.getInstance().getDeviceKey(app), source,
                app.getResources().getResourceName(ThemeStyler.bgImageResId), "300", "255", "#000000", "FF", "32", "20", "10",
                "Code", "Time left", "0");
        DynamicUiDao texts = new DynamicUiDao(app);
        // Title and date text styles, each with its own size, colors and font, keyed by the
        // countdown's numeric id.
        texts.insertItem(Integer.parseInt(source), UiElement.META_TITLE_TAG, 28, "#FFEB3B", "CC", "#000000", "33", "Lora", null, UiElement.META_UI_TYPE_TEXT);
        texts.insertItem(Integer.parseInt(source), UiElement.META_DATE_TAG, 12, "#E1F5FE", "FF", "", "00", "Cookie", null, UiElement.META_UI_TYPE_TEXT);
        String link = export("Nora's 40th", "8/14/1985");

        // Opening the link starts the import screen, which queues ImportFService.
        ImportActivity importing = openAsBrowser(link);
        ImportFService service = runStarted(ImportFService.class);
        DialogFragment progress = dialog(importing, "export_countdown_dialog");
        View continueButton = progress.getView().findViewById(R.id.btnContinueItView);
        // The continue button becomes visible only once the import has finished.
        assertTrue(Host.idleUntil(continueButton::isShown, 300));
        assertEquals(app.getString(R.string.title_notification_imported), title(service));

        ArrayList<com.selvaria.app.models.Birthday> all = new BirthdayRepository(app).getAllBirthdays();
        // Two birthdays: the source and its imported copy, and the copy becomes the selected one.
        assertEquals(2, all.size());
        String copy = PrefStore.readPref("selected_bcd_id", app);
        BirthdayEvent restored = new BirthdayRepository(app).getBirthday(copy);
        assertEquals("Nora's 40th", restored.getBirthdayTitle());
        assertEquals("8/14/1985", restored.getDateOfBirthday());
        assertEquals("11:15 pm", restored.getTimeOfBirthday());
        String bg = new SettingsDao(app).getSettings(copy).getBgImagePath();
        // The background lands in the copy's own directory, not at the source's path.
        assertEquals(new File(FileStorage.getInstance().getBirthdayDir(copy), "bg.jpg").getPath(), bg);
        // Reading a pixel shows that the image content itself was carried across, not only a path.
        assertEquals(0xFF42A5F5, android.graphics.BitmapFactory.decodeFile(bg).getPixel(1, 1));
        ArrayList<UiElement> styles = new DynamicUiDao(app).getItemsByBirthdayId(copy);
        UiElement title = DesignService.getInstance().getElement(styles, UiElement.META_TITLE_TAG);
        assertEquals("Lora", title.getFont());
        assertEquals("#FFEB3B", title.getFgColor());
        assertEquals(28, title.getTextSize());
        assertEquals("Cookie", DesignService.getInstance().getElement(styles, UiElement.META_DATE_TAG).getFont());

        continueButton.performClick();
        assertTrue(Host.idleUntil(importing::isFinishing, 50));
        // Continue finishes the import screen and opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(importing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importOfALinkWhoseBackupIsMissingFails() {
        storeCountdown(app, "Mia turns 7", "3/7/2019", "2:05 pm", "2019-03-07 14:05:00", null);
        // The key in this link names no uploaded backup, so the download fails.
        ImportActivity importing = openAsBrowser("https://party-timer.example/import/3_7_2019_gone");
        ImportFService service = runStarted(ImportFService.class);
        DialogFragment progress = dialog(importing, "export_countdown_dialog");
        assertTrue(Host.idleUntil(() -> "Import failed".equals(title(service)), 300));
        // The dialog shows the download-failed message and keeps continue hidden.
        assertEquals(app.getString(R.string.msg_import_download_failed), text(progress, R.id.txtTitleView));
        assertFalse(progress.getView().findViewById(R.id.btnContinueItView).isShown());
        // Nothing was imported: only the stored countdown remains.
        assertEquals(1, new BirthdayRepository(app).getAllBirthdays().size());
    }

    @Test
    public void closingTheImportPageReleasesItsMusicAndStopsItsCounter() throws Exception {
        Host.soundDecoder();
        // Built directly rather than through start, because this test shuts the activity down
        // itself partway through.
        ActivityController<ImportActivity> controller = Robolectric.buildActivity(ImportActivity.class, new Intent(app, ImportActivity.class)).setup();
        TextSwitcher days = controller.get().findViewById(R.id.txt_days_switcher);
        Host.idle(15);
        // The player is a private field, read by reflection to check its state.
        Field field = ImportActivity.class.getDeclaredField("bgmPlayer");
        field.setAccessible(true);
        MediaPlayer music = (MediaPlayer) field.get(controller.get());
        assertTrue(music.isPlaying());

        controller.pause().stop().destroy();
        // The shown text is captured after destroy. Moving the dates ten days ahead and running
        // three seconds of the main looper must leave it unchanged, which shows the counter has
        // stopped.
        String shown = both(days);
        BirthdayUtils.getInstance().updateDates(LocalDate.now().plusDays(10) + " 00:00:00");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, both(days));
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    /**
     * The export goes on when the app is hidden (a trim-memory report), and a reconnect while the
     * backup uploads starts the upload again without showing the replaced one as failed.
     */
    @Test
    public void exportGoesOnWhenHiddenAndAcrossAReconnect() throws Exception {
        storeCountdown(app, "Leo at 30", "11/21/1995", "6:40 am", "1995-11-21 06:40:00", null);
        List<Object> connected = new ArrayList<>();
        // Subscribes to ConnectedEvent posts on the process-wide bus; the subscription is disposed
        // in finally so it does not outlive the test.
        Disposable listening = EventBus.getInstance().toObservable().ofType(ConnectedEvent.class).subscribe(connected::add);
        // Storage is blocked before the export starts, so its backup upload is still pending
        // during the hide and the reconnect.
        PipedOutputStream hold = holdStorage();
        ExportFService service = startExport("Leo at 30", "11/21/1995");
        try {
            // Reports the app as hidden while the upload waits.
            service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            // Waits until a ConnectedEvent has been posted before triggering the reconnect.
            assertTrue(Host.idleUntil(() -> !connected.isEmpty(), 300));
            reconnect(service.connectionListener);
            Host.idle(3);
            // The title still reads Exporting, so the upload the reconnect replaced was not shown
            // as failed.
            assertEquals("Exporting", title(service));
        } finally {
            // Closing the pipe ends the blocked read, which lets the pending uploads complete.
            hold.close();
            listening.dispose();
        }
        // The export then finishes normally and saves its link.
        assertTrue(Host.idleUntil(() -> !PrefStore.readPref("key_d_share_link", app).isEmpty(), 300));
        assertEquals("Export completed", title(service));
    }

    /**
     * The import goes on when the app is hidden and its Open action opens the import screen; a
     * reconnect while the backup downloads imports it once; Cancel while it downloads imports nothing.
     */
    @Test
    public void importGoesOnWhenHiddenImportsOnceAcrossAReconnectAndCancelStopsIt() throws Exception {
        storeCountdown(app, "Nora's 40th", "8/14/1985", "11:15 pm", "1985-08-14 23:15:00", null);
        String link = export("Nora's 40th", "8/14/1985");
        openAsBrowser(link);
        ImportFService service = runStarted(ImportFService.class);
        // The app is reported hidden, then the connection is reported again, while the backup
        // downloads.
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        reconnect(service.connectionListener);
        String imported = app.getString(R.string.title_notification_imported);
        assertTrue(Host.idleUntil(() -> imported.equals(title(service)), 300));
        // Ten more rounds show no second import: the title holds, and there are still exactly two
        // birthdays.
        Host.idle(10);
        assertEquals(imported, title(service));
        assertEquals(2, new BirthdayRepository(app).getAllBirthdays().size());
        // Cleared so that the next started activity is the one the Open action starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Notification done = shadowOf(service).getLastForegroundNotification();
        // Action 1 is Open here; replaying it starts ImportActivity.
        service.onStartCommand(shadowOf(done.actions[1].actionIntent).getSavedIntent(), 0, 2);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), opened.getComponent().getClassName());

        String copy = PrefStore.readPref("selected_bcd_id", app);
        // The same key the export used, so the second import targets the same backup.
        String key = "8_14_1985_" + PrefStore.readPref("unique_id", app);
        // Storage is blocked so that the second import is still downloading when Cancel arrives.
        PipedOutputStream hold = holdStorage();
        try {
            // the link as the import screen hands it on once resolved
            ServiceController<ImportFService> again = Robolectric.buildService(ImportFService.class, new Intent(app, ImportFService.class)
                    .putExtra("ARG_URL", "https://party-timer.example/import/" + key)).create().startCommand(0, 1);
            Host.idle(1);
            Notification downloading = shadowOf(again.get()).getLastForegroundNotification();
            // Action 0 of the downloading notification is Cancel; it is replayed, and then the
            // service is destroyed.
            again.get().onStartCommand(shadowOf(downloading.actions[0].actionIntent).getSavedIntent(), 0, 2);
            again.destroy();
        } finally {
            hold.close();
        }
        // With storage released and time given, the cancelled import added nothing: there are
        // still two birthdays, and the selection is unchanged.
        Host.idle(20);
        assertEquals(2, new BirthdayRepository(app).getAllBirthdays().size());
        assertEquals(copy, PrefStore.readPref("selected_bcd_id", app));
    }
}
