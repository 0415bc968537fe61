/*
 * Robolectric tests of DesignCountDownActivity. Each test stores a countdown through the same DAOs
 * the wizard uses, then opens the design screen with the intent the countdown screen's drawer
 * sends. The built helper waits until the counter has ticked and the title is selected. Helpers
 * then tap footer items, pick list entries, move seek bars and answer dialogs. The assertions read
 * views, shadows, or the DAOs after a save. Themes come from FirebaseDatabase, picked files come
 * from the PickedFiles provider, and RxJava io work runs in place for each test. storeCountdown,
 * inDays, addThemesToTheDatabase, themeNames and themeItem are public static so other tests can
 * use them.
 */
package com.selvaria.app.ui.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selvaria.app.R;
import com.selvaria.app.models.CounterStyle;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.ui.AppGalleryActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.database.ThemeDao;
import app.style.ThemeStyler;
import app.ui.ThemePickerPopup;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import testing.Host;

/**
 * The design screen, opened as the countdown screen's drawer opens it, on a countdown stored with
 * the values the wizard's two steps write.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignCountDownActivityTest {

    /**
     * Application context used for the DAOs, resources and the permission and popup shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller is kept for tearDown, including the gallery started by one test. One test
     * also reads the controller to see the recreated screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Each test sets this to its stored countdown's id; storeTheme parses it, so it must be set
     * before storeTheme is called.
     */
    private String id;

    @Before
    public void setUp() {
        Host.clearDatabase();
        // the styling lives in statics, as after a fresh start of the app
        ThemeStyler.getInstance().resetDefaults();
        // Screens subscribe to the bus with subscribeOn(io) and start their load at once; a busy
        // host can run the load before the subscription and lose its result. Io work runs in
        // place here, so the subscription is made first, as the screens' comments expect.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // A test may have destroyed a screen already, by destroying it directly or by applying
            // a theme, so only screens still alive are destroyed here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        Host.clearDatabase();
        // Setting the handler back to null returns Schedulers.io to normal for the tests that
        // follow.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    // ---- one test per job ----

    @Test
    public void opensTheSelectedCountdownWithItsBackgroundAndTicks() throws IOException {
        Calendar when = inDays(5);
        // With a background, the screen waits for the stored 40 × 30 JPEG before it is built.
        id = storeCountdown("Anna & Ben", when, true);

        DesignCountDownActivity screen = openDesign();

        assertEquals("Anna & Ben", text(screen, R.id.txtTitleNames));
        assertEquals(longDate(when), text(screen, R.id.txtTitleDateView));
        assertEquals("Time left", text(screen, R.id.txt_msg));
        // The stored bitmap is 40 wide and 30 high, so the shown aspect is 30 / 40 = 0.75.
        assertEquals(30f / 40f, shownAspect(screen.findViewById(R.id.imgBgAnimView)), 0.01f);
        // inDays(5) is five days and twelve hours ahead, so the days switcher shows "05" with a
        // leading zero.
        assertEquals("05", digits(screen, R.id.txt_days_switcher));
        String seconds = digits(screen, R.id.txt_second_switcher);
        // The second digit must change within the wait, which shows the counter is ticking and not
        // a fixed picture.
        assertTrue(Host.idleUntil(() -> !digits(screen, R.id.txt_second_switcher).equals(seconds), 300));
    }

    @Test
    public void editsTitleMessageAndThenDateAndTime() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();

        // the title is selected on opening: one tap opens its editor
        screen.findViewById(R.id.txtTitleNames).performClick();
        typeAndSave(screen, "title_text_picker_dialog", R.id.input_birthday_title, "Clara");
        assertEquals("Clara", text(screen, R.id.txtTitleNames));

        // The message is not selected at first, so the first tap selects it and the second opens
        // its editor.
        tapTwice(screen, R.id.txt_msg);
        typeAndSave(screen, "post_text_picker_dialog", R.id.txtInputView, "Soon!");
        assertEquals("Soon!", text(screen, R.id.txt_msg));

        Calendar when = inDays(20);
        when.add(Calendar.HOUR_OF_DAY, -6); // a time of day other than the stored one
        tapTwice(screen, R.id.txtTitleDateView);
        // Tapping the date opens a date picker; confirming it opens a time picker right after.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(2);
        assertEquals(longDate(when), text(screen, R.id.txtTitleDateView));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the counter follows: 20 days and (a few seconds under) 6 hours
        assertTrue(Host.idleUntil(() -> digits(screen, R.id.txt_days_switcher).equals("20")
                && digits(screen, R.id.txt_hours_switcher).equals("05"), 300));
    }

    @Test
    public void footerStylesTheSelectedTitleOnly() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();
        TextView title = screen.findViewById(R.id.txtTitleNames);
        TextView date = screen.findViewById(R.id.txtTitleDateView);
        int dateColor = date.getCurrentTextColor();
        float dateSize = date.getTextSize();

        // Font list entry 1 sets the title's typeface file to Mali.ttf, while the date keeps
        // Code.ttf.
        pick(screen, R.id.wrapper_menu_item_font, R.id.list_font, 1);
        assertEquals("Mali.ttf", font(title));
        assertEquals("Code.ttf", font(date));

        pick(screen, R.id.wrapper_menu_item_text_color, R.id.list_text_color, 7);
        assertEquals(0xFFE53D39, title.getCurrentTextColor());
        slide(screen, R.id.textColorOpacitySeekBar, 50);
        // The text opacity bar works in percent: 50 gives alpha 0x80 (128 of 255) on the chosen
        // colour.
        assertEquals(0x80E53D39, title.getCurrentTextColor());

        pick(screen, R.id.wrapper_menu_item_text_bg_color, R.id.list_text_bg_color, 10);
        assertEquals(0xFF2C91DE, background(title));
        slide(screen, R.id.textBgColorOpacitySeekBar, 30);
        // 30 percent is 0.3 × 255 = 76.5, rounded to 77 (0x4D), and is applied to the text
        // background colour.
        assertEquals(0x4D2C91DE, background(title));

        menu(screen, R.id.wrapper_menu_item_text_size);
        slide(screen, R.id.textSizeSeekBar, 40);
        // The size bar value is taken in sp, so 40 is compared with sp(40) at this host's density.
        assertEquals(sp(40), title.getTextSize(), 0.01f);

        // Styling only changes the selected element: the date's colour, size and transparent
        // background stay as they were.
        assertEquals(dateColor, date.getCurrentTextColor());
        assertEquals(dateSize, date.getTextSize(), 0.01f);
        assertEquals(0x00000000, background(date));
    }

    @Test
    public void footerShapesFadesAndSizesTheSticker() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();
        View sticker = screen.findViewById(R.id.wrapper_main_sticker_view);

        // Tapping the sticker selects it, and the footer then offers the background styles.
        sticker.performClick();
        pick(screen, R.id.wrapper_menu_item_shape, R.id.list_shape, 3);
        assertEquals(R.drawable.bg_shape_heart_7, shadowOf(sticker.getBackground()).getCreatedFromResId());
        slide(screen, R.id.bgColorOpacitySeekBar, 128);
        // Unlike the text opacity bar, this one sets the drawable alpha directly: progress 128
        // gives alpha 128.
        assertEquals(128, sticker.getBackground().getAlpha());

        menu(screen, R.id.wrapper_menu_item_bg_size);
        slide(screen, R.id.bgSizeSeekBar, 200);
        // The size bar value is taken in dp; the width is dp(200) rounded to whole pixels.
        assertEquals(Math.round(dp(200)), sticker.getLayoutParams().width);
    }

    @Test
    public void footerFramesThePhotoAndBlursTheBackgroundOnAPhotoLayout() throws IOException {
        id = storeCountdown("Anna", inDays(5), true);
        // layoutEleven is a layout that has the person photo and its frame.
        storeTheme("layoutEleven");
        DesignCountDownActivity screen = openDesign();
        View frame = screen.findViewById(R.id.view_frame);

        // Tapping the photo selects it, so the frame and size footer items apply to it.
        screen.findViewById(R.id.img_pic_first_person).performClick();
        pick(screen, R.id.wrapper_menu_item_frame, R.id.list_frame, 2);
        assertEquals(R.drawable.bg_frame_white_balloon, shadowOf(frame.getBackground()).getCreatedFromResId());
        menu(screen, R.id.wrapper_menu_item_bg_size);
        slide(screen, R.id.bgSizeSeekBar, 150);
        // On the photo, the size bar sets the photo view's width and not the frame's.
        assertEquals(Math.round(dp(150)), screen.findViewById(R.id.img_pic_first_person).getLayoutParams().width);

        // blur leaves the pixels as they are in this host: the radius is what is saved
        screen.findViewById(R.id.activity_edit_counter).performClick();
        menu(screen, R.id.wrapper_menu_item_blur);
        slide(screen, R.id.bgBlurSeekBar, 12);
        save(screen);
        // The blur radius is stored on the counter style, and the settings' blur flag is turned
        // on.
        assertEquals("12", new CounterRepository(app).getCounterStyle(id).getCounterBlur());
        assertEquals("1", new SettingsDao(app).getSettings(id).getBgImageBlurEffect());
    }

    @Test
    public void backgroundFromThePhoneAndFromTheStockGallery() throws Exception {
        id = storeCountdown("Anna", inDays(5), false);
        // The permission is granted beforehand, so the picker opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DesignCountDownActivity screen = openDesign();
        ImageView background = screen.findViewById(R.id.imgBgAnimView);
        // A countdown stored without a background shows no picture at first.
        assertNull(background.getDrawable());

        // Option 0 of the background choice dialog opens the phone's picker; option 1 opens the
        // stock gallery.
        browseBackground(screen, 0);
        pickFile(screen, picked("photo.png", "/firebase-seed/storage/themes/theme_1.png"));
        // the phone's picture reads as 100 x 100 in this host
        assertTrue(Host.idleUntil(() -> shownAspect(background) == 1f, 300));

        browseBackground(screen, 1);
        Intent toGallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppGalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        Host.online();
        ActivityController<AppGalleryActivity> gallery = Robolectric.buildActivity(AppGalleryActivity.class, toGallery).setup();
        opened.add(gallery);
        RecyclerView stock = gallery.get().findViewById(R.id.listView);
        assertTrue(Host.idleUntil(() -> stock.getChildCount() > 0, 300));
        // Choosing "set as background" opens a download dialog. Its continue button finishes the
        // gallery and hands the picture back.
        stock.getChildAt(0).findViewById(R.id.btnSetAsBg).performClick();
        assertTrue(Host.idleUntil(() -> downloaded(gallery.get()) != null && downloaded(gallery.get()).isShown(), 300));
        downloaded(gallery.get()).performClick();
        assertTrue(Host.idleUntil(() -> gallery.get().isFinishing(), 300));
        // the stock picture (360 x 640) shows
        assertTrue(Host.idleUntil(() -> Math.abs(shownAspect(background) - 640f / 360f) < 0.01f, 300));
    }

    @Test
    public void personPhotoThroughTheCropAndMusicPickMuteUnmute() throws Exception {
        id = storeCountdown("Anna", inDays(5), false);
        storeTheme("layoutEleven");
        // Both photo and audio permissions are granted, so neither picker asks first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO);
        Host.soundDecoder();
        DesignCountDownActivity screen = openDesign();
        ImageView photo = screen.findViewById(R.id.img_pic_first_person);
        File folder = FileStorage.getInstance().getBirthdayDir(id);

        // The first tap selects the photo and the second opens the picker.
        tapTwice(screen, R.id.img_pic_first_person);
        pickFile(screen, picked("me.png", "/firebase-seed/storage/themes/theme_2.png"));
        // The picked photo is sent to the crop screen for a result before it is shown.
        assertTrue(Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 300));
        Intent toCrop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), toCrop.getComponent().getClassName());
        // The crop screen is really built, and whatever result it sets is handed back as the
        // screen's activity result.
        ActivityController<UCropActivity> crop = Robolectric.buildActivity(UCropActivity.class, toCrop).setup();
        shadowOf(screen).receiveResult(toCrop, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        assertTrue(Host.idleUntil(() -> photo.getDrawable() != null, 300));
        // The cropped picture is saved in the birthday's folder as dp_fp.jpg.
        assertTrue(new File(folder, "dp_fp.jpg").exists());

        // The first button opens the music footer item; the inner button starts the audio picker.
        screen.findViewById(R.id.btn_browse_bgm).performClick();
        screen.findViewById(R.id.btn_browse_bgm_inner).performClick();
        Intent toAudio = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A null resource makes the picked song 2048 zero bytes; the test only checks that it is
        // copied and loaded.
        shadowOf(screen).receiveResult(toAudio, Activity.RESULT_OK, new Intent().setData(picked("song.mp3", null)));
        // The screen copies the song to bgm_temp.mp3 in the birthday's folder and plays that copy,
        // not the picker's URI.
        DataSource copy = DataSource.toDataSource(app, Uri.parse(new File(folder, "bgm_temp.mp3").getPath()));
        assertTrue(Host.idleUntil(() -> copy.equals(shadowOf(player(screen)).getDataSource()), 300));
        assertTrue(player(screen).isPlaying());
        MediaPlayer first = player(screen);

        ImageButton mute = screen.findViewById(R.id.btn_mute_audio);
        // Muting stops playback and switches the button to the music-off icon.
        mute.performClick();
        assertFalse(player(screen).isPlaying());
        assertEquals(R.drawable.ic_baseline_music_off_white, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // Unmuting plays the same copy again with a new player; the first player must already be
        // released.
        mute.performClick();
        assertTrue(player(screen).isPlaying());
        assertEquals(copy, shadowOf(player(screen)).getDataSource());
        assertEquals(R.drawable.ic_baseline_music_note_white, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // the muted player is let go, and the last one with the screen
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer last = player(screen);
        // Destroying the screen must release the last player as well.
        opened.get(0).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void savesTheDesignWhichAReopenedScreenShows() throws IOException {
        id = storeCountdown("Anna", inDays(5), true);
        DesignCountDownActivity screen = openDesign();
        screen.findViewById(R.id.txtTitleNames).performClick();
        typeAndSave(screen, "title_text_picker_dialog", R.id.input_birthday_title, "Clara");
        pick(screen, R.id.wrapper_menu_item_font, R.id.list_font, 1);
        pick(screen, R.id.wrapper_menu_item_text_color, R.id.list_text_color, 7);
        menu(screen, R.id.wrapper_menu_item_text_size);
        slide(screen, R.id.textSizeSeekBar, 40);
        // The mute button is also part of the saved design: its state becomes music play flag "0".
        screen.findViewById(R.id.btn_mute_audio).performClick();

        // Saving writes everything and finishes the screen; the rows are checked afterwards.
        save(screen);

        assertEquals("Clara", new BirthdayRepository(app).getBirthday(id).getBirthdayTitle());
        assertEquals("0", new SettingsDao(app).getSettings(id).getMusicPlayFlag());
        assertTrue(new PageDao(app).isPageDone(id, "page2"));
        CounterStyle style = new CounterRepository(app).getCounterStyle(id);
        assertEquals("Mali", style.getCounterFontName());
        assertEquals("40", style.getCounterNameTextSize());
        // The title element is found among the dynamic UI rows by its meta tag. It stores the font
        // name, the colour as #RRGGBB, and the size in sp.
        UiElement title = DesignService.getInstance().getElement(new DynamicUiDao(app).getItemsByBirthdayId(id), UiElement.META_TITLE_TAG);
        assertEquals("Mali", title.getFont());
        assertEquals("#E53D39", title.getFgColor());
        assertEquals(40, title.getTextSize());

        ThemeStyler.getInstance().resetDefaults(); // as after a restart of the app
        DesignCountDownActivity reopened = openDesign();
        TextView shown = reopened.findViewById(R.id.txtTitleNames);
        // A reopened screen must rebuild the title's text, font, colour and size from the stored
        // rows alone.
        assertEquals("Clara", shown.getText().toString());
        assertEquals("Mali.ttf", font(shown));
        assertEquals(0xFFE53D39, shown.getCurrentTextColor());
        assertEquals(sp(40), shown.getTextSize(), 0.01f);

        save(reopened);
        // Saving again updates the same countdown instead of adding a second birthday.
        assertEquals(1, new BirthdayRepository(app).getAllBirthdays().size());
    }

    @Test
    public void themePopupListsPublishedThemesByPositionAndAppliesAFreeOne() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        // This adds an unpublished Draft at position 0 and a paid Gold at position 4 to the three
        // free themes.
        addThemesToTheDatabase();
        Host.online();
        DesignCountDownActivity screen = openDesign();
        ActivityController<?> controller = opened.get(0);

        screen.findViewById(R.id.btn_browse_theme).performClick();
        RecyclerView list = popupList();
        // Published themes are listed in order of position, and the unpublished Draft is left out.
        assertEquals(Arrays.asList("Classic", "Meadow", "Sunset", "Gold"), themeNames(list));
        // opening the popup saved the design first; a user's look at the list lets that finish
        assertTrue(Host.idleUntil(() -> !new DynamicUiDao(app).getItemsByBirthdayId(id).isEmpty(), 300));

        // Item 1 is Meadow, with theme id 2.
        themeItem(list, 1).findViewById(R.id.btnSetAsTheme).performClick();
        // Applying a free theme recreates the activity, so the controller returns a new instance.
        assertTrue(Host.idleUntil(() -> controller.get() != screen, 300));
        DesignCountDownActivity themed = built((DesignCountDownActivity) controller.get());
        // The theme row now holds Meadow's id and its layout.
        assertEquals(2, new ThemeDao(app).getTheme(id).getId());
        assertEquals("layoutTwo", new ThemeDao(app).getTheme(id).getLayoutId());
        // Meadow's layout has no sticker, and its message is drawn in white.
        assertEquals(View.GONE, themed.findViewById(R.id.wrapper_main_sticker_view).getVisibility());
        assertEquals(0xFFFFFFFF, ((TextView) themed.findViewById(R.id.txt_msg)).getCurrentTextColor());
    }

    // ---- the rules and error paths those jobs rest on ----

    @Test
    public void aBlankTitleIsRefusedAndTheDialogStays() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();

        screen.findViewById(R.id.txtTitleNames).performClick();
        // Three spaces count as an empty title.
        DialogFragment dialog = typeAndSave(screen, "title_text_picker_dialog", R.id.input_birthday_title, "   ");

        // The dialog stays attached, shows the required-field error, and leaves the shown title
        // unchanged.
        assertTrue(dialog.isAdded());
        assertEquals(screen.getString(R.string.msg_wrng_required),
                ((EditText) dialog.requireView().findViewById(R.id.input_birthday_title)).getError().toString());
        assertEquals("Anna", text(screen, R.id.txtTitleNames));
    }

    @Test
    public void footerOpensOnlyTheStylesOfTheSelectedElement() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();

        // the title is selected: text styles only
        menu(screen, R.id.wrapper_menu_item_shape);
        menu(screen, R.id.wrapper_menu_item_blur);
        menu(screen, R.id.wrapper_menu_item_bg_size);
        assertFalse(screen.findViewById(R.id.wrapper_list_shape).isShown());
        assertFalse(screen.findViewById(R.id.wrapper_bg_blur).isShown());
        assertFalse(screen.findViewById(R.id.wrapper_bg_size).isShown());
        menu(screen, R.id.wrapper_menu_item_font);
        assertTrue(screen.findViewById(R.id.wrapper_list_font).isShown());

        // Once the sticker is selected, the text items stop working and the shape item opens its
        // panel.
        screen.findViewById(R.id.wrapper_main_sticker_view).performClick();
        menu(screen, R.id.wrapper_menu_item_text_color);
        assertFalse(screen.findViewById(R.id.wrapper_list_text_color).isShown());
        menu(screen, R.id.wrapper_menu_item_shape);
        assertTrue(screen.findViewById(R.id.wrapper_list_shape).isShown());

        // Tapping the counter area selects the background, which offers blur but not fonts.
        screen.findViewById(R.id.activity_edit_counter).performClick();
        menu(screen, R.id.wrapper_menu_item_font);
        assertFalse(screen.findViewById(R.id.wrapper_list_font).isShown());
        menu(screen, R.id.wrapper_menu_item_blur);
        assertTrue(screen.findViewById(R.id.wrapper_bg_blur).isShown());
    }

    @Test
    public void refusedPhotoAndMusicPermissionsOpenNoPickerAndSaySo() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity screen = openDesign();

        // READ_MEDIA_IMAGES is not granted here, so choosing the phone first asks for the
        // permission.
        browseBackground(screen, 0);
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.permissions_not_granted), snackbar(screen));
        // The test waits for the first snackbar to disappear, so the next check sees a new one.
        assertTrue(Host.idleUntil(() -> snackbar(screen) == null, 300));
        screen.findViewById(R.id.btn_browse_bgm_inner).performClick();
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.permissions_not_granted), snackbar(screen));
        // startedActions empties the queue of activities started for a result, so no picker opened
        // while permission was refused.
        assertFalse(startedActions(screen).contains(Intent.ACTION_GET_CONTENT));

        browseBackground(screen, 0);
        // Once the permission is granted, the same choice opens the ACTION_GET_CONTENT picker.
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(startedActions(screen).contains(Intent.ACTION_GET_CONTENT));
    }

    @Test
    public void backAsksFirstOnlyAfterAChangeAndDiscardKeepsTheStoredValues() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        DesignCountDownActivity untouched = openDesign();
        // With no changes, back finishes the screen at once.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        DesignCountDownActivity screen = openDesign();
        screen.findViewById(R.id.txtTitleNames).performClick();
        typeAndSave(screen, "title_text_picker_dialog", R.id.input_birthday_title, "Zed");
        // After a change, back shows a confirmation dialog and the screen stays open.
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(screen.isFinishing());

        // Cancel throws the change away: the screen finishes, the stored title is still "Anna",
        // and no dynamic UI rows are written.
        ask.findViewById(R.id.cancel_button).performClick();
        Host.idle(5);
        assertTrue(screen.isFinishing());
        assertEquals("Anna", new BirthdayRepository(app).getBirthday(id).getBirthdayTitle());
        assertTrue(new DynamicUiDao(app).getItemsByBirthdayId(id).isEmpty());
    }

    @Test
    public void themePopupOfflineShowsNoInternetAndRefusesAPaidThemeWhileUnpaid() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        addThemesToTheDatabase();
        DesignCountDownActivity screen = openDesign();

        // Host.online is not called, so the popup shows the no-internet view.
        screen.findViewById(R.id.btn_browse_theme).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(popup.findViewById(R.id.view_no_internet).isShown());

        Host.online();
        // Retry reloads the list once the host is online.
        popup.findViewById(R.id.btn_view_retry).performClick();
        RecyclerView list = popupList();
        assertFalse(popup.findViewById(R.id.view_no_internet).isShown());
        // Item 3 is the paid Gold theme; without a purchase it shows an error toast.
        themeItem(list, 3).findViewById(R.id.btnSetAsTheme).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 300));
        assertEquals(screen.getString(R.string.error_activating_theme), ShadowToast.getTextOfLatestToast());
        // The stored theme id stays 0 and the screen is not recreated.
        assertEquals(0, new ThemeDao(app).getTheme(id).getId());
        assertFalse(screen.isDestroyed());
    }

    @Test
    public void themePopupClosedByBackNoLongerFollowsTheThemes() throws IOException {
        id = storeCountdown("Anna", inDays(5), false);
        addThemesToTheDatabase();
        Host.online();
        DesignCountDownActivity screen = openDesign();
        screen.findViewById(R.id.btn_browse_theme).performClick();
        RecyclerView list = popupList();

        // back and a touch outside close the window itself
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // A fifth published theme, added after the popup closed, must not reach the closed list,
        // which stays at four.
        FirebaseDatabase.getInstance().getReference("themes_master").child("theme_8").setValue(Map.of("id", 8,
                "themeName", "Late", "position", 5, "published", true, "thumbUrl", "themes/theme_1.png"));
        Host.idle(5);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    // ---- the app's own steps, and what a user sees ----

    /** Now plus that many days and twelve hours, to the minute: far from a day's edge. */
    public static Calendar inDays(int days) {
        Calendar when = Calendar.getInstance();
        // inDays(5) adds 5 × 24 + 12 = 132 hours. The seconds and milliseconds are zeroed because
        // the stored date and time only go to the minute.
        when.add(Calendar.HOUR_OF_DAY, days * 24 + 12);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        return when;
    }

    /**
     * Stores a countdown as the wizard does and returns its id: step 1
     * (BirthdayStep1Fragment.saveBirthday) writes the birthday, selects it and marks page1; step 2
     * (EditStepTwoFragment.saveEntry) writes the settings, with a picked background copied to
     * bg.jpg and music on, and marks page2.
     */
    public static String storeCountdown(String title, Calendar when, boolean withBackground) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String key = DesignService.getInstance().getDeviceKey(app);
        // Calendar.HOUR is 0 at both noon and midnight, so it is shown as 12. For example, 14:07
        // gives "2:07 pm" and 00:30 gives "12:30 am".
        int hour12 = when.get(Calendar.HOUR) == 0 ? 12 : when.get(Calendar.HOUR);
        String time = String.format(Locale.US, "%d:%02d %s", hour12, when.get(Calendar.MINUTE),
                when.get(Calendar.AM_PM) == Calendar.PM ? "pm" : "am");
        String dob = (when.get(Calendar.MONTH) + 1) + "/" + when.get(Calendar.DAY_OF_MONTH) + "/" + when.get(Calendar.YEAR);
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US).format(when.getTime());
        // The current selection is read here, before it is replaced by the new id two lines below.
        long birthday = new BirthdayRepository(app).addBirthday(key, title, "null", PrefStore.readPref("selected_bcd_id", app),
                dob, time, app.getString(R.string.default_place_name), app.getString(R.string.default_address), "0.0", "0.0", dateTime);
        String id = String.valueOf(birthday);
        PrefStore.writePref("selected_bcd_id", id, app);
        PrefStore.writePref("key_d_share_link", "", app);
        new PageDao(app).savePage(key, id, "page1", "1");

        String background = "";
        if (withBackground) {
            // The background is a 40 × 30 JPEG, which gives the 0.75 aspect the first test checks.
            File file = new File(FileStorage.getInstance().getBirthdayDir(id), "bg.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            background = file.getAbsolutePath();
        }
        // The "Z" pattern gives the zone offset at that moment, such as "+0100", which is stored
        // with the settings.
        String zone = new SimpleDateFormat("Z", Locale.US).format(when.getTime());
        // The background path is the absolute path of bg.jpg, or empty when there is none. Music
        // is turned on with no file.
        new SettingsDao(app).saveSettings(id, key, background, "", "", "", "1", "1", "1", "", "", "", "", "", zone, key);
        new PageDao(app).savePage(key, id, "page2", "1");
        return id;
    }

    /**
     * Stores a theme row as applying a theme does (ThemeDao.insertTheme), with the values of the
     * stand-in's first theme and the given layout.
     */
    private void storeTheme(String layoutId) {
        // The birthday id comes from the id field, so storeCountdown must run first. The theme id
        // is 11, and only the layout changes from call to call.
        new ThemeDao(app).insertTheme(11, Integer.parseInt(id), 0, "", "true", "", "", "#FFFFFF", 10, 20, "true", "", "FF",
                "FF", "Code", "Code", "FF", "Code", "#FFFFFF", 10, "horizontal", "", "#FFFFFF", 20, "true", layoutId,
                "Countdown", 1, "#FFFFFF", 32, "false", 11, "#FFFFFF", "FF", "Time left", 16, "", "true", 12, "false", "FF",
                "center", "", "#1565C0", "Code", "", "Portrait", "#FFFFFF", "themes/theme_1.png", "&", "true", "Code", 10,
                "#FFFFFF", "Happy Birthday", "#66000000");
    }

    /**
     * Adds to the Realtime Database stand-in's seeded themes (Classic 1, Meadow 2, Sunset 3, all
     * free) an unpublished one placed first and a paid one placed last.
     */
    public static void addThemesToTheDatabase() {
        DatabaseReference themes = FirebaseDatabase.getInstance().getReference("themes_master");
        // position 0 would put Draft first, but published false must keep it out of the list.
        themes.child("theme_9").setValue(Map.of("id", 9, "themeName", "Draft", "position", 0, "published", false,
                "thumbUrl", "themes/theme_1.png"));
        // paid true and position 4 make Gold the last item, one that cannot be applied without a
        // purchase.
        themes.child("theme_7").setValue(Map.of("id", 7, "themeName", "Gold", "position", 4, "paid", true,
                "layoutId", "layoutOne", "thumbUrl", "themes/theme_3.png"));
        // the popup is one per process and keeps the database it first met: a fresh one, as on a fresh start
        ReflectionHelpers.setStaticField(ThemePickerPopup.class, "instance", null);
    }

    /** Opens the design screen with the intent of CountDownActivity.openDesignTool (drawer, nav_design). */
    private DesignCountDownActivity openDesign() {
        // The extras are the ones the countdown screen's drawer sends: a nav_next class name and
        // the source "Countdown".
        Intent intent = new Intent(app, DesignCountDownActivity.class)
                .putExtra("nav_next", "com.selvaria.app.ui.countdown.CounterActivity")
                .putExtra("ARG_ACTIVITY_SOURCE", "Countdown");
        ActivityController<DesignCountDownActivity> controller = Robolectric.buildActivity(DesignCountDownActivity.class, intent).setup();
        opened.add(controller);
        return built(controller.get());
    }

    /** Waits until the screen is built (after its background loaded) and has made its first selection. */
    private DesignCountDownActivity built(DesignCountDownActivity screen) {
        // The days switcher has text only after the background has loaded and the counter has
        // started.
        assertTrue(Host.idleUntil(() -> !digits(screen, R.id.txt_days_switcher).isEmpty(), 300));
        // the title is selected 100 ms later, which greys out the footer items a title has not
        int grey = app.getColor(R.color.disabled_color_design_footer_menu);
        assertTrue(Host.idleUntil(() -> ((TextView) screen.findViewById(R.id.label_menu_pick_shape)).getCurrentTextColor() == grey, 300));
        return screen;
    }

    private static void tapTwice(DesignCountDownActivity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        screen.findViewById(viewId).performClick();
        Host.idle(1);
    }

    private static DialogFragment typeAndSave(DesignCountDownActivity screen, String tag, int inputId, String text) {
        Host.idle(1);
        // A short idle first lets the fragment transaction attach the dialog before it is looked
        // up by tag.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.requireView().findViewById(inputId)).setText(text);
        dialog.requireView().findViewById(R.id.btnSaveView).performClick();
        Host.idle(2);
        // The dialog is returned even if it stayed open, so the blank-title test can check its
        // error.
        return dialog;
    }

    private static void menu(DesignCountDownActivity screen, int itemId) {
        screen.findViewById(itemId).performClick();
        Host.idle(1);
    }

    /** Opens a footer item and taps an entry of the list it shows. */
    private static void pick(DesignCountDownActivity screen, int itemId, int listId, int position) {
        menu(screen, itemId);
        AdapterView<?> list = screen.findViewById(listId);
        assertTrue(list.isShown());
        // The item click passes no view, and the position is also used as the id.
        list.performItemClick(null, position, position);
        Host.idle(2);
    }

    private static void slide(DesignCountDownActivity screen, int seekBarId, int progress) {
        SeekBar seekBar = screen.findViewById(seekBarId);
        assertTrue(seekBar.isShown());
        // The test checks that the bar is showing first, so moving a hidden bar fails here instead
        // of silently doing nothing.
        seekBar.setProgress(progress);
        Host.idle(2);
    }

    private static void save(DesignCountDownActivity screen) {
        screen.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous; isFinishing shows it has finished.
        assertTrue(Host.idleUntil(screen::isFinishing, 300));
    }

    private static void browseBackground(DesignCountDownActivity screen, int choice) {
        screen.findViewById(R.id.btn_browse_bg).performClick();
        screen.findViewById(R.id.btn_browse_bg_inner).performClick();
        // The background choice is a list AlertDialog; the item at choice is clicked.
        AlertDialog from = (AlertDialog) ShadowDialog.getLatestDialog();
        from.getListView().performItemClick(null, choice, choice);
        Host.idle(2);
    }

    private static void pickFile(DesignCountDownActivity screen, Uri uri) {
        // This takes the next activity started for a result off the queue, and it must be the
        // content picker.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, toPicker.getAction());
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(uri));
        Host.idle(2);
    }

    /** Hands back the answer to the permission the screen asked for last, as the system does. */
    private static void answerPermission(DesignCountDownActivity screen, int answer) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The answer is delivered with the request code and permissions the screen itself used.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
        Host.idle(3);
    }

    /** The actions of the screens started for a result since the last look (the permission asks too). */
    private static List<String> startedActions(DesignCountDownActivity screen) {
        List<String> actions = new ArrayList<>();
        // The loop takes every queued intent until none is left, so each call sees only what was
        // started since the last call.
        for (ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult(); started != null;
                started = shadowOf(screen).getNextStartedActivityForResult()) {
            actions.add(started.intent.getAction());
        }
        return actions;
    }

    private static View downloaded(AppGalleryActivity gallery) {
        DialogFragment dialog = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("download_background_image");
        // Null until the download dialog and its view exist, so callers can wait on it.
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.btnContinueItView);
    }

    private static RecyclerView popupList() {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = popup.findViewById(R.id.listView);
        // The popup's list fills asynchronously; the test waits until at least one item is laid
        // out.
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 300));
        return list;
    }

    /** The names a user reads scrolling through a theme list. */
    public static List<String> themeNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Every position is scrolled into view, so items outside the screen are bound too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) themeItem(list, i).findViewById(R.id.txtNameView)).getText().toString());
        }
        return names;
    }

    /** A theme list's item at that position, scrolled into view. */
    public static View themeItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle(1);
        // Scrolling alone lays nothing out; after the idle the view holder at that position
        // exists.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(DesignCountDownActivity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    private static String longDate(Calendar when) {
        return new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault()).format(when.getTime());
    }

    /** A digit switcher's shown value. */
    private static String digits(DesignCountDownActivity screen, int switcherId) {
        TextSwitcher switcher = screen.findViewById(switcherId);
        // A switcher still being set up has fewer than two children and reads as "", which built
        // waits past.
        if (switcher == null || switcher.getChildCount() < 2) {
            return "";
        }
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    /** Height over width of the picture an image view shows (past a cross-fade); 0 for none. */
    private static float shownAspect(ImageView view) {
        Drawable shown = view.getDrawable();
        // Layer 1 of a cross-fade is the incoming picture, so the new image is measured and not
        // the old one.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        if (!(shown instanceof BitmapDrawable)) {
            return 0f;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // For example, the 360 × 640 stock picture gives 640 / 360 ≈ 1.78.
        return bitmap.getHeight() / (float) bitmap.getWidth();
    }

    private static String font(TextView view) {
        // Robolectric's typeface shadow keeps the name it was created from, such as "Mali.ttf".
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    /** The colour a text's rounded background is drawn with (the last one set on that drawable). */
    private static int background(TextView view) {
        // The colour is read from the drawable's shadow, which gives alpha and colour together,
        // such as 0x4D2C91DE.
        return shadowOf((GradientDrawable) view.getBackground()).getLastSetColor();
    }

    private static String snackbar(DesignCountDownActivity screen) {
        // Null when no snackbar is shown in the window.
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The screen's music player (no other way reaches it). */
    private static MediaPlayer player(DesignCountDownActivity screen) {
        // The player is read from the private field "mediaPlayer", so renaming that field breaks
        // this helper.
        return ReflectionHelpers.getField(screen, "mediaPlayer");
    }

    private float sp(int size) {
        // This converts with the host's display metrics, just as the screen does when it sets
        // sizes in sp.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.getResources().getDisplayMetrics());
    }

    private float dp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, app.getResources().getDisplayMetrics());
    }

    /** A file the phone's picker hands back, as a content URI with a name and a size. */
    private Uri picked(String name, String resource) throws IOException {
        // Files are written under cache/picked, which the PickedFiles provider serves.
        File dir = new File(app.getCacheDir(), "picked");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // With no resource, the file is 2048 zero bytes; otherwise it is a copy of a test
            // resource.
            if (resource == null) {
                out.write(new byte[2048]);
            } else {
                try (InputStream in = getClass().getResourceAsStream(resource)) {
                    in.transferTo(out);
                }
            }
        }
        // The provider is set up on every call; the returned URI ends with the file name, which
        // the provider resolves.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        return Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + name);
    }

    /** Stands for the picker app's provider: serves the cache's "picked" folder. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Authority under which the picked-file URIs are served; picked builds every URI with it.
         */
        static final String AUTHORITY = "com.selvaria.app.test.picked";

        private File file(Uri uri) {
            // The last path segment is the file name inside cache/picked.
            return new File(new File(getContext().getCacheDir(), "picked"), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the projection asks for, the cursor has one row with the display name and
            // size, which is what the screen reads for a picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Files are opened read-only, which is enough for the screen to copy them.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The type is chosen by name alone: a name ending in ".mp3" is audio/mpeg, and
            // anything else is image/png.
            return uri.getLastPathSegment().endsWith(".mp3") ? "audio/mpeg" : "image/png";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: insert returns null, and delete and update report no
            // rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
