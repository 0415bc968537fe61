/*
 * Drives the stock gallery end to end: a countdown is stored through ExportImportTest, and the
 * gallery is reached from wizard step two, from the design screen, or by a direct intent carrying
 * nav_next. Items, thumbnails and downloads come from a seed that addPaidItem can extend. Every
 * screen is opened through start(), which records its controller so tearDown can end them all
 * before the database is cleared. Connectivity is switched with Host.online() and the connectivity
 * shadow. Results are read back from grid rows, the download dialog fragment, the saved background
 * file and the path stored in the countdown's settings.
 */
package com.selvaria.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvaria.app.R;
import com.selvaria.app.models.CatalogItem;
import com.selvaria.app.services.ExportImportTest;
import com.selvaria.app.ui.countdown.DesignCountDownActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.adapters.GalleryAdapter;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.database.SettingsDao;
import testing.Host;

/**
 * The stock gallery: browsing it from the wizard, previewing an item, setting one as the background
 * from the design screen, the paid lock and the offline state.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGalleryActivityTest {

    /**
     * Expected pixel colours at (5, 5): ROSE is checked in the downloaded file of the first item
     * and BLUE_SKY in the full-screen preview of the second.
     */
    private static final int ROSE = 0xFFD81B60;
    private static final int BLUE_SKY = 0xFF42A5F5;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Records each controller start() builds, in order; tests that open two or three screens need
     * every one destroyed in tearDown.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        Host.clearDatabase();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
        Host.clearDatabase();
    }

    /**
     * Returns the new countdown's id, which background() uses to locate the downloaded file.
     */
    private String storeMia() {
        return ExportImportTest.storeCountdown(app, "Mia turns 7", "3/7/2019", "2:05 pm", "2019-03-07 14:05:00", null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller.get();
    }

    /** The gallery as the wizard's step 2 opens it. */
    private AppGalleryActivity openFromWizard() {
        return start(AppGalleryActivity.class, new Intent(app, AppGalleryActivity.class).putExtra("nav_next", "EditActivity"));
    }

    /** Picks "stock images" in the "Browse Photo From" chooser that the screen shows. */
    private static void chooseStockImages() {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the chooser's second entry; the idle lets the click's started intent be
        // recorded before the test reads it.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Host.idle(2);
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.listView);
    }

    private static View item(Activity gallery, int position, int id) {
        // getChildAt counts laid-out rows only, so positions index rows on screen; every test has
        // at most three items.
        return grid(gallery).getChildAt(position).findViewById(id);
    }

    private static boolean shows(Activity gallery, int items) {
        // The count must match exactly, so a partly filled grid does not satisfy the idleUntil
        // polls; the null check keeps a poll from throwing when the grid is absent.
        return grid(gallery) != null && grid(gallery).getChildCount() == items;
    }

    private static DialogFragment downloadDialog(FragmentActivity activity) {
        // The tag must match the one the screen uses to show the dialog; null means no dialog was
        // shown, which the paid and locked cases assert.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download_background_image");
    }

    private File background(String id) {
        // A finished download is expected as bg.jpg in the countdown's directory; the design test
        // compares this path to the one saved in settings.
        return new File(FileStorage.getInstance().getBirthdayDir(id), "bg.jpg");
    }

    private static Drawable shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // When an image fades in through a TransitionDrawable, layer 1 holds the incoming image,
        // so the helper unwraps it to reach the bitmap.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    /** Adds a paid background to the Realtime Database stand-in's seed. */
    private void addPaidItem() throws Exception {
        JsonObject root;
        // Reads the bundled seed from the test classpath so the paid item is added on top of the
        // existing entries.
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/firebase-seed/database.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        root.getAsJsonObject("inapp_gallery").add("item_4", JsonParser.parseString("{\"id\": 4, \"name\": \"Gold\", "
                + "\"thumbUrl\": \"gallery/thumbs/bg_2.png\", \"imgUrl\": \"gallery/bg_2.png\", \"position\": 4, \"paid\": true, \"type\": \"bg\"}"));
        // The merged seed is written to the files directory, after which the gallery lists three
        // items and the third is the paid one.
        Files.write(new File(app.getFilesDir(), "firebase-database.json").toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void browseFromWizardStepTwoListsTheStockBackgroundsWithThumbnails() {
        storeMia();
        Host.online();
        // Page index 1 opens the wizard on step two, where the background input lives.
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("ARG_SELECTED_PAGE", 1));
        // The input appears only after the page is laid out, so the test polls until it is shown
        // before clicking it.
        assertTrue(Host.idleUntil(() -> edit.findViewById(R.id.input_bg) != null && edit.findViewById(R.id.input_bg).isShown(), 50));
        edit.findViewById(R.id.input_bg).performClick();
        Host.idle(2);
        chooseStockImages();

        // The gallery is started with the exact intent the wizard sent, so any extras the wizard
        // set reach it.
        AppGalleryActivity gallery = start(AppGalleryActivity.class, shadowOf(edit).getNextStartedActivity());
        assertTrue(Host.idleUntil(() -> shows(gallery, 2), 100));
        assertEquals(View.GONE, gallery.findViewById(R.id.tabs).getVisibility());
        assertEquals("Rose", ((TextView) item(gallery, 0, R.id.txtNameView)).getText().toString());
        assertEquals("Blue sky", ((TextView) item(gallery, 1, R.id.txtNameView)).getText().toString());
        assertEquals(app.getString(R.string.btn_set_as_background), ((TextView) item(gallery, 0, R.id.btnSetAsBg)).getText().toString());
        // Thumbnails load asynchronously, so the test polls until both rows hold a drawable.
        assertTrue(Host.idleUntil(() -> ((ImageView) item(gallery, 0, R.id.imgView)).getDrawable() != null
                && ((ImageView) item(gallery, 1, R.id.imgView)).getDrawable() != null, 100));
        assertEquals(View.GONE, item(gallery, 0, R.id.imgPremiumBadgeView).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_view_retry).getVisibility());
    }

    @Test
    public void tappingAnItemPreviewsThatImageFullScreen() {
        storeMia();
        Host.online();
        AppGalleryActivity gallery = openFromWizard();
        assertTrue(Host.idleUntil(() -> shows(gallery, 2), 100));
        // Tapping the image, not the set-as-background button, opens the full-screen preview.
        item(gallery, 1, R.id.imgView).performClick();
        Host.idle(2);

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(ViewBGInFullScreenActivity.class.getName(), opened.getComponent().getClassName());
        ViewBGInFullScreenActivity preview = start(ViewBGInFullScreenActivity.class, opened);
        ImageView image = preview.findViewById(R.id.imgView);
        assertTrue(Host.idleUntil(() -> shown(image) instanceof BitmapDrawable, 100));
        // Reading pixel (5, 5) of the unwrapped bitmap confirms the preview shows the second item
        // and not the first.
        assertEquals(BLUE_SKY, ((BitmapDrawable) shown(image)).getBitmap().getPixel(5, 5));
        assertEquals(View.GONE, preview.findViewById(R.id.imgPremiumBadgeView).getVisibility());
    }

    @Test
    public void setAsBackgroundFromTheDesignScreenDownloadsItAndTheDesignShowsIt() {
        String id = ExportImportTest.storeCountdown(app, "Leo at 30", "11/21/1995", "6:40 am", "1995-11-21 06:40:00", null);
        Host.online();
        DesignCountDownActivity design = start(DesignCountDownActivity.class, new Intent(app, DesignCountDownActivity.class)
                .putExtra("nav_next", "com.selvaria.app.ui.countdown.CounterActivity"));
        // The browse button gets its listener only after the screen loads, so clicking earlier
        // would do nothing.
        assertTrue(Host.idleUntil(() -> design.findViewById(R.id.btn_browse_bg).hasOnClickListeners(), 100));
        ImageView designBackground = design.findViewById(R.id.imgBgAnimView);
        assertNull(designBackground.getDrawable());
        design.findViewById(R.id.btn_browse_bg).performClick();
        Host.idle(2);
        // Both the outer and the inner browse buttons must be clicked before the source chooser
        // appears.
        design.findViewById(R.id.btn_browse_bg_inner).performClick();
        Host.idle(2);
        chooseStockImages();

        AppGalleryActivity gallery = start(AppGalleryActivity.class, shadowOf(design).getNextStartedActivity());
        assertTrue(Host.idleUntil(() -> shows(gallery, 2), 100));
        item(gallery, 0, R.id.btnSetAsBg).performClick();
        Host.idle(2);
        DialogFragment download = downloadDialog(gallery);
        View continueButton = download.getView().findViewById(R.id.btnContinueItView);
        // The continue button is shown once the download finishes, so waiting for it also waits
        // for the file to be written.
        assertTrue(Host.idleUntil(continueButton::isShown, 100));
        assertEquals(app.getString(R.string.title_download_bg_completed),
                ((TextView) download.getView().findViewById(R.id.txtTitleView)).getText().toString());
        assertEquals(background(id).getPath(), new SettingsDao(app).getSettings(id).getBgImagePath());
        assertEquals(ROSE, BitmapFactory.decodeFile(background(id).getPath()).getPixel(5, 5));

        continueButton.performClick();
        // Continue finishes the gallery, after which the design screen receives the result and
        // draws the new background.
        assertTrue(Host.idleUntil(gallery::isFinishing, 20));
        assertTrue(Host.idleUntil(() -> designBackground.getDrawable() != null, 100));
    }

    @Test
    public void aPaidItemStaysLockedUntilPaid() throws Exception {
        String id = storeMia();
        addPaidItem();
        Host.online();
        AppGalleryActivity gallery = openFromWizard();
        assertTrue(Host.idleUntil(() -> shows(gallery, 3), 100));
        assertEquals("Gold", ((TextView) item(gallery, 2, R.id.txtNameView)).getText().toString());
        assertEquals(View.VISIBLE, item(gallery, 2, R.id.imgPremiumBadgeView).getVisibility());
        item(gallery, 2, R.id.btnSetAsBg).performClick();
        Host.idle(5);
        // A locked item's set-as-background click opens no download dialog in the grid, and the
        // same holds in the preview below.
        assertNull(downloadDialog(gallery));

        item(gallery, 2, R.id.imgView).performClick();
        Host.idle(2);
        ViewBGInFullScreenActivity preview = start(ViewBGInFullScreenActivity.class, shadowOf(gallery).getNextStartedActivity());
        Host.idle(5);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgPremiumBadgeView).getVisibility());
        preview.findViewById(R.id.btnSetAsBg).performClick();
        Host.idle(5);
        assertNull(downloadDialog(preview));
        // Neither locked attempt wrote a file.
        assertFalse(background(id).exists());

        // what the purchase code writes once the premium purchase is made
        PrefStore.writePref("premium_purchase", "true", app);
        // A new gallery is opened so the premium flag is read on creation; the existing screens
        // are left as they were.
        AppGalleryActivity paid = openFromWizard();
        assertTrue(Host.idleUntil(() -> shows(paid, 3), 100));
        item(paid, 2, R.id.btnSetAsBg).performClick();
        Host.idle(2);
        assertNotNull(downloadDialog(paid));
        assertTrue(Host.idleUntil(() -> background(id).exists(), 100));
    }

    @Test
    public void aRowBoundAgainBeforeItsThumbnailArrivesKeepsTheImageOfTheRowItShows() {
        storeMia();
        Host.online();
        AppGalleryActivity gallery = openFromWizard();
        assertTrue(Host.idleUntil(() -> shows(gallery, 2), 100));
        ArrayList<CatalogItem> items = new ArrayList<>();
        items.add(new Gson().fromJson("{\"name\": \"Rose\", \"thumbUrl\": \"gallery/thumbs/bg_1.png\"}", CatalogItem.class));
        items.add(new Gson().fromJson("{\"name\": \"Blue sky\", \"thumbUrl\": \"gallery/thumbs/bg_2.png\"}", CatalogItem.class));
        // The adapter is built directly so one holder can be bound to different positions by hand.
        GalleryAdapter adapter = new GalleryAdapter(items, gallery, null, "bg", false);
        GalleryAdapter.GalleryViewHolder holder = adapter.onCreateViewHolder(grid(gallery), 0);
        // Measuring and laying out the row gives the image view a size; the image loader waits for
        // a size before it starts a load.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 300, 300);
        ImageView image = holder.itemView.findViewById(R.id.imgView);

        adapter.onBindViewHolder(holder, 0);
        assertTrue(Host.idleUntil(() -> shown(image) instanceof BitmapDrawable, 100));
        // Binding to position 1 and back to 0 before item 1's thumbnail arrives checks that the
        // late image does not overwrite the row.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        Host.idle(20);
        // the last image asked for this view (the cropped thumbnail itself is drawn blank here)
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request's model field is read by reflection because the cropped thumbnail draws
        // blank, so its pixels cannot tell the images apart.
        assertTrue(ReflectionHelpers.getField(request, "model").toString().endsWith("gallery/thumbs/bg_1.png"));
    }

    @Test
    public void offlineTheGalleryOffersRetryAndTheDownloadWaitsForAConnection() {
        String id = storeMia();
        AppGalleryActivity gallery = openFromWizard();
        Host.idle(5);
        View retry = gallery.findViewById(R.id.btn_view_retry);
        assertTrue(retry.isShown());
        assertTrue(gallery.findViewById(R.id.msg_view_no_internet).isShown());
        // Offline, the grid has no rows and only the retry button and the no-internet message are
        // shown.
        assertEquals(0, grid(gallery).getChildCount());

        Host.online();
        retry.performClick();
        assertTrue(Host.idleUntil(() -> shows(gallery, 2), 100));
        assertFalse(retry.isShown());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty network capabilities leave an active network that reports no connection, so the
        // download dialog shows its offline title.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        item(gallery, 0, R.id.btnSetAsBg).performClick();
        Host.idle(5);
        assertEquals(app.getString(R.string.title_you_are_not_connected_to_internet),
                ((TextView) downloadDialog(gallery).getView().findViewById(R.id.txtTitleView)).getText().toString());
        assertFalse(background(id).exists());

        Host.online();
        // After connectivity returns, the dialog's refresh button restarts the download, and the
        // file then appears.
        downloadDialog(gallery).getView().findViewById(R.id.btnRefreshView).performClick();
        assertTrue(Host.idleUntil(() -> background(id).exists(), 100));
    }
}
