/*
 * Robolectric tests that drive CountDownActivity through its share features: a screenshot sent to
 * a social app, a recorded video merged with music and then previewed, and the purchase and ad
 * gates. Each test first stores a countdown through the same DAOs and preference keys the wizard
 * uses. It then opens the screen with openCountdown and clicks through dialogs that it finds by
 * fragment tag. It reads what the screen started from the activity's shadow. The video tests make
 * real media with the ffmpeg command line and call RecordVideoService.mergeMedia directly,
 * catching the path the service posts on the event bus. The database and the selected countdown's
 * exported files are cleared around each test, and every opened controller is destroyed in
 * tearDown.
 */
package com.selvaria.app.ui.countdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.selvaria.app.R;
import com.selvaria.app.services.RecordVideoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.SettingsDao;
import testing.Host;

/**
 * The countdown screen's share jobs: a screenshot to a social app, a recorded video and its preview,
 * and the purchase and ad gates around them. Each countdown is stored as the wizard stores it and
 * the screen is opened as HomeActivity opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownShareTest {

    /**
     * Application used as the context for the DAOs, PrefStore and the package-manager shadows, and
     * for reading strings to compare against toasts and views.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by openCountdown is added here so tearDown can take it through pause,
     * stop and destroy. Tests also reach back into it, as opened.get(0), to replay a lifecycle
     * change on the first screen.
     */
    private final List<ActivityController<CountDownActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // An empty database means the countdown each test stores is the only birthday, so its
        // generated id is the one the screen shows.
        Host.clearDatabase();
        // FileProvider keeps each authority's roots for the JVM's life; this test's files dir is new
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        // Activities are destroyed before the database is cleared, so their lifecycle callbacks
        // still run against the stored rows.
        for (ActivityController<CountDownActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        Host.clearDatabase();
        // The id is whatever storeCountdown or openCountdown wrote last, so the exported files
        // that get deleted belong to the countdown the test used.
        String id = PrefStore.readPref("selected_bcd_id", app);
        FileStorage.getInstance().deleteExportedFiles(id);
    }

    @Test
    public void sharesAScreenshotToWhatsAppWithTheWatermark() throws Exception {
        // An empty music file name stores the countdown with music off and no music path.
        CountDownActivity activity = openCountdown(storeCountdown(""));
        // Without a resolvable target the share reports that the app is missing, as the Pinterest
        // step in the next test shows.
        installApp("com.whatsapp", "image/*");

        // Path to the screenshot share: the call-to-action share button opens main_share_dialog,
        // screenshotShareView opens the social dialog, and the target there triggers capture and
        // send.
        activity.findViewById(R.id.btn_cta_share).performClick();
        click(activity, "main_share_dialog", R.id.screenshotShareView);
        Intent sent = shareFromSocialDialog(activity, R.id.whatsappView);

        // The capturing toast is checked after the send, so it must still be the latest toast; the
        // screen shows it while it takes the picture.
        assertEquals(app.getString(R.string.msg_toast_capturing), ShadowToast.getTextOfLatestToast());
        // No purchase preferences are set, so the watermark must be visible on the captured
        // screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWaterMarkView).getVisibility());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The expected text is the stored title "Mia" followed by a fixed phrase and link, even
        // though storeCountdown wrote key_d_share_link as empty.
        assertEquals("Mia - Create your own Birthday Countdown - https://share.example/app",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertStreamIsScreenshot(sent);

        // back on the screen, the share/design row shows again
        opened.get(0).pause().resume();
        Host.idle(12);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrapper_cta_buttons).getVisibility());
    }

    @Test
    public void sharesTheScreenshotToEachTargetOrSaysTheAppIsMissing() throws Exception {
        CountDownActivity activity = openCountdown(storeCountdown(""));
        installApp("com.instagram.android", "image/*");
        installApp("com.ss.android.ugc.trill", "image/*");
        // a device says so when no installed app takes an intent, and always has its share sheet
        shadowOf(app).checkActivities(true);
        // The system chooser component is registered with an ACTION_CHOOSER filter, so the "more"
        // target can start even though activity checking is on.
        ComponentName shareSheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shareSheet);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shareSheet, choose);
        // getNextStartedActivity on this shadow consumes each intent, so after every share the
        // queue is empty again for the next check.
        ShadowActivity screen = shadowOf(activity);

        shareFromDrawer(activity);
        Intent instagram = shareFromSocialDialog(activity, R.id.instagramView);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertStreamIsScreenshot(instagram);

        shareFromDrawer(activity);
        Intent tiktok = shareFromSocialDialog(activity, R.id.tikTokView);
        assertEquals("com.ss.android.ugc.trill", tiktok.getPackage());
        assertStreamIsScreenshot(tiktok);

        // Pinterest is not installed: the user is told, nothing is sent
        shareFromDrawer(activity);
        click(activity, "frag_social_countdown_dialog", R.id.pinterestView);
        // Capture runs asynchronously, so the test waits for the "unable to find" toast rather
        // than reading it at once.
        assertTrue(Host.idleUntil(() -> app.getString(R.string.msg_unable_to_find_selected_app)
                .equals(ShadowToast.getTextOfLatestToast()), 150));
        // The earlier shares already took their intents off the queue, so null here means the
        // missing app got nothing at all.
        assertNull(screen.getNextStartedActivity());

        installApp("com.pinterest", "image/*");
        shareFromDrawer(activity);
        Intent pinterest = shareFromSocialDialog(activity, R.id.pinterestView);
        assertEquals("com.pinterest", pinterest.getPackage());
        assertStreamIsScreenshot(pinterest);

        shareFromDrawer(activity);
        // "More" sends a package-less ACTION_SEND wrapped in an ACTION_CHOOSER, which lets the
        // user choose any app that accepts images.
        Intent chooser = shareFromSocialDialog(activity, R.id.moreView);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertNull(other.getPackage());
        assertStreamIsScreenshot(other);

        // The Facebook SDK's init provider is registered under the app's authority so the SDK can
        // start before the Facebook target is used.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.selvaria.app.FacebookInitProvider");
        shareFromDrawer(activity);
        Intent facebook = shareFromSocialDialog(activity, R.id.fbView);
        // The Facebook target opens the SDK's own FacebookActivity rather than an intent aimed at
        // a package.
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void recordButtonStartsAndBindsTheRecordingService() throws Exception {
        CountDownActivity activity = openCountdown(storeCountdown(""));
        // The service is built but not started, and its binder is registered for bindService. When
        // the screen binds, it therefore gets this exact instance, which assertSame checks at the
        // end.
        RecordVideoService service = Robolectric.buildService(RecordVideoService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordVideoService.class),
                new ComponentName(app, RecordVideoService.class), service.onBind(null));
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.btn_cta_share).performClick();
        click(activity, "main_share_dialog", R.id.shareVideoView);
        Dialog instructions = waitForRecordInstructions();
        instructions.findViewById(R.id.agree_button).performClick();

        // Recording first asks for the notification permission; the grant is delivered straight to
        // onRequestPermissionsResult with request code 15.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, screen.getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(15, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the screen starts an activity for a result, and its request code must
        // be 1232.
        ShadowActivity.IntentForResult consent = screen.getNextStartedActivityForResult();
        assertEquals(1232, consent.requestCode);

        // A marker extra is added to the result data so the test can find that same Intent again,
        // forwarded inside the service's start intent.
        Intent consentData = new Intent().putExtra("consent", "granted");
        screen.receiveResult(consent.intent, Activity.RESULT_OK, consentData);
        TextView count = activity.findViewById(R.id.lbl_countdown_record);
        Host.idle(11);
        // Once the consent result arrives, the record countdown label counts down; after the idle
        // it must read "3".
        assertEquals("3", count.getText().toString());
        // serviceBound is set once the bind completes, which can take several idle rounds.
        assertTrue(Host.idleUntil(() -> activity.serviceBound, 60));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecordVideoService.class.getName(), started.getComponent().getClassName());
        // The result code and the consent data both travel to the service as the "resultcode" and
        // "data" extras.
        assertEquals(Activity.RESULT_OK, started.getIntExtra("resultcode", 0));
        assertEquals("granted", ((Intent) started.getParcelableExtra("data")).getStringExtra("consent"));
        assertSame(service, activity.recordService);
        // When the count is over, the label is hidden and the watermark is shown for the
        // recording.
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgWaterMarkView).getVisibility());
    }

    @Test
    public void mergedVideoHasTheCountdownsMusicAndItsPreviewPlaysSharesAndStartsOver() throws Exception {
        // With a music file name, storeCountdown stores the path dir/bgm.m4a and turns music on,
        // so the merge uses this file.
        String id = storeCountdown("bgm.m4a");
        File dir = FileStorage.getInstance().getBirthdayDir(id);
        // A three-second AAC sine tone at 22050 Hz is generated so the merged video's audio can be
        // told apart from the bundled track, which the fallback test sees as mp3.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", "-ar", "22050", dir + "/bgm.m4a");
        CountDownActivity activity = openCountdown(id);
        installApp("com.example.player", "video/*");

        // The merge is run directly because screen capture needs a device; see mergeRecordedClip.
        File video = mergeRecordedClip(id, true);

        assertEquals(new File(dir, "video.mp4"), video);
        // After a good merge, the raw recording vid.mp4 is removed and only video.mp4 remains.
        assertFalse(new File(dir, "vid.mp4").exists());
        String tracks = ffmpegInfo(video);
        // The tracks string doubles as the failure message, so a mismatch prints ffmpeg's full
        // description of the streams.
        assertTrue(tracks, tracks.contains("Audio: aac") && tracks.contains("22050 Hz") && tracks.contains("Video: mpeg4"));

        // Posting the recorded-video event makes the screen show the preview dialog, which may
        // take several idle rounds.
        assertTrue(Host.idleUntil(() -> dialog(activity, "view_video_dialog") != null, 30));
        View preview = dialog(activity, "view_video_dialog").requireView();
        assertEquals(app.getString(R.string.title_share_video), ((TextView) preview.findViewById(R.id.title)).getText().toString());

        preview.findViewById(R.id.btnVideoView).performClick();
        Intent play = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The play intent's data URI must resolve to exactly the merged file's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), read(play.getData()));

        preview.findViewById(R.id.btnShareItView).performClick();
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // A shared video carries only the countdown title as its text, unlike the screenshot
        // share.
        assertEquals("Mia", share.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(Files.readAllBytes(video.toPath()), read(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // "Create new" dismisses the preview and shows the record instructions again.
        preview.findViewById(R.id.crate_new_button).performClick();
        waitForRecordInstructions();
        assertNull(dialog(activity, "view_video_dialog"));
    }

    @Test
    public void mergeFallsBackToTheBundledMusicAndKeepsTheSilentClipWhenItFails() throws Exception {
        // No music is stored, so the service gets the bundled track from getMusicPath.
        String id = storeCountdown("");
        File dir = FileStorage.getInstance().getBirthdayDir(id);

        File video = mergeRecordedClip(id, true);
        assertEquals(new File(dir, "video.mp4"), video);
        String tracks = ffmpegInfo(video);
        // An mp3 audio track shows the bundled music was used.
        assertTrue(tracks, tracks.contains("Audio: mp3"));
        // The temporary mp3 copy made for the merge must be deleted afterwards.
        assertFalse(new File(dir, "tmp.mp3").exists());

        // a recording ffmpeg cannot read is kept as it is
        File kept = mergeRecordedClip(id, false);
        assertEquals(new File(dir, "vid.mp4"), kept);
        assertTrue(kept.exists());
    }

    @Test
    public void removeAdsStaysUnpaidAndNoAdEverShows() {
        CountDownActivity activity = openCountdown(storeCountdown(""));
        // the banner goes through the ads stand-in, whose every load finds no ad: it stays empty
        ViewGroup banner = activity.findViewById(R.id.ad_view_container);
        // Without any purchase the container stays visible and holds an AdView, which has no
        // children because no ad was loaded.
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdView adView = (AdView) banner.getChildAt(0);
        assertEquals(0, adView.getChildCount());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        Host.idle(2);
        Dialog removeAds = ShadowDialog.getLatestDialog();
        assertTrue(removeAds.isShowing());
        assertEquals("Pay Now", ((TextView) removeAds.findViewById(R.id.line_1)).getText().toString());
        // The rewarded-ad option is hidden, so paying is the only way offered in the dialog.
        assertEquals(View.GONE, removeAds.findViewById(R.id.btnRewardAd).getVisibility());
        // billing reaches no store here, so there is nothing to buy
        removeAds.findViewById(R.id.btnBigButtonToPay).performClick();
        Host.idle(2);

        // Because no product details are available, the pay button shows the no-internet or
        // no-product toast and closes the dialog without a purchase.
        assertEquals(app.getString(R.string.no_internet_no_sku), ShadowToast.getTextOfLatestToast());
        assertFalse(removeAds.isShowing());
        assertFalse(DesignService.getInstance().isAdRemoved(app));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // No store or payment screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchasePreferencesHideTheBannerAndTheWatermark() throws Exception {
        String id = storeCountdown("");
        // as the purchase code writes them for a premium upgrade
        PrefStore.writePref("ad_removal_purchase", "true", app);
        PrefStore.writePref("premium_purchase", "true", app);
        CountDownActivity activity = openCountdown(id);
        ViewGroup banner = activity.findViewById(R.id.ad_view_container);
        // With ads removed, the container is hidden and no AdView is added to it.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        installApp("com.whatsapp", "image/*");
        shareFromDrawer(activity);
        assertStreamIsScreenshot(shareFromSocialDialog(activity, R.id.whatsappView));
        // The premium preference hides the watermark from the captured screenshot.
        assertEquals(View.GONE, activity.findViewById(R.id.imgWaterMarkView).getVisibility());
    }

    @Test
    public void anAdFreeTimeKeepsTheBannerOffUntilItHasPassed() {
        String id = storeCountdown("");
        // as the rewarded ad's handler stores it
        PrefStore.writePref("temp_ad_removal_start_time", String.valueOf(System.currentTimeMillis()), app);
        ViewGroup banner = openCountdown(id).findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // 24 × 60 × 60 × 1000 + 60000 = 86,460,000 ms, one day and one minute ago. The test
        // expects this to be past the window, so the banner and an AdView come back.
        long dayAndMinuteAgo = System.currentTimeMillis() - (24L * 60 * 60 * 1000 + 60000);
        PrefStore.writePref("temp_ad_removal_start_time", String.valueOf(dayAndMinuteAgo), app);
        banner = openCountdown(id).findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /**
     * Stores a countdown 40 days ahead as the wizard stores it: step 1 (BirthdayStep1Fragment) the
     * birthday and page1, step 2 (EditStepTwoFragment.saveEntry) the settings and page2. A music
     * file name is stored as step 2 stores a picked song: its copy in the birthday's folder.
     */
    private String storeCountdown(String musicFile) {
        // The date is set 40 days ahead so it stays in the future whatever day the tests run.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_YEAR, 40);
        String designId = DesignService.getInstance().getDeviceKey(app);
        // Calendar months count from zero, so one is added: month index 2 is written as "3". The
        // date is stored as M/D/YYYY without padding.
        String dob = (when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.DAY_OF_MONTH) + "/" + when.get(Calendar.YEAR);
        // The time of day is fixed at 14:05:00 to match the "2:05 pm" text passed to addBirthday.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(when.getTime()) + " 14:05:00";
        long bcdId = new BirthdayRepository(app).addBirthday(designId, "Mia", "null", "", dob, "2:05 pm",
                app.getString(R.string.default_place_name), app.getString(R.string.default_address), "0.0", "0.0", dateTime);
        String id = String.valueOf(bcdId);
        // The countdown is selected and the share link cleared, just as the first wizard step
        // does.
        PrefStore.writePref("selected_bcd_id", id, app);
        PrefStore.writePref("key_d_share_link", "", app);
        new PageDao(app).savePage(designId, id, "page1", "1");
        // A picked song is stored as a copy in the birthday folder, so its path is that folder
        // plus the file name. With no song, the path stays empty.
        String musicPath = musicFile.isEmpty() ? "" : FileStorage.getInstance().getBirthdayDir(id) + "/" + musicFile;
        // The music flag is "1" only when a file name is given; the time zone is stored as
        // "+0000".
        new SettingsDao(app).saveSettings(id, designId, "", "", "", "", "1", "1", musicFile.isEmpty() ? "0" : "1",
                musicPath, musicFile, "", "", "", "+0000", designId);
        new PageDao(app).savePage(designId, id, "page2", "1");
        return id;
    }

    /** Opens the countdown as HomeActivity.onCountdownSelected does, and waits until it shows. */
    private CountDownActivity openCountdown(String id) {
        // The intent carries no countdown id, so the selection is written to preferences before
        // the screen is built.
        PrefStore.writePref("selected_bcd_id", id, app);
        Intent intent = new Intent(app, CountDownActivity.class).putExtra("ARG_ACTIVITY_SOURCE", "Home");
        ActivityController<CountDownActivity> controller = Robolectric.buildActivity(CountDownActivity.class, intent).setup();
        opened.add(controller);
        CountDownActivity activity = controller.get();
        // The share button appears only after the layout has loaded asynchronously, so the test
        // waits up to 60 rounds for it.
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.btn_cta_share) != null, 60));
        Host.idle(12);
        return activity;
    }

    /** Makes an app resolvable for a share, as an installed app is. */
    private void installApp(String packageName, String type) throws Exception {
        // The component name is made up from the package name; only the package and the filters
        // matter for resolving the intent.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Both SEND and VIEW filters are added, so one package can take shares and can also open
        // the video preview's play intent.
        for (String action : new String[]{Intent.ACTION_SEND, Intent.ACTION_VIEW}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(type);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    private static DialogFragment dialog(CountDownActivity activity, String tag) {
        // Returns null while no fragment with that tag is attached.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks a view of a dialog once the screen shows it (events reach it through the bus). */
    private static void click(CountDownActivity activity, String dialogTag, int viewId) {
        // The tag is also the assertion message, so a timeout names the dialog that never showed.
        assertTrue(dialogTag, Host.idleUntil(() -> dialog(activity, dialogTag) != null, 30));
        dialog(activity, dialogTag).requireView().findViewById(viewId).performClick();
    }

    /** The drawer's "share countdown", then the screenshot choice. */
    private static void shareFromDrawer(CountDownActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share_countdown, 0);
        click(activity, "main_share_dialog", R.id.screenshotShareView);
    }

    /** Picks a target in the social dialog and returns what the screen sent once it took the screenshot. */
    private static Intent shareFromSocialDialog(CountDownActivity activity, int targetId) {
        click(activity, "frag_social_countdown_dialog", targetId);
        return nextStarted(activity);
    }

    /** The next screen the activity starts, once it has started one. */
    private static Intent nextStarted(CountDownActivity activity) {
        // peekNextStartedActivity leaves the intent in the queue while waiting;
        // getNextStartedActivity then takes it off.
        assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 150));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The record instructions dialog, once the screen shows it. */
    private Dialog waitForRecordInstructions() {
        String instructions = app.getString(R.string.msg_record_instructions);
        // Other dialogs may be the latest one, so the instructions dialog is recognised by its
        // content text. It must also be showing.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && instructions.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()), 30));
        return ShadowDialog.getLatestDialog();
    }

    private void assertStreamIsScreenshot(Intent sent) throws IOException {
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's own FileProvider authority, which equals its package
        // name.
        assertEquals(app.getPackageName(), stream.getAuthority());
        // The screenshot file in the temp directory must match, byte for byte, what the URI
        // serves.
        File screenshot = new File(FileStorage.getInstance().getTempDir(), "screenshot.jpg");
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), read(stream));
    }

    private byte[] read(Uri uri) throws IOException {
        // The content resolver goes through the registered provider, so this reads what a
        // receiving app would read.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /**
     * Screen capture needs a device: a one-second clip made by ffmpeg (or, when not playable, three
     * bytes) stands for the recording at the path the service records to; then the service's merge
     * step runs with what its mergeAudio hands it once the recorder has stopped: the countdown's
     * music path and a fresh output path. Returns the path the service posts.
     */
    private File mergeRecordedClip(String id, boolean playable) throws Exception {
        // Both the recording and the merged output live in the birthday's folder, which is where
        // the service records to.
        File dir = FileStorage.getInstance().getBirthdayDir(id);
        String clip = dir + "/vid.mp4";
        if (playable) {
            // A one-second 64x64 test pattern at 10 frames per second, encoded as mpeg4, stands
            // for a real screen recording.
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=1", "-c:v", "mpeg4", clip);
        } else {
            Files.write(new File(clip).toPath(), new byte[]{1, 2, 3});
        }
        // The music path is resolved the same way the service resolves it: the stored path, or the
        // bundled track when none is stored.
        String music = DesignService.getInstance().getMusicPath(new SettingsDao(app).getSettings(id).getMusicFilePath(), id);
        // A video.mp4 left by an earlier call is deleted so it cannot be mistaken for this merge's
        // output.
        new File(dir, "video.mp4").delete();
        List<String> posted = new ArrayList<>();
        // The listener subscribes before the merge. The size check right after mergeMedia returns
        // expects exactly one event, posted during the call itself.
        io.reactivex.disposables.Disposable listening = events.EventBus.getInstance().toObservable()
                .ofType(com.selvaria.app.reactive.models.VideoRecordedEvent.class)
                .subscribe(event -> posted.add(event.getVideoPath()));
        Robolectric.buildService(RecordVideoService.class).get().mergeMedia(clip, music, dir + "/video.mp4");
        // Disposing stops later events from being added to a list that is no longer read.
        listening.dispose();
        assertEquals(1, posted.size());
        return new File(posted.get(0));
    }

    private static void ffmpeg(String... args) throws Exception {
        // -nostdin keeps ffmpeg from waiting on input, -v error keeps only errors, and -y
        // overwrites an existing output file.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(List.of(args));
        // stderr is merged into stdout, and the output is read to the end before waitFor, so a
        // full pipe cannot block the process. The output becomes the failure message when the exit
        // code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /** ffmpeg's description of a file's streams. */
    private static String ffmpegInfo(File file) throws Exception {
        // With no output file, ffmpeg prints the input's stream description and then exits with an
        // error, so the exit code is ignored.
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-hide_banner", "-i", file.getPath())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }
}
