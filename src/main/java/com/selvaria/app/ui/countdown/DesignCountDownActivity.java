/*
 * Runs a screen where the user restyles a birthday countdown: a live days, hours, minutes and
 * seconds display with a title, a date and a message over a background image, plus optional person
 * photo, frame, sticker and looping music. Setup is staged: onCreate asks the presenter to load
 * the design, a CountdownUiHolder event from the shared EventBus applies the theme, a delayed
 * background load follows, and the first Glide callback builds the countdown views once. After
 * that, taps select an element (tracked in selectedView and the static ThemeStyler.metaTag), and a
 * second tap opens its editor. Footer and dialog edits arrive back as bus events that restyle the
 * views, re-run layout after a short timer and set the changed flag. That flag makes back
 * navigation ask whether to save.
 */
package com.selvaria.app.ui.countdown;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import base.BaseActivity;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.ActivityResultEvent;
import com.selvaria.app.reactive.models.BlurChange;
import com.selvaria.app.reactive.models.BirthdayEntry;
import com.selvaria.app.reactive.models.DesignClosedEvent;
import com.selvaria.app.reactive.models.CountdownEditedEvent;
import com.selvaria.app.reactive.models.CountdownUiHolder;
import com.selvaria.app.reactive.models.DateHolder;
import com.selvaria.app.reactive.models.FontChoice;
import com.selvaria.app.reactive.models.FrameChoice;
import com.selvaria.app.reactive.models.ImageSizeEvent;
import com.selvaria.app.reactive.models.LayoutChange;
import com.selvaria.app.reactive.models.MusicSavedEvent;
import com.selvaria.app.reactive.models.NavigationState;
import com.selvaria.app.reactive.models.PageHolder;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.PermissionResultEvent;
import com.selvaria.app.reactive.models.ProgressDoneEvent;
import com.selvaria.app.reactive.models.ThemesClosedEvent;
import com.selvaria.app.reactive.models.StickerAlphaEvent;
import com.selvaria.app.reactive.models.ShapeChoice;
import com.selvaria.app.reactive.models.TargetPage;
import com.selvaria.app.reactive.models.TextAlphaEvent;
import com.selvaria.app.reactive.models.TextBgAlphaEvent;
import com.selvaria.app.reactive.models.TextBgColor;
import com.selvaria.app.reactive.models.TextColor;
import com.selvaria.app.reactive.models.TextPickedEvent;
import com.selvaria.app.reactive.models.TextSize;
import com.selvaria.app.reactive.models.ThemeChangedEvent;
import com.selvaria.app.reactive.models.TimeValue;
import com.selvaria.app.ui.AppGalleryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.skydoves.balloon.Balloon;
import com.yalantis.ucrop.UCrop;

import events.EventBus;

import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.request.target.Target;

import app.birthday.ui.DateTimePickerHelper;
import app.birthday.ui.TextPickerDialog;
import app.birthday.ui.TitlePickerDialog;

import app.style.ThemeStyler;

import tasks.SyncTask;

import app.ui.ThemeConfig;
import app.ui.ThemePickerPopup;

import app.backup.BirthdayUtils;
import app.backup.BlurTransformation;
import app.backup.DesignService;
import app.backup.DisplayUtils;
import app.backup.FileStorage;
import app.backup.FrameSettings;
import app.backup.FrameSettingsFactory;
import app.backup.TooltipFactory;
import app.database.SettingsDao;
import io.reactivex.Observable;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DesignCountDownActivity extends BaseActivity implements View.OnClickListener, RequestListener<Drawable> {

    /**
     * Permission request codes (the 212x values) and picker request codes (the 927x values) are
     * kept apart so onEvent and handlePermissionResult can tell a permission answer from a picker
     * result. toPermissionCode and toRequestCodeImage map option 1 (background) and option 2
     * (person photo) onto them.
     */
    private static final int REQUEST_FILE_STORAGE_LOCATION = 3;
    private static final int REQUEST_PERMISSION_STORAGE_BG = 2121;
    private static final int REQUEST_PERMISSION_STORAGE_DP = 2128;
    private static final int REQUEST_PERMISSION_STORAGE_STICKER = 2129;
    private static final int REQUEST_PERMISSION_STORAGE_NEW_SHAPE = 2130;
    private static final int REQUEST_PERMISSION_STORAGE_BGM = 2124;
    private static final int REQUEST_CODE_IMAGE_BG = 9272;
    private static final int REQUEST_CODE_IMAGE_DP = 9273;

    /**
     * Intent extra key read in onCreate. Its trimmed value decides where finishDesignEdit sends
     * the user after a successful save.
     */
    private static final String ARG_ACTIVITY_SOURCE = "ARG_ACTIVITY_SOURCE";
    /**
     * Checked alongside isAlive() in the setup paths, so setup and showViews return early once
     * get() yields null.
     */
    WeakReference<DesignCountDownActivity> activityRef;
    private RelativeLayout rootLayout;
    private View counterItemsView, stickerView, textsWrapperView;
    private MaterialTextView titleText, messageText, dateText, countdownLabelText;
    private ImageView firstPersonImageView, frameImageView, editIconView, backgroundView, footerShapeView;
    private ImageButton muteAudioButton, disableAnimationButton;
    private View bgmOptionsView, bgOptionsView, selectedView, selectionIndicatorView;
    private TextSwitcher daysSwitcher, hoursSwitcher, minutesSwitcher, secondsSwitcher;
    private MediaPlayer mediaPlayer = null;


    private ThemeConfig currentCountDown = null;
    private CountdownPresenter presenter;

    private Handler handler;

    private View editBackgroundView;
    private View themeButton;

    private Handler tickHandler;


    private Balloon balloon;
    /**
     * Set by nearly every edit handler and cleared only in finishDesignEdit. While it is true,
     * onBackPressed shows the save dialog instead of finishing.
     */
    private Boolean changed = false;

    private DesignFooterMenu footerMenu;
    /**
     * The last value each digit switcher showed. The tick loop compares against these, so a
     * switcher animates only when its own segment changes. navNext holds the nav_next intent
     * extra.
     */
    private String daysText = "", hoursText = "", minutesText = "", secondsText = "", navNext = "";
    /**
     * countLabels holds the four unit labels. colonLabels starts with the three colon views and
     * also gets every digit TextView made by the switcher factories, so colour, size and font
     * passes over it restyle the digits too.
     */
    private final ArrayList<TextView> countLabels = new ArrayList<>();
    private final ArrayList<TextView> colonLabels = new ArrayList<>();
    /**
     * Becomes true at the end of setupCountDownViews. It makes showCountdownIfReady one-shot and
     * lets onResume restart music only after setup has run.
     */
    private boolean initialized = false;
    private String sourceActivity = "";
    /**
     * Remembers which picker (background or person photo) launched the gallery, because the
     * launcher callback receives only an ActivityResult and no request code.
     */
    private int pendingRequestCode = 0;
    /**
     * Registered at field initialisation because result launchers must be registered before the
     * activity is started. Its results go to onPickedImage.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPickedImage);

    /**
     * Handles MusicSavedEvent. A new track path has been stored, so the old player must give way.
     */
    private void playAndResetMusic() {
        // Stopping first matters: playMusic returns at once while a player is playing, so without
        // the stop the new path would be ignored. A stopped player is released and recreated with
        // the presenter's current path.
        if (mediaPlayer != null) mediaPlayer.stop();
        playMusic(presenter.getBgmPath());
        changed = true;
    }

    /**
     * Runs when a NavigationState event reports success with navigation. The flag is cleared
     * before onBackPressed is called, otherwise onBackPressed would see unsaved changes and show
     * the save dialog again.
     */
    private void finishDesignEdit() {
        if (!isAlive()) return;
        changed = false;
        // For an EditActivity source it opens CountDownActivity and posts CountdownEditedEvent.
        // For a Themes source it posts ThemesClosedEvent and goes back. Any other or empty source
        // just goes back.
        if (sourceActivity != null && sourceActivity.trim().equalsIgnoreCase("EditActivity")) {
            Intent intent = new Intent(App.getAppContext(), CountDownActivity.class);
            openActivity(intent, false, "Design");
            EventBus.getInstance().post(new CountdownEditedEvent(true));
        } else if (sourceActivity != null && sourceActivity.trim().equalsIgnoreCase("Themes")) {
            EventBus.getInstance().post(new ThemesClosedEvent("Themes"));
            onBackPressed();
        } else {
            onBackPressed();
        }
        // Any exception from showing the toast is swallowed, so a failed toast cannot interrupt
        // the navigation that has already started.
        try { Toast.makeText(getApplicationContext(), R.string.msg_design_changed, Toast.LENGTH_SHORT).show(); } catch (Exception e) {}
    }

    /**
     * Reapplies background colour and alpha to title, countdown label, digit wrapper, date and
     * message from the static ThemeStyler values. TextBgColor and TextBgAlphaEvent events call it
     * after changing those values.
     */
    private void applyTextBackgrounds() {
        if (!isAlive()) return;
        ThemeStyler styler = ThemeStyler.getInstance();
        styler.applyGradientBg(titleText, ThemeStyler.nameTextBgColor, ThemeStyler.nameTextBgAlpha);
        styler.applyGradientBg(countdownLabelText, ThemeStyler.themeTextBgColor, ThemeStyler.digitLabelBgAlpha);
        styler.applyDigitBg(textsWrapperView);
        styler.applyDateBg(dateText);
        styler.applyPostContentBg(messageText);
    }

    /**
     * Called with the text from a TextPickedEvent. It stores the text as the bottom message and
     * shows it, which also schedules a layout pass.
     */
    private void onTextChanged(String text) {
        changed = true;
        presenter.setBottomText(text);
        updateMessage(text);
    }

    /**
     * Counterpart of applyTextBackgrounds for foreground colours. colonLabels here includes the
     * digit views created by the switcher factories.
     */
    private void applyTextColors() {
        if (!isAlive()) return;
        ThemeStyler styler = ThemeStyler.getInstance();
        styler.applyTextColor(titleText, ThemeStyler.nameTextColor, ThemeStyler.textAlpha);
        styler.applyTextColor(countdownLabelText, ThemeStyler.themeTextColor, ThemeStyler.digitLabelAlpha);
        styler.applyDigitColors(colonLabels);
        styler.applyDigitLabelColors(countLabels);
        styler.applyDateTextColor(dateText);
        styler.applyPostContentTextColor(messageText);
    }

    /**
     * Reached from both Glide callbacks. Backgrounds reload many times (blur, pan toggle, new
     * picture), so the initialized check keeps the view lookups, listeners and the tick loop from
     * being set up twice.
     */
    private void showCountdownIfReady(ThemeConfig countDownItem) {
        if (!isAlive() || activityRef.get() == null || initialized) return;
        setupCountDownViews(countDownItem);
        showViews();
    }

    /**
     * optionIndex 1 means background and 2 means person photo. Without the permission it asks for
     * it under the matching permission code, and the grant later resumes through
     * handlePermissionResult. With the permission it opens the image picker directly.
     */
    private void requestImagePermission(int requestCode) {
        if (isAlive()) {
            boolean proceed = true;
            // From Android 13 (TIRAMISU) image reading is checked with READ_MEDIA_IMAGES. Older
            // versions check WRITE_EXTERNAL_STORAGE.
            String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)?Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                askPermissions(toPermissionCode(requestCode), new String[]{permission});
                proceed = false;
            }
            if (proceed) pickImage(toRequestCodeImage(requestCode));
        }
    }

    /**
     * The assignment inside the call both marks the design changed and passes true as showPicker,
     * so choosing a date always moves on to the time picker.
     */
    private void onDateChanged(String dateTime) {
        updateDate(dateTime, changed = true);
    }

    /**
     * Leftover files are cleared before a new pick. The request code is stored before launch
     * because onPickedImage reads it to choose the size limit and the temporary file name.
     */
    private void pickImage(int requestCode) {
        if (!isAlive()) return;
        FileStorage.getInstance().deleteMiscFiles(App.getAppContext());
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pendingRequestCode = requestCode;
        pickImageLauncher.launch(intent);
    }

    /**
     * Opens the in-app stock image gallery on its first tab, with nav_next set to Design. It is
     * reached through the TargetPage("Design") event that onBrowseChoice posts.
     */
    private void openGallery() {
        if (isAlive()) {
            Intent selectionIntent = new Intent(getApplicationContext(), AppGalleryActivity.class);
            selectionIntent.putExtra("nav_next", "Design");
            selectionIntent.putExtra("tab_to_open", 0);
            openActivity(selectionIntent, true, "Design");
        }
    }

    /**
     * Accept saves with keepConfining true. Cancel dismisses and calls super.onBackPressed, which
     * skips this class's changed check and leaves without saving.
     */
    private void showSaveConfirmation() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DesignCountDownActivity.this);
        View customLayout = getLayoutInflater().inflate(R.layout.alert_design_save_confirmation, null);
        builder.setView(customLayout);
        Button acceptBtn = (Button) customLayout.findViewById(R.id.agree_button);
        Button cancelBtn = (Button) customLayout.findViewById(R.id.cancel_button);
        AlertDialog dialog = builder.create();
        // The window background is made transparent so only the inflated custom layout is drawn,
        // not the dialog's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        acceptBtn.setOnClickListener((View alertView) -> onSaveConfirmed(dialog, alertView));
        cancelBtn.setOnClickListener((View discardView) -> onDiscardConfirmed(dialog, discardView));
    }

    /**
     * For the person photo with a null path, the presenter's page URL is used instead.
     */
    private void startCrop(String inputPath, int requestCode) {
        if (inputPath == null && requestCode == REQUEST_CODE_IMAGE_DP) {
            inputPath = presenter.getPageUrl();
        }
        if (!inputPath.startsWith("file:") && !inputPath.startsWith("android.resource:"))
            inputPath = "file://" + inputPath;
        String destPath = "";
        if (requestCode == REQUEST_CODE_IMAGE_DP)
            destPath = presenter.buildImagePath(presenter.getFirstPersonImagePath(), 2);
        // The crop result is limited to a 200dp square in pixels, capped at 1000. For example,
        // density 3 gives 600x600, and density 6 gives 1200, which becomes 1000x1000.
        int maxPx = (int) (200 * getResources().getDisplayMetrics().density);
        int width = maxPx;
        int height = maxPx;
        if (maxPx > 1000) {
            width = height = 1000;
        }

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setMaxBitmapSize(10000);
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(width, height);

        // The cropped result comes back as an activity result with UCrop.REQUEST_CROP and is
        // handled by handleCropResult through handleActivityResult.
        UCrop.of(Uri.parse(inputPath), Uri.parse(destPath))
                .withOptions(options)
                .start(DesignCountDownActivity.this);
    }

    private void recreateActivity() {
        if (isAlive()) recreate();
    }

    /**
     * The design is saved without keepConfining before the theme popup opens. Picking a theme then
     * arrives as ThemeChangedEvent, which recreates the activity.
     */
    private void openThemeBrowser() {
        if (isAlive()) {
            saveDesign(false);
            ThemePickerPopup.getInstance().show(themeButton, rootLayout, currentCountDown.getTheme().getId(), getApplicationContext());
        }
    }

    /**
     * Styles the fixed texts first, then installs factories that build the digit views, and then
     * sets the slide animations.
     */
    private void setupSwitchers() {
        ThemeStyler styler = ThemeStyler.getInstance();
        DisplayUtils display = DisplayUtils.getInstance(getApplicationContext());
        applyTextColors();
        applyTextBackgrounds();
        applyTextScales();
        applyTextSizes();
        // The frame and person photo are styled only when the current layout contains both views.
        if (firstPersonImageView != null && frameImageView != null) {
            styler.applyBackground(frameImageView, firstPersonImageView, selectionIndicatorView, getApplicationContext());
        }
        // ViewSwitcher.setFactory builds its two child views right away, so each switcher adds two
        // digit TextViews to colonLabels. That is eight digit views besides the three colons.
        // Because applyTextColors ran above while colonLabels held only the colons, each factory
        // colours its view itself.
        daysSwitcher.setFactory(() -> createDaysView(display, styler));

        hoursSwitcher.setFactory(() -> createHoursView(display, styler));

        minutesSwitcher.setFactory(() -> createMinutesView(display, styler));

        secondsSwitcher.setFactory(() -> createSecondsView(display, styler));

        // Every switcher gets its own in and out Animation objects rather than sharing one, so no
        // single Animation instance is attached to several views that change in the same second.
        Animation dayAnimIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_in);
        Animation dayAnimOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_out);
        Animation hourAnimIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_in);
        Animation hourAnimOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_out);
        Animation minuteAnimIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_in);
        Animation minuteAnimOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_out);
        Animation secondAnimIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_in);
        Animation secondAnimOut = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_up_out);
        daysSwitcher.setInAnimation(dayAnimIn);
        daysSwitcher.setOutAnimation(dayAnimOut);
        hoursSwitcher.setInAnimation(hourAnimIn);
        hoursSwitcher.setOutAnimation(hourAnimOut);
        minutesSwitcher.setInAnimation(minuteAnimIn);
        minutesSwitcher.setOutAnimation(minuteAnimOut);
        secondsSwitcher.setInAnimation(secondAnimIn);
        secondsSwitcher.setOutAnimation(secondAnimOut);
    }

    /**
     * Stores and shows a new title from a BirthdayEntry event. For a countdown with a blank
     * birthday id, it also resets the selection to the title and shows the tooltip balloon next to
     * the date view.
     */
    private void onTitleChanged(String input) {
        changed = true;
        presenter.setBirthdayTitle(input);
        updateTitle(input);
        if (presenter.getDetails().getBirthdayId().trim().equals(""))
            selectDefaultTitle(dateText);
    }

    /**
     * Selecting the background draws no edit icon or outline. It only records the view and sets
     * the shared metaTag that later footer events check.
     */
    private void selectBackground(View selected, String id) {
        if (!isAlive() || selected == null) return;
        selectedView = selected;
        ThemeStyler.metaTag = id;
    }

    /**
     * The selection outline is sized as a square around the photo, and metaTag is set to the
     * person-photo tag so ImageSizeEvent resizes the frame.
     */
    private void selectFirstPersonImage(View selected, String id) {
        if (!isAlive() || selected == null) return;
        selectionIndicatorView.setVisibility(View.VISIBLE);
        selectedView = selected;
        ThemeStyler.metaTag = id;
        ThemeStyler.getInstance().applySquareSize(selectionIndicatorView, getApplicationContext());
        selectionIndicatorView.setBackgroundResource(R.drawable.bg_edittext_editing_mode_black);
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Its result is expected back as a
     * TextPickedEvent, which onEvent passes to onTextChanged.
     */
    private void showTextPicker(String existingText, int requestCode) {
        if (!isAlive()) return;
        DialogFragment textPickerDialog = TextPickerDialog.newInstance(requestCode, existingText);
        textPickerDialog.setCancelable(false);
        textPickerDialog.show(getSupportFragmentManager(), "post_text_picker_dialog");
    }

    /**
     * Focuses the view and rebuilds the floating edit icon and outline around it. The icon's click
     * then opens the same editor as a second tap.
     */
    private void selectTextView(View selected, String id) {
        if (!isAlive() || selected == null) return;
        selectedView = selected;
        ThemeStyler.metaTag = id;
        selected.requestFocus();
        showEditIcon(selected);
    }

    /**
     * Request code 100 is passed to the title dialog. A chosen title arrives as a BirthdayEntry
     * event.
     */
    private void showTitlePicker(String existingText, int requestCode) {
        if (!isAlive()) return;
        DialogFragment textPickerDialog = TitlePickerDialog.newInstance(requestCode, existingText);
        textPickerDialog.setCancelable(false);
        textPickerDialog.show(getSupportFragmentManager(), "title_text_picker_dialog");
    }

    /**
     * Unlike the person photo, the outline for the sticker is sized with the rotated size helper.
     */
    private void selectStickerView(View selected, String id) {
        if (!isAlive() || selected == null) return;
        selectedView = selected;
        ThemeStyler.metaTag = id;
        ThemeStyler.getInstance().applyRotatedSize(selectionIndicatorView, getApplicationContext());
        selectionIndicatorView.setBackgroundResource(R.drawable.bg_edittext_editing_mode_black);
    }

    /**
     * Only pauses. playMusic later releases this paused player and creates a new one instead of
     * resuming it.
     */
    private void pauseMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Returns while a player is already playing, so repeated calls never start a second player. A
     * paused or stopped player is released before the new one is made. A null, blank or literal
     * "null" path plays the bundled track.
     */
    private void playMusic(String bgmPath) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) return;
        if (mediaPlayer != null) mediaPlayer.release();
        if (bgmPath != null) {
            if (bgmPath.trim().equals("") || bgmPath.trim().equals("null"))
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
            else mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(bgmPath));
        } else {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
        }
        // MediaPlayer.create returns null when it cannot prepare the source, so an unreadable
        // track leaves music silent instead of crashing.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    /**
     * 1 maps to the background picker code and 2 to the person-photo code. Any other index, such
     * as 3 or 4, gives 0, which no later switch matches.
     */
    private int toRequestCodeImage(int optionIndex) {
        int photoRequestCode = 0;
        switch (optionIndex) {
            case 1: {
                photoRequestCode = REQUEST_CODE_IMAGE_BG;
                break;
            }
            case 2: {
                photoRequestCode = REQUEST_CODE_IMAGE_DP;
                break;
            }
        }
        return photoRequestCode;
    }

    /**
     * Places the 24dp edit icon one icon size up and left of the target's window position, then
     * moves it right by the target's width plus 10dp.
     */
    private void positionEditIcon(View target) {
        if (target == null || editIconView == null) return;
        int iconSize = (int) DisplayUtils.getInstance(getApplicationContext()).dpToPx(getApplicationContext(), 24f);
        int iconPadding = iconSize;
        int[] whereItIs = new int[2];
        target.getLocationInWindow(whereItIs);  //gets its position on screen
        int sX = whereItIs[0] - iconPadding;
        int sY = whereItIs[1] - iconPadding;
        // Date and message icons sit level with the view's top edge. For example, at density 2
        // (icon 48px, spacing 20px), a target at (100,500) and 300px wide: a title gets (372,452),
        // while a date or message gets (421,500).
        if (target.getId() == R.id.txtTitleDateView || target.getId() == R.id.txt_msg) {
            sX = sX + iconSize + 1;
            sY = sY + iconSize;
        }

        float spacing = DisplayUtils.getInstance(getApplicationContext()).dpToPx(getApplicationContext(), 10f);

        editIconView.setX(sX + target.getWidth() + spacing);
        editIconView.setY(sY);
    }

    /**
     * Maps picker options 1 to 4 to background, person photo, sticker and new-shape permission
     * codes. Any other value gives 0.
     */
    private int toPermissionCode(int optionIndex) {
        int permissionCode = 0;
        switch (optionIndex) {
            case 1: {
                permissionCode = REQUEST_PERMISSION_STORAGE_BG;
                break;
            }
            case 2: {
                permissionCode = REQUEST_PERMISSION_STORAGE_DP;
                break;
            }
            case 3: {
                permissionCode = REQUEST_PERMISSION_STORAGE_STICKER;
                break;
            }
            case 4: {
                permissionCode = REQUEST_PERMISSION_STORAGE_NEW_SHAPE;
                break;
            }
        }

        return permissionCode;
    }

    /**
     * Sizes the outline 10dp larger than the view in both directions and moves it 5dp up and left,
     * leaving a 5dp border on every side. For example, at density 2 a 300x80 view at (100,500)
     * gets a 320x100 outline at (90,490).
     */
    private void positionEditBackground(View selectedView) {
        if (selectedView == null || editBackgroundView == null) return;
        DisplayUtils display = DisplayUtils.getInstance(getApplicationContext());
        int vWidth = selectedView.getWidth() + (int) display.dpToPx(getApplicationContext(), 10);
        int vHeight = selectedView.getHeight() + (int) display.dpToPx(getApplicationContext(), 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(vWidth, vHeight);
        editBackgroundView.setLayoutParams(params);
        int[] coords = new int[2];
        selectedView.getLocationInWindow(coords);
        int sX = coords[0];
        int sY = coords[1];
        editBackgroundView.setX(sX - (int) display.dpToPx(getApplicationContext(), 10f / 2));
        editBackgroundView.setY(sY - (int) display.dpToPx(getApplicationContext(), 10f / 2));
    }

    /**
     * Receives forwarded results from ActivityResultEvent. A picked audio file goes to the
     * presenter. An OK image result without data shows an error, while one with data is not
     * handled here because images use pickImageLauncher. Crop success is applied, and crop errors
     * or other non-OK, non-cancelled codes show a toast.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_STORAGE_LOCATION && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                presenter.onBgmPicked(data);
            }
        } else if ((requestCode == REQUEST_CODE_IMAGE_BG || requestCode == REQUEST_CODE_IMAGE_DP) && resultCode == RESULT_OK) {
            if (data == null) {
                Toast.makeText(getApplicationContext(), R.string.error_browse_image, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(getApplicationContext(), R.string.msg_cannot_crop_photo, Toast.LENGTH_SHORT).show();
        } else if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), R.string.msg_cannot_access_file_from_location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the background and person-photo permissions continue to a picker code. Sticker and
     * new-shape permissions pass 0, which onPickedImage's final switch does not act on.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_STORAGE_BG || requestCode == REQUEST_PERMISSION_STORAGE_DP
                || requestCode == REQUEST_PERMISSION_STORAGE_STICKER || requestCode == REQUEST_PERMISSION_STORAGE_NEW_SHAPE) {

            // The result arrays are empty when the permission request is interrupted. Any
            // non-granted or empty answer shows the snackbar instead of opening a picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage(requestCode == REQUEST_PERMISSION_STORAGE_BG ? REQUEST_CODE_IMAGE_BG : requestCode == REQUEST_PERMISSION_STORAGE_DP ? REQUEST_CODE_IMAGE_DP : 0);
            } else {
                Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQUEST_PERMISSION_STORAGE_BGM) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickAudioFile();
            } else {
                Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Null or blank paths are dropped. The image is applied on the UI thread because it changes
     * views and starts Glide loads.
     */
    private void onImageChosen(String path, int requestCode) {
        if (path != null && !path.trim().isEmpty()) {
            Log.d(getClass().getName(), "onImageChosen: " + path);
            runOnUiThread(() -> applyChosenImage(requestCode, path));
        }
    }

    /**
     * The toast is wrapped in try so an error report cannot itself throw out of the
     * NavigationState handler.
     */
    private void showChangeError() {
        if (!isAlive()) return;
        try {
            Toast.makeText(getApplicationContext(), R.string.msg_design_changed_error, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * The cropped image is applied only when the person photo is selected and the theme uses
     * layoutEleven. The changed flag is set even when the crop output is missing.
     */
    private void handleCropResult(Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        String filePath = null;
        if (resultUri != null) {
            filePath = resultUri.getPath();
            if (selectedView.getId() == R.id.img_pic_first_person && currentCountDown.getTheme().getLayoutId().equalsIgnoreCase("layoutEleven")) {
                presenter.setFirstPersonImagePath(filePath);
                presenter.setFirstPersonImageChanged(true);
                loadFirstPersonImage(filePath, REQUEST_CODE_IMAGE_DP);
            }

        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_cannot_crop_photo, Toast.LENGTH_SHORT).show();
        }
        changed = true;

    }

    /**
     * Opens the editor for the element whose id is given: the title dialog, the date picker for
     * the date or the digit block, or the message dialog. Any other id, such as the sticker, does
     * nothing.
     */
    private void handleTextClick(View selectedView, int viewId) {
        if (!isAlive()) return;
        if (viewId == R.id.txtTitleNames) {
            showTitlePicker(presenter.getBirthdayTitle(), 100);
        } else if (viewId == R.id.txtTitleDateView || viewId == R.id.wrapper_texts) {
            showDatePicker();
        } else if (viewId == R.id.txt_msg) {
            showTextPicker(messageText.getText().toString(), 104);
        }
    }

    /**
     * Bus events are taken on an io thread and delivered on the main thread, so onEvent may touch
     * views directly. The subscription joins disposables, which BaseActivity is expected to
     * manage.
     */
    private void subscribeEvents() {
        disposables.add(EventBus.getInstance().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Object event) -> onEvent(event)));
    }

    /**
     * Hides the music sub-menu. onClick calls it for most taps so an open menu closes when the
     * user taps elsewhere.
     */
    private void hideBgmOptions() {
        if (isAlive()) bgmOptionsView.setVisibility(View.GONE);
    }

    /**
     * Positions title, date, message, digits and either the sticker or the person photo and frame
     * from measured sizes and screen metrics. Callers run it after a 100ms timer so views have had
     * a layout pass and getHeight and getY are not still zero.
     */
    private void updateLayout() {
        String layoutId = currentCountDown.getTheme().getLayoutId();
        Context context = getApplicationContext();
        DisplayUtils display = DisplayUtils.getInstance(context);
        ThemeStyler styler = ThemeStyler.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int windowHeight = metrics.heightPixels;
        int windowWidth = metrics.widthPixels;
        int topMargin = display.getDateOffset(context);
        // The title is placed one title height plus 1dp above the date, so it sits directly on top
        // of the date line.
        int topMargin2 = (int) (titleText.getHeight() + (1 * display.dpToPx(getApplicationContext(), 1)));
        // The edit icon and outline are moved first so they follow the selected view when a style
        // change alters its size.
        positionEditIcon(selectedView);
        positionEditBackground(selectedView);
        int space = (int) display.dpToPx(getApplicationContext(), 15);
        int space2 = (int) display.dpToPx(getApplicationContext(), 1);
        // A null, empty or layoutOne id uses the sticker layout: sticker centred horizontally,
        // date and title stacked above it, and the digits and message at fixed screen positions
        // from DisplayUtils.
        if (layoutId == null || layoutId.equals("") || layoutId.equalsIgnoreCase("layoutOne")) {
            styler.setViewPosition(stickerView, styler.getHorizontalCenter(context, windowWidth), display.getStickerY(context, windowHeight));
            if (stickerView != null) {
                styler.setViewPosition(dateText, -1, (int) (stickerView.getY() - topMargin));
            }
            styler.setViewPosition(titleText, -1, (int) (dateText.getY() - topMargin2));
            styler.setViewPosition(textsWrapperView, -1, display.getTextsY(context, windowHeight));
            styler.setViewPosition(messageText, -1, display.getMessageY(context, windowHeight));
        } else {
            // Every other layout centres the person photo and frame and hides the sticker. The
            // selection outline is pushed out by half the frame's tile size in dp.
            FrameSettings metrics2 = FrameSettingsFactory.forFrame(ThemeStyler.bgFrameResId);
            int topBottomMargin = (int) display.dpToPx(getApplicationContext(), metrics2.getTileSize() / 2);
            if (stickerView != null) {
                stickerView.setVisibility(View.GONE);
            }
            // measure(0, 0) asks each view for its wanted size without a limit before the
            // positions are computed.
            textsWrapperView.measure(0, 0);
            if (frameImageView != null)
                frameImageView.measure(0, 0);
            styler.setViewPosition(firstPersonImageView, styler.getCenterOffset(context, windowWidth, firstPersonImageView.getWidth()), styler.getHalfDifference(context, windowHeight, firstPersonImageView.getHeight()));
            if (frameImageView != null) {
                styler.setViewPosition(frameImageView, styler.getCenterOffset(context, windowWidth, frameImageView.getWidth()), styler.getHalfDifference(context, windowHeight, frameImageView.getHeight()));
            }
            styler.setViewPosition(selectionIndicatorView, (int) firstPersonImageView.getX() - topBottomMargin, (int) firstPersonImageView.getY() - topBottomMargin);

            // Date and title stack above the photo, the message goes 15dp below it, and the digit
            // block 1dp below the message. For example, at density 2, a photo at Y=400 and 300px
            // tall puts the message at 730, and a 60px message puts the digits at 792.
            styler.setViewPosition(dateText, -1, (int) (firstPersonImageView.getY() - topMargin));
            styler.setViewPosition(titleText, -1, (int) (dateText.getY() - topMargin2));
            styler.setViewPosition(messageText, -1, (int) (firstPersonImageView.getY() + firstPersonImageView.getHeight() + space));
            styler.setViewPosition(textsWrapperView, -1, (int) (messageText.getY() + messageText.getHeight() + space2));
        }

    }

    /**
     * Hides the background sub-menu, the counterpart of hideBgmOptions.
     */
    private void hideBgOptions() {
        if (isAlive()) bgOptionsView.setVisibility(View.GONE);
    }

    /**
     * Returns the id of the view that was selected, or 0 when there was none or the views are not
     * set up yet. It removes the floating icon and outline, restores default backgrounds, and sets
     * selectedView to null.
     */
    private int clearSelection() {
        int lastId = 0;
        if (!isAlive() || titleText == null) return lastId;
        lastId = (selectedView != null)?selectedView.getId():0;
        if (editIconView != null && rootLayout != null) {
            rootLayout.removeView(editIconView);
        }
        if (editBackgroundView != null && rootLayout != null) {
            rootLayout.removeView(editBackgroundView);
        }
        resetBackgrounds();
        if (selectionIndicatorView != null) {
            selectionIndicatorView.setBackgroundResource(android.R.color.transparent);
        }
        selectedView = null;
        return lastId;
    }

    /**
     * Builds the editable countdown once the first background load has finished. It shows the
     * layout stub for the theme, looks up views and sets click listeners, fills the texts, starts
     * the per-second tick loop, and may load the photo and start music.
     */
    private void setupCountDownViews(ThemeConfig countDownItem) {
        if (!isAlive() || activityRef.get() == null) return;
        // Layouts ten, twelve and thirteen share one middle-content stub. Eleven, sixteen,
        // seventeen and eighteen share another. Every other layout id uses the default stub.
        boolean tenLayout = countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutTen") || countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutTwelve") || countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutThirteen");
        boolean elevenLayout = countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutEleven") || countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutSixteen") || countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutSeventeen") || countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutEighteen");
        View stublayoutCountdownMiddleContent = tenLayout ? findViewById(R.id.stub_countdown_middle_content_layout_ten) : (elevenLayout ? findViewById(R.id.stub_countdown_middle_content_layout_eleven) : findViewById(R.id.stub_countdown_middle_content));
        // If no stub is found, nothing below runs and initialized stays false, so a later
        // background callback tries again.
        if (stublayoutCountdownMiddleContent != null) {
            presenter.setPickedMusicPath(countDownItem.getName());
            // The chosen stub and the footer are shown before the findViewById calls below, so the
            // views they contain can be found.
            stublayoutCountdownMiddleContent.setVisibility(View.VISIBLE);
            findViewById(R.id.stub_design_footer_content).setVisibility(View.VISIBLE);
            footerMenu = (DesignFooterMenu) findViewById(R.id.footer_design_menu_view);
            // The footer menu is handed the presenter so its controls can work on the same design
            // data as this screen.
            footerMenu.initViews(presenter);

            daysSwitcher = (TextSwitcher) findViewById(R.id.txt_days_switcher);
            hoursSwitcher = (TextSwitcher) findViewById(R.id.txt_hours_switcher);
            minutesSwitcher = (TextSwitcher) findViewById(R.id.txt_minute_switcher);
            secondsSwitcher = (TextSwitcher) findViewById(R.id.txt_second_switcher);

            View msgLoadingView = (View) findViewById(R.id.view_msg_loading);
            FloatingActionButton saveBtn = (FloatingActionButton) findViewById(R.id.btn_save);
            ImageButton addBgBtn = (ImageButton) findViewById(R.id.btn_browse_bg);
            ImageButton saveBtn2 = (ImageButton) findViewById(R.id.btn_cancel);
            ImageButton addMusic = (ImageButton) findViewById(R.id.btn_browse_bgm);
            ImageButton addMusicBtn = (ImageButton) findViewById(R.id.btn_browse_bgm_inner);
            themeButton = (View) findViewById(R.id.btn_browse_theme);
            disableAnimationButton = (ImageButton) findViewById(R.id.btn_disable_animation);
            ImageButton addBgBtn1 = (ImageButton) findViewById(R.id.btn_browse_bg_inner);
            muteAudioButton = (ImageButton) findViewById(R.id.btn_mute_audio);

            TextView daysLbl = (TextView) findViewById(R.id.lbl_days);
            TextView hoursLbl = (TextView) findViewById(R.id.lbl_hour);
            TextView minutesLbl = (TextView) findViewById(R.id.lbl_minute);
            TextView secondsLbl = (TextView) findViewById(R.id.lbl_second);

            titleText = (MaterialTextView) findViewById(R.id.txtTitleNames);
            countdownLabelText = (MaterialTextView) findViewById(R.id.lbl_countdown);
            dateText = (MaterialTextView) findViewById(R.id.txtTitleDateView);
            firstPersonImageView = (ImageView) findViewById(R.id.img_pic_first_person);
            frameImageView = (ImageView) findViewById(R.id.view_frame);

            messageText = (MaterialTextView) findViewById(R.id.txt_msg);
            TextView colDaysLbl = (TextView) findViewById(R.id.colon_txt_days);
            TextView colHoursLbl = (TextView) findViewById(R.id.colon_txt_hour);
            TextView colMinutesLbl = (TextView) findViewById(R.id.colon_txt_minute);
            bgmOptionsView = (View) findViewById(R.id.wrapper_more_bgm_options);
            bgOptionsView = (View) findViewById(R.id.wrapper_more_bg_options);
            footerShapeView = (ImageView) findViewById(R.id.custom_shape_footer);
            counterItemsView = (View) findViewById(R.id.wrapper_counter_items);
            stickerView = (View) findViewById(R.id.wrapper_main_sticker_view);
            textsWrapperView = findViewById(R.id.wrapper_texts);

            selectionIndicatorView = (View) findViewById(R.id.selection_indicator_sticker_view);
            rootLayout = (RelativeLayout) findViewById(R.id.activity_edit_counter);

            // These lists are appended on each successful setup run, and the initialized flag
            // keeps that to a single run.
            countLabels.add(daysLbl);
            countLabels.add(hoursLbl);
            countLabels.add(minutesLbl);
            countLabels.add(secondsLbl);

            colonLabels.add(colDaysLbl);
            colonLabels.add(colHoursLbl);
            colonLabels.add(colMinutesLbl);

            saveBtn.setOnClickListener(DesignCountDownActivity.this);
            addBgBtn.setOnClickListener(DesignCountDownActivity.this);
            saveBtn2.setOnClickListener(DesignCountDownActivity.this);
            addMusic.setOnClickListener(DesignCountDownActivity.this);
            addMusicBtn.setOnClickListener(DesignCountDownActivity.this);
            themeButton.setOnClickListener(DesignCountDownActivity.this);
            disableAnimationButton.setOnClickListener(DesignCountDownActivity.this);
            addBgBtn1.setOnClickListener(DesignCountDownActivity.this);
            muteAudioButton.setOnClickListener(DesignCountDownActivity.this);

            // Only some layouts contain a sticker or a person photo, so those listeners are set
            // after a null check. The root layout gets a listener so tapping empty space selects
            // the background.
            if (stickerView != null) stickerView.setOnClickListener(DesignCountDownActivity.this);
            titleText.setOnClickListener(DesignCountDownActivity.this);
            textsWrapperView.setOnClickListener(DesignCountDownActivity.this);
            dateText.setOnClickListener(DesignCountDownActivity.this);
            messageText.setOnClickListener(DesignCountDownActivity.this);
            if (firstPersonImageView != null)
                firstPersonImageView.setOnClickListener(DesignCountDownActivity.this);
            if (firstPersonImageView != null)
                firstPersonImageView.setOnClickListener(DesignCountDownActivity.this);
            rootLayout.setOnClickListener(DesignCountDownActivity.this);

            // Defaults come first: the stock title, the music and pan button icons synced without
            // toggling, and the expiry date as the countdown target.
            updateTitle(getString(R.string.birthday_title));
            updateMusicState(false);
            updateBackgroundPlayback(false);
            String cDate = BirthdayUtils.getInstance().getExpiryString();
            // A stored title means saved content exists, so title and message come from the
            // presenter, along with the stored date when it is not blank. That date also becomes
            // the countdown target.
            if (presenter.getBirthdayTitle() != null && !presenter.getBirthdayTitle().trim().equals("")) {
                updateTitle(presenter.getBirthdayTitle());
                updateMessage(presenter.getBottomText());
                if (presenter.getDesign().getDateTime() != null && !presenter.getDesign().getDateTime().trim().equals("")) {
                    updateDate(presenter.getDesign().getDateTime(), false);
                    cDate = presenter.getDesign().getDateTime();
                }
            }
            // The digits and sticker stay hidden here. showViews, called right after setup in
            // showCountdownIfReady, makes them visible.
            titleText.setVisibility(View.VISIBLE);
            counterItemsView.setVisibility(View.GONE);
            if (stickerView != null) stickerView.setVisibility(View.GONE);

            msgLoadingView.setVisibility(View.GONE);

            // backgroundView must already be assigned at this point, which loadBackground does
            // before the Glide load that leads here. The background is set to fill the whole root
            // layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            backgroundView.setLayoutParams(params);
            backgroundView.requestLayout();
            setupSwitchers();
            // After 100ms onTick lays the views out from their measured sizes and makes the
            // default selection.
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DesignCountDownActivity.this::onTick));

            if (stickerView != null) {
                ThemeStyler.getInstance().applyBgSizes(stickerView, selectionIndicatorView, footerShapeView, getApplicationContext());
                ThemeStyler.getInstance().applyThemeBackground(stickerView, footerShapeView, getApplicationContext());
            }
            applyTextSizes();
            applyTextScales();
            // Loads the target date into BirthdayUtils before the first tick reads countdown
            // segments from it.
            BirthdayUtils.getInstance().updateDates(cDate);
            // The Runnable reposts itself every 1000ms on tickHandler until onDestroy clears that
            // handler's callbacks. The first run is posted with no delay.
            tickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Index 0 to 3 are the days, hours, minutes and seconds strings. Each
                        // switcher gets new text only when its value changed, so only changed
                        // digits animate.
                        ArrayList<String> nextTime = BirthdayUtils.getInstance().getCountdownSegments();
                        if (!nextTime.get(0).equalsIgnoreCase(daysText)) {
                            daysText = nextTime.get(0);
                            daysSwitcher.setText(daysText);
                        }
                        if (!nextTime.get(1).equalsIgnoreCase(hoursText)) {
                            hoursText = nextTime.get(1);
                            hoursSwitcher.setText(hoursText);
                        }
                        if (!nextTime.get(2).equalsIgnoreCase(minutesText)) {
                            minutesText = nextTime.get(2);
                            minutesSwitcher.setText(minutesText);
                        }
                        if (!nextTime.get(3).equalsIgnoreCase(secondsText)) {
                            secondsText = nextTime.get(3);
                            secondsSwitcher.setText(secondsText);
                        }
                        // A null fifth segment forces every switcher to 00, and only switchers not
                        // already showing 00 are updated.
                        if (nextTime.get(4) == null) {
                            if (!daysText.equalsIgnoreCase("00")) {
                                daysText = "00";
                                daysSwitcher.setText(daysText);
                            }
                            if (!hoursText.equalsIgnoreCase("00")) {
                                hoursText = "00";
                                hoursSwitcher.setText(hoursText);
                            }
                            if (!minutesText.equalsIgnoreCase("00")) {
                                minutesText = "00";
                                minutesSwitcher.setText(minutesText);
                            }
                            if (!secondsText.equalsIgnoreCase("00")) {
                                secondsText = "00";
                                secondsSwitcher.setText(secondsText);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tickHandler.postDelayed(this, 1000);

                }
            }, 0);
            // Only layoutEleven loads the stored person photo at startup, from the presenter's
            // page URL.
            if (countDownItem.getTheme().getLayoutId().equalsIgnoreCase("layoutEleven"))
                loadFirstPersonImage(null, REQUEST_CODE_IMAGE_DP);
            initialized = true;
            DateTimePickerHelper.getInstance().bind(presenter);
            // Music starts here only if the saved design has it on. onResume does the same on
            // later resumes once initialized is true.
            if (presenter.getMusicPlay())
                playMusic(DesignService.getInstance().getMusicPath(presenter.getBgmPath(), presenter.getBirthdayId()));
        }
    }

    /**
     * Text views keep their own background when the theme set a background colour for them. Only
     * those without one go back to the plain saved-mode drawable.
     */
    private void resetBackgrounds() {
        selectionIndicatorView.setBackgroundResource(android.R.color.transparent);
        if (ThemeStyler.nameTextBgColor == null)
            titleText.setBackgroundResource(R.drawable.bg_edittext_saved_mode);
        if (ThemeStyler.dateTextBgColor == null)
            dateText.setBackgroundResource(R.drawable.bg_edittext_saved_mode);
        if (ThemeStyler.postContentTextBgColor == null)
            messageText.setBackgroundResource(R.drawable.bg_edittext_saved_mode);
        if (ThemeStyler.digitBgColor == null)
            textsWrapperView.setBackgroundResource(R.drawable.bg_edittext_saved_mode);
    }

    /**
     * Two image views exist: a plain one and an animated one for panning. The pan setting decides
     * which becomes backgroundView, and the other is hidden, before the image is loaded into it.
     */
    private void loadBackground(String imagePath) {
        if (!isAlive()) return;
        if (!presenter.isBgImagePanEnabled()) {
            backgroundView = (ImageView) findViewById(R.id.imgBgView);
            findViewById(R.id.imgBgAnimView).setVisibility(View.GONE);
        } else {
            backgroundView = (ImageView) findViewById(R.id.imgBgAnimView);
            findViewById(R.id.imgBgView).setVisibility(View.GONE);
        }
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);

        }
        loadBackgroundImage(imagePath);
    }

    /**
     * Resolves the resource name of the current background image for the presenter's save.
     * getResourceName throws if the static id is not a valid resource. keepConfining is true from
     * the save button and dialog, and false before opening the theme popup.
     */
    private void saveDesign(boolean keepConfining) {
        String imageResourceName = getResources().getResourceName(ThemeStyler.bgImageResId);
        String imageName = getResources().getResourceEntryName(ThemeStyler.bgImageResId);
        presenter.saveAll(imageResourceName, keepConfining);
        logEvent("design_changed", "design_change_saved", "design_change_btn_click");
        try {
            // The shape log call is wrapped in try so a logging failure cannot undo a save that
            // has already been issued.
            logEvent("shape_set_" + imageName, "design_change_saved", "design_change_btn_click");
        } catch (Exception e) {
        }
    }

    /**
     * The gallery choice goes through the storage permission check for a background image. The
     * stock choice posts TargetPage("Design"), which this screen receives itself and answers by
     * opening the in-app gallery.
     */
    private void onBrowseChoice(String[] items, DialogInterface dialog, int index) {
        if (items[index].equals(getString(R.string.menu_browse_phone_gallery))) {
            requestImagePermission(1);
        } else {
            EventBus.getInstance().post(new TargetPage("Design"));
        }
    }

    /**
     * Builds a new edit icon and outline on each selection. Old ones are removed first so only one
     * pair is ever attached to the root layout.
     */
    private void showEditIcon(View selectedView) {
        if (!isAlive() || rootLayout == null) return;
        int iconHeightWidth = (int) DisplayUtils.getInstance(getApplicationContext()).dpToPx(getApplicationContext(), 24f);

        if (editIconView != null && rootLayout != null)
            rootLayout.removeView(editIconView);
        if (editBackgroundView != null && rootLayout != null)
            rootLayout.removeView(editBackgroundView);

        editBackgroundView = new View(getApplicationContext());
        editBackgroundView.setBackgroundResource(R.drawable.bg_edittext_editing_mode_black);

        editIconView = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconHeightWidth, iconHeightWidth);
        editIconView.setLayoutParams(params);

        editIconView.setImageDrawable(getDrawable(R.drawable.ic_hint_txt_edit));
        editIconView.setBackgroundResource(R.drawable.bg_edittext_editing_mode_black);
        positionEditIcon(selectedView);
        positionEditBackground(selectedView);
        // The id is captured now, so the icon's click opens the editor for the view selected at
        // this moment.
        int sViewId = (this.selectedView != null) ? this.selectedView.getId() : 0;
        editIconView.setOnClickListener(selectedBtn -> onImageBtnClick(sViewId, selectedBtn));
        // The outline is added after the icon, so in the RelativeLayout it is drawn on top of the
        // icon.
        rootLayout.addView(editIconView);
        rootLayout.addView(editBackgroundView);
    }

    private void onSaveConfirmed(AlertDialog dialog, View alertView) {
        dialog.dismiss();
        saveDesign(true);
    }

    /**
     * Reveals the views that setupCountDownViews kept hidden. Each is checked for null because not
     * every layout contains all of them.
     */
    private void showViews() {
        if (!isAlive() || activityRef.get() == null) return;
        if (counterItemsView != null) counterItemsView.setVisibility(View.VISIBLE);
        if (stickerView != null) stickerView.setVisibility(View.VISIBLE);
        if (messageText != null) messageText.setVisibility(View.VISIBLE);
        if (textsWrapperView != null) textsWrapperView.setVisibility(View.VISIBLE);

    }

    /**
     * super.onBackPressed is used because this class's own onBackPressed would see changed still
     * true and show the dialog again.
     */
    private void onDiscardConfirmed(AlertDialog dialog, View alertView) {
        dialog.dismiss();
        super.onBackPressed();
    }

    /**
     * The snackbar stays until dismissed. Its OK action asks again for the same permissions under
     * the same request code.
     */
    private void showPermissionSnackbar(int requestCode, String[] permission) {
        if (rootLayout != null) {
            Snackbar.make(rootLayout, R.string.permission_storage_photo, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, view -> onPermissionRetry(permission, requestCode, view)).show();
        }
    }

    /**
     * Days use the separate dayTextSize while the other three digits share digitTextSize. Each
     * view is added to colonLabels so later colour, size and font passes include it.
     */
    private View createDaysView(DisplayUtils display, ThemeStyler styler) {
        TextView myText = new TextView(getApplicationContext());
        display.applyFont(myText, ThemeStyler.digitFont, ThemeStyler.dayTextSize, getApplicationContext());
        myText.setIncludeFontPadding(false);
        myText.setGravity(Gravity.CENTER_HORIZONTAL);
        styler.setTextSizeSp(myText, ThemeStyler.dayTextSize);
        styler.applyTextColor(myText, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        colonLabels.add(myText);
        return myText;
    }

    private View createHoursView(DisplayUtils display, ThemeStyler styler) {
        TextView myText2 = new TextView(getApplicationContext());
        display.applyFont(myText2, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        myText2.setIncludeFontPadding(false);
        styler.setTextSizeSp(myText2, ThemeStyler.digitTextSize);
        styler.applyTextColor(myText2, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        myText2.setGravity(Gravity.CENTER_HORIZONTAL);
        colonLabels.add(myText2);
        return myText2;
    }

    /**
     * The tooltip is created on first use and then reused, so repeated default selections show the
     * same balloon instead of building a new one.
     */
    private void showBalloon(View selected) {
        if (balloon == null) balloon = new TooltipFactory().createTitleTooltip(this, this);
        balloon.showAlignLeft(selected);
    }

    private View createMinutesView(DisplayUtils display, ThemeStyler styler) {
        TextView myText3 = new TextView(getApplicationContext());
        display.applyFont(myText3, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        myText3.setIncludeFontPadding(false);
        styler.setTextSizeSp(myText3, ThemeStyler.digitTextSize);
        styler.applyTextColor(myText3, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        myText3.setGravity(Gravity.CENTER_HORIZONTAL);
        colonLabels.add(myText3);
        return myText3;
    }

    /**
     * Flips the music sub-menu between shown and gone. onClick hides the background sub-menu right
     * after, so only one is open.
     */
    private void toggleBgmOptions() {
        if (!isAlive() || bgmOptionsView == null) return;
        if (bgmOptionsView.getVisibility() == View.GONE) bgmOptionsView.setVisibility(View.VISIBLE);
        else bgmOptionsView.setVisibility(View.GONE);
    }

    private View createSecondsView(DisplayUtils display, ThemeStyler styler) {
        TextView myText4 = new TextView(getApplicationContext());
        display.applyFont(myText4, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        myText4.setIncludeFontPadding(false);
        styler.setTextSizeSp(myText4, ThemeStyler.digitTextSize);
        styler.applyTextColor(myText4, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        myText4.setGravity(Gravity.CENTER_HORIZONTAL);
        colonLabels.add(myText4);
        return myText4;
    }

    private void toggleBgOptions() {
        if (!isAlive()) return;
        if (bgOptionsView.getVisibility() == View.GONE) bgOptionsView.setVisibility(View.VISIBLE);
        else bgOptionsView.setVisibility(View.GONE);
    }

    /**
     * Runs once, 100ms after setup. It lays out the screen, then selects the title. For a
     * countdown with a blank birthday id it also points the tooltip at the title.
     */
    private void onTick(Long tick) {
        updateLayout();
        if (presenter.getDetails().getBirthdayId().trim().equals(""))
            selectDefaultTitle(titleText);
        else selectDefaultView();
    }

    /**
     * With toggle false it only syncs the button icon to the stored pan setting. With toggle true
     * it flips the setting, reloads the background into the other image view and marks the design
     * changed. The play icon means panning is off.
     */
    private void updateBackgroundPlayback(Boolean toggle) {
        boolean backgroundPlaying = presenter.isBgImagePanEnabled();
        if (toggle) backgroundPlaying = !presenter.isBgImagePanEnabled();
        if (isAlive() && backgroundView != null) {
            if (!backgroundPlaying) {
                disableAnimationButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            } else {
                disableAnimationButton.setImageResource(R.drawable.ic_baseline_stop_24);
            }
            if (toggle) {
                presenter.setBgImagePanEnabled(backgroundPlaying);
                loadBackground(presenter.getBgImagePath());
                changed = true;
            }
        }
    }

    /**
     * Music picking checks READ_MEDIA_AUDIO from Android 13 on, and WRITE_EXTERNAL_STORAGE before
     * that. A missing permission is requested under the music code and resumes in
     * handlePermissionResult.
     */
    private void pickBgmFile() {
        String writeStoragePermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)?Manifest.permission.READ_MEDIA_AUDIO:Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), writeStoragePermission);
        boolean hasPermission = true;
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            askPermissions(REQUEST_PERMISSION_STORAGE_BGM, new String[]{writeStoragePermission});
        }
        if (hasPermission) {
            pickAudioFile();
        }
    }

    /**
     * Decodes the picked image, shrinks it, turns it upright using its EXIF orientation, writes it
     * as a JPEG into the birthday's folder, and passes that file path on. Each failure on the way
     * ends in the same error toast.
     */
    private void onPickedImage(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    try {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_progress_processing_image), Toast.LENGTH_SHORT).show();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        // Backgrounds may be up to 1920px on the longer side and person photos up
                        // to 800px. Smaller images are not scaled.
                        int maxWidthHeight = (pendingRequestCode == REQUEST_CODE_IMAGE_BG)?1920:800;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        Bitmap resizedBitmap = null;
                        if (width > maxWidthHeight || height > maxWidthHeight) {
                            Log.d("xx_wdc_log", "===" + width + "===" + height);
                            // Calculate the aspect ratio to maintain it after resizing
                            float aspectRatio = (float) width / (float) height;

                            // The longer side is set to the limit and the other side is scaled by
                            // the aspect ratio. For example, a 4000x3000 background becomes
                            // 1920x1440, and a 3000x4000 photo becomes 600x800.
                            if (aspectRatio > 1) {
                                // Landscape image, set width to max_size and calculate height
                                width = maxWidthHeight;
                                height = (int) (maxWidthHeight / aspectRatio);
                            } else {
                                // Portrait or square image, set height to max_size and calculate width
                                height = maxWidthHeight;
                                width = (int) (maxWidthHeight * aspectRatio);
                            }
                            // Resize the bitmap
                            resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            // Release the original bitmap to free up resources
                            bitmap.recycle();
                        }
                        // Orientation is read from a second stream of the same URI. If that read
                        // fails, it stays 0, the Matrix gets no rotation, and the image is saved
                        // as decoded.
                        int orientation = 0;
                        try (InputStream inputStream = getContentResolver().openInputStream(imageUri)) {
                            ExifInterface exif = new ExifInterface(inputStream);
                            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Determine the rotation angle based on the EXIF orientation
                        int rotationAngle = 0;
                        // EXIF rotate codes become 90, 180 or 270 degrees. Flipped or unknown
                        // orientations get no rotation.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationAngle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationAngle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationAngle = 270;
                                break;
                            default:
                                // No rotation needed
                                break;
                        }

                        // A person photo gets its own file, so it cannot overwrite a picked
                        // background that is not saved yet.
                        String localTmpPath = FileStorage.getInstance().getBirthdayDir(presenter.getBirthdayId()) + File.separator + (pendingRequestCode == REQUEST_CODE_IMAGE_DP ? "tmp_dp.jpg" : "tmp.jpg");
                        // A background or photo picked earlier is overwritten, because the same
                        // two file names are reused for every pick of that kind.
                        File outputFile = new File(localTmpPath);

                        // Create an instance of FileOutputStream to save the bitmap
                        FileOutputStream outputStream;
                        // success becomes true only when the bitmap has been compressed into the
                        // stream. A file that cannot be opened or written leaves it false and
                        // leads to the error toast.
                        boolean success = false;
                        try {
                            outputStream = new FileOutputStream(outputFile);

                            // Rotate the bitmap if needed
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotationAngle);

                            // Compress and save the rotated bitmap to the file
                            if (resizedBitmap != null)
                                Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            else
                                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                            success = true;
                            // Close the output stream
                            outputStream.close();
                        } catch (FileNotFoundException e) {
                            Log.d("xx_wdc_log", "File not found: " + e.getMessage());
                        } catch (IOException e) {
                            Log.d("xx_wdc_log", "Error accessing file: " + e.getMessage());
                        }
                        // Only the background and person-photo codes use the file. Any other
                        // pending code writes the file and then does nothing with it.
                        if (success) {
                            switch (pendingRequestCode) {
                                case REQUEST_CODE_IMAGE_BG:
                                case REQUEST_CODE_IMAGE_DP: {
                                    if (outputFile.exists()) {
                                        onImageChosen(localTmpPath, pendingRequestCode);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.msg_error_browse_image, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.msg_error_browse_image, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), R.string.msg_error_browse_image, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes the presenter's formatted birthday date to BirthdayUtils so the running countdown
     * targets the new date. Nothing happens when the presenter has no date.
     */
    private void saveCurrentCountDown() {
        if (presenter.formatBirthdayDate() != null) {
            BirthdayUtils.getInstance().updateDates(presenter.formatBirthdayDate());
        }
    }

    /**
     * Sets typeface and size for the fixed texts and the colon and label lists from the static
     * ThemeStyler fonts. FontChoice calls it before applyTextScales.
     */
    private void applyTextSizes() {
        if (!isAlive()) return;
        DisplayUtils display = DisplayUtils.getInstance(getApplicationContext());
        display.applyFont(countdownLabelText, ThemeStyler.themeFont, ThemeStyler.msgTextSize, getApplicationContext());
        display.applyFont(dateText, ThemeStyler.dateFont, ThemeStyler.dateTextSize, getApplicationContext());
        display.applyFont(messageText, ThemeStyler.postContentFont, ThemeStyler.msgTextSize, getApplicationContext());
        display.applyFont(titleText, ThemeStyler.nameFont, ThemeStyler.nameTextSize, getApplicationContext());
        display.applyColonFonts(colonLabels, getApplicationContext());
        display.applyLabelFonts(countLabels, getApplicationContext());
    }

    /**
     * With toggle false it only applies the stored music setting. With toggle true, from the mute
     * button, it flips the setting and marks the design changed. In both cases the setting is
     * saved back to the presenter.
     */
    private void updateMusicState(Boolean toggle) {

        boolean musicOn = presenter.getMusicPlay();
        if (toggle) {
            musicOn = !presenter.getMusicPlay();
            changed = true;
        }
        // Playing or pausing and the button icon wait for isAlive(), and the setting is written
        // back only in that case too.
        if (isAlive()) {
            if (!musicOn) {
                pauseMusic();
                muteAudioButton.setImageResource(R.drawable.ic_baseline_music_off_white);
            } else {
                playMusic(presenter.getBgmPath());
                muteAudioButton.setImageResource(R.drawable.ic_baseline_music_note_white);
            }
            presenter.setMusicPlay(musicOn);
        }
    }

    /**
     * Applies the current text sizes. When a view is selected, moving its icon and outline is
     * posted so they follow the view's new size after its next layout.
     */
    private void applyTextScales() {
        if (!isAlive()) return;
        ThemeStyler styler = ThemeStyler.getInstance();
        styler.applyDigitTextSizes(colonLabels);
        styler.setTextSizeSp(titleText, ThemeStyler.nameTextSize);
        styler.applyLabelSizes(countLabels);
        styler.setTextSizeSp(dateText, ThemeStyler.dateTextSize);
        styler.setTextSizeSp(messageText, ThemeStyler.msgTextSize);
        styler.setTextSizeSp(countdownLabelText, ThemeStyler.msgTextSize);
        if (selectedView != null) {
            selectedView.post(() -> repositionViews());
        }
    }

    /**
     * A background is shown directly. A person photo is saved through the presenter first, and a
     * value from that save leads to the crop screen through onCropDone.
     */
    private void applyChosenImage(int requestCode, String filePath) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_BG:
                presenter.setBgImagePath(filePath);
                presenter.setBgImageChanged(true);
                loadBackgroundImage(filePath);
                break;
            case REQUEST_CODE_IMAGE_DP:
                presenter.setFirstPersonImagePath(filePath);
                presenter.setFirstPersonImageChanged(true);
                Observable<Boolean> obj = presenter.savePhotoStep(Boolean.TRUE);
                if (obj != null)
                    obj.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(val -> onCropDone(filePath, requestCode, val));
                break;
        }
        // hideProgress and the changed flag run for both cases, even if the photo save has not
        // produced a value yet.
        hideProgress();
        changed = true;
    }

    /**
     * Shows the message and re-runs layout after 100ms, because in non-sticker layouts the message
     * height sets where the digit block goes.
     */
    private void updateMessage(String input) {
        if (isAlive()) {
            messageText.setText(input);
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DesignCountDownActivity.this::onTickMessage));
        }
    }

    /**
     * Shows the formatted date, may open the time picker, and updates the countdown target right
     * away. Then it re-runs layout after 100ms because the date's size sets where the title goes.
     */
    private void updateDate(String dateTime, Boolean showPicker) {
        if (!isAlive()) return;
        dateText.setText(presenter.formatDate(dateTime));
        if (showPicker) DateTimePickerHelper.getInstance().showTimePicker(this);
        saveCurrentCountDown();
        disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DesignCountDownActivity.this::onTickDate));
    }

    /**
     * A blank title falls back to the stock birthday title before the presenter normalises it.
     * Layout re-runs after 100ms because the title sits directly above the date.
     */
    private void updateTitle(String input) {
        if (!isAlive()) return;
        String defaultText = (input.trim().equalsIgnoreCase("") ? getString(R.string.birthday_title) : input);
        titleText.setText(presenter.normalize(defaultText));
        disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DesignCountDownActivity.this::onTickTitle));
    }

    /**
     * Handles bus events on the main thread. Activity and permission results, picker results,
     * theme, text, size, alpha, font and frame changes, and save outcomes each set the matching
     * state and then refresh, re-layout or navigate.
     */
    private void onEvent(Object event) {
        if (event instanceof ActivityResultEvent) {
            ActivityResultEvent r = ((ActivityResultEvent) event);
            handleActivityResult(r.getRequestCode(), r.getResultCode(), r.getData());
        } else if (event instanceof PermissionResultEvent) {
            PermissionResultEvent p = (PermissionResultEvent) event;
            // Only this screen's permission codes are handled. Results for other screens on the
            // same bus are ignored.
            if (p.getRequestCode() == REQUEST_PERMISSION_STORAGE_BG
                    || p.getRequestCode() == REQUEST_PERMISSION_STORAGE_BGM
                    || p.getRequestCode() == REQUEST_PERMISSION_STORAGE_DP
                    || p.getRequestCode() == REQUEST_PERMISSION_STORAGE_STICKER
                    || p.getRequestCode() == REQUEST_PERMISSION_STORAGE_NEW_SHAPE)
                handlePermissionResult(p.getRequestCode(), p.getPermissions(), p.getGrantResults());
        } else if (event instanceof PermissionRequest) {
            PermissionRequest r = (PermissionRequest) event;
            showPermissionSnackbar(r.getRequestCode(), r.getPermission());
        } else if (event instanceof TargetPage) {
            // Any other target page name is ignored.
            TargetPage target = (TargetPage) event;
            if (target.getTargetPage().trim().equalsIgnoreCase("Design")) {
                openGallery();
            }
        } else if (event instanceof BirthdayEntry) {
            BirthdayEntry entry = (BirthdayEntry) event;
            onTitleChanged(entry.getBirthdayTitle());
        } else if (event instanceof DateHolder) {
            DateHolder dateHolder = (DateHolder) event;
            onDateChanged(dateHolder.getDate());
        } else if (event instanceof TimeValue) {
            saveCurrentCountDown();
        } else if (event instanceof CountdownUiHolder) {
            CountdownUiHolder uiHolder = (CountdownUiHolder) event;
            applyCountDownItem(uiHolder.getUIData());
        } else if (event instanceof MusicSavedEvent) {
            playAndResetMusic();
            updateMusicState(false);
        } else if (event instanceof TextPickedEvent) {
            TextPickedEvent textPicked = (TextPickedEvent) event;
            onTextChanged(textPicked.getText());
        } else if (event instanceof PageHolder) {
            // The background path is read back from the settings stored for this birthday.
            // loadBackgroundImage(null) then loads that stored path.
            presenter.setBgImagePath(new SettingsDao(getApplicationContext()).getSettings(presenter.getBirthdayId()).getBgImagePath());
            loadBackgroundImage(null);
        } else if (event instanceof LayoutChange) {
            updateLayout();
        } else if (event instanceof BlurChange) {
            loadBackgroundImage(presenter.getBgImagePath());
        } else if (event instanceof ShapeChoice) {
            ThemeStyler.getInstance().applyFullBackground(stickerView, selectionIndicatorView, footerShapeView, getApplicationContext());
            changed = true;
            updateLayout();
        } else if (event instanceof FrameChoice) {
            ThemeStyler.getInstance().applyBackground(frameImageView, firstPersonImageView, selectionIndicatorView, getApplicationContext());
            changed = true;
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DesignCountDownActivity.this::onTickFrame));
        } else if (event instanceof ImageSizeEvent) {
            ImageSizeEvent sizeEvent = (ImageSizeEvent) event;
            // The shared metaTag decides what is resized: sticker size for a selected sticker,
            // frame size for a selected person photo. Any other selection only re-runs layout and
            // marks the design changed.
            if (ThemeStyler.metaTag.equals(UiElement.META_STICKER_TAG)) {
                ThemeStyler.bgImageSize = sizeEvent.getSize();
                ThemeStyler.getInstance().applyBgSizes(stickerView, selectionIndicatorView, footerShapeView, getApplicationContext());
            } else if (ThemeStyler.metaTag.equals(UiElement.META_DP_TAG)) {
                ThemeStyler.frameSize = sizeEvent.getSize();
                ThemeStyler.getInstance().applyBackgroundLayout(frameImageView, firstPersonImageView, selectionIndicatorView, getApplicationContext());
            }
            // Layout waits 100ms so the resized views have been measured before positions are
            // computed from them.
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DesignCountDownActivity.this::onTickSize));
            changed = true;
        } else if (event instanceof StickerAlphaEvent) {
            StickerAlphaEvent stickerAlpha = (StickerAlphaEvent) event;
            ThemeStyler.bgImageAlpha = stickerAlpha.getProgress();
            ThemeStyler.getInstance().applyThemeBackground(stickerView, footerShapeView, getApplicationContext());
            changed = true;
        } else if (event instanceof TextAlphaEvent) {
            TextAlphaEvent textAlpha = (TextAlphaEvent) event;
            // The text alpha, background alpha and size handlers read selectedView's id, so they
            // rely on an element being selected when the footer sends them.
            ThemeStyler.getInstance().setFgAlphaById(selectedView.getId(), textAlpha.getProgress());
            applyTextColors();
            changed = true;
        } else if (event instanceof TextBgAlphaEvent) {
            TextBgAlphaEvent textBgAlpha = (TextBgAlphaEvent) event;
            ThemeStyler.getInstance().setBgAlphaById(selectedView.getId(), textBgAlpha.getProgress());
            applyTextBackgrounds();
            changed = true;
        } else if (event instanceof TextColor) {
            applyTextColors();
            changed = true;
        } else if (event instanceof TextBgColor) {
            applyTextBackgrounds();
            changed = true;
        } else if (event instanceof TextSize) {
            changed = true;
            TextSize textSize = (TextSize) event;
            ThemeStyler.getInstance().setTextSizeById(textSize.getSize(), selectedView.getId());
            applyTextScales();
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DesignCountDownActivity.this::onTickTextSize));
        } else if (event instanceof FontChoice) {
            applyTextSizes();
            applyTextScales();
            changed = true;
            disposables.add(Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DesignCountDownActivity.this::onTickFont));
        } else if (event instanceof NavigationState) {
            // Success with navigation finishes the edit. Success without navigation does nothing,
            // and failure shows an error toast.
            NavigationState navObj = (NavigationState) event;
            if (navObj.getStatus()) {
                if (navObj.getNavigationStatus()) {
                    finishDesignEdit();
                }
            } else {
                showChangeError();
            }
        } else if (event instanceof ProgressDoneEvent) {
            hideProgress();
        } else if (event instanceof ThemeChangedEvent) {
            recreateActivity();
            ThemePickerPopup.getInstance().dismiss();
        }
    }

    /**
     * Keeps the edit icon and outline on the selected view after its size has changed.
     */
    private void repositionViews() {
        positionEditIcon(selectedView);
        positionEditBackground(selectedView);
    }

    /**
     * Applies a loaded design: theme values first, then this countdown's saved styling and meta
     * tags only when the theme allows design. Then it stores the item, which the image loaders
     * require to be non-null.
     */
    private void applyCountDownItem(ThemeConfig item) {
        if (!isAlive() || item == null) return;
        // getIdentifier returns 0 when no drawable has the stored name, and that 0 is what
        // applyCounterConfig receives.
        int resId = getResources().getIdentifier(presenter.getDetails().getBgImageResourceName(), "drawable", getPackageName());
        ThemeStyler.getInstance().applyThemeConfig(item.getTheme());
        if (item.getTheme().getDesignEnabled()) {
            ThemeStyler.getInstance().applyCounterConfig(presenter.getDetails(), resId);
            ThemeStyler.getInstance().loadMetaTags(presenter.getMetaFields(), getApplicationContext());
        }
        this.currentCountDown = item;
        // The background load waits one second on handler. onDestroy clears handler, so this does
        // not fire after destruction.
        handler.postDelayed(DesignCountDownActivity.this::reloadBackground, 1000);

    }

    /**
     * A null path for the person photo falls back to the page URL. A blank or literal "null" path
     * leaves the current image.
     */
    private void loadFirstPersonImage(String filePath, int requestCode) {
        if (currentCountDown == null) return;
        if (filePath == null && requestCode == REQUEST_CODE_IMAGE_DP) {
            filePath = presenter.getPageUrl();
        }
        if (filePath.trim().equals("") || filePath.trim().equals("null"))
            return;
        if (!filePath.startsWith("file:") && !filePath.startsWith("android.resource:"))
            filePath = "file://" + filePath;
        ImageView imageView = firstPersonImageView;
        // The photo is loaded without memory or disk cache, because the same temporary file name
        // is rewritten for each pick and a cache keyed on the path could show an older image.
        Glide.with(DesignCountDownActivity.this).load(filePath)
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Offers the device gallery or the app's stock images. The chosen index goes to
     * onBrowseChoice, which compares it against the same strings.
     */
    private void showBgPicker() {
        if (!isAlive()) return;
        String[] items = new String[2];
        items[0] = getString(R.string.menu_browse_phone_gallery);
        items[1] = getString(R.string.menu_browse_stock_images);
        new MaterialAlertDialogBuilder(DesignCountDownActivity.this)
                .setTitle("Browse Photo From")
                .setItems(items, (dialog, which) -> onBrowseChoice(items, dialog, which))
                .show();
    }

    /**
     * A null path falls back to the stored background path; with none stored, Glide reports the
     * null model as a failure, which still builds the screen. Blur is forced to 0 when blur is
     * disabled, which selects the unblurred branch.
     */
    private void loadBackgroundImage(String filePath) {
        // Nothing loads until a design has been applied, so the early bus events that reach here
        // before that are ignored.
        if (currentCountDown == null) return;
        int blur = ThemeStyler.blurRadius;
        // Blur is applied only when the presenter says the stored radius is valid.
        if (!presenter.isBlurRadiusValid()) blur = 0;
        if (filePath == null) filePath = presenter.getBgImagePath();
        if (filePath != null && !filePath.startsWith("file:") && !filePath.startsWith("android.resource:"))
            filePath = "file://" + filePath;
        // A blank or literal "null" path returns before Glide is called. Neither listener callback
        // runs then, so this call does not lead to showCountdownIfReady.
        if (filePath != null && (filePath.trim().equals("") || filePath.trim().equals("null")))
            return;
        // Both branches apply the same colour filter, so blurred and unblurred backgrounds get the
        // same tint. The blurred branch blurs before filtering.
        int colorWithAlpha = Color.parseColor("#66000000");
        if (blur <= 0) {
            Glide.with(DesignCountDownActivity.this).load(filePath)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(this)
                    .transform(new ColorFilterTransformation(colorWithAlpha))
                    .into(backgroundView);

        } else {
            Glide.with(DesignCountDownActivity.this).load(filePath)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BlurTransformation(getApplicationContext(), blur), new ColorFilterTransformation(colorWithAlpha))
                    .listener(this)
                    .into(backgroundView);
        }
    }

    /**
     * The result returns through launchForResult with REQUEST_FILE_STORAGE_LOCATION and is handed
     * to presenter.onBgmPicked in handleActivityResult.
     */
    private void pickAudioFile() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        launchForResult(intent, REQUEST_FILE_STORAGE_LOCATION);
    }

    /**
     * Selects the title like selectDefaultView and points the tooltip balloon at the given view.
     */
    private void selectDefaultTitle(View defaultStickerView) {
        if (!isAlive() || titleText == null) return;
        selectDefaultView();
        showBalloon(defaultStickerView);
    }

    private void selectDefaultView() {
        Log.d("xx_workflow_track", "=makeDefaultSelection");
        // Returns if the views have not been built, since titleText is assigned only in
        // setupCountDownViews.
        if (!isAlive() || titleText == null) return;
        clearSelection();
        footerMenu.resetMenuState();
        selectTextView(titleText, UiElement.META_TITLE_TAG);
        footerMenu.dimAllMenuItems();
        ThemeStyler.metaTag = UiElement.META_TITLE_TAG;

    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Only a non-null bitmap result leads on. Setup is posted to the view so it runs after
        // Glide has set the drawable.
        if (resource instanceof BitmapDrawable) {
            if (((BitmapDrawable) resource).getBitmap() != null) {
                if (currentCountDown != null && backgroundView != null)
                    backgroundView.post(() -> onBackgroundReady());
            }
        }
        // Returning false lets Glide go on and set the drawable on the ImageView itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load still leads to showCountdownIfReady, so the editor appears even without a
        // background image.
        if (backgroundView != null) {
            backgroundView.post(() -> onBackgroundLoadFailed());
        }
        return false;
    }

    /**
     * With unsaved changes it asks for confirmation instead of leaving. Without them, and when
     * navNext names CounterActivity by its full class name, it posts DesignClosedEvent before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (changed) {
            showSaveConfirmation();
        } else {
            if (navNext != null && navNext.equalsIgnoreCase("com.selvaria.app.ui.countdown.CounterActivity")) {
                EventBus.getInstance().post(new DesignClosedEvent("Design"));
            }
            finish();
        }
    }

    /**
     * The first part closes the option menus and works out whether this tap selects a view or
     * edits one. The second part acts on the tapped id.
     */
    @Override
    public void onClick(View sender) {

        int clikedViewId = -1;
        clikedViewId = sender.getId();
        // Taps on the music, mute, theme, background, pan and inner browse buttons keep the
        // sub-menus as they are. Any other tap closes both.
        if (clikedViewId != R.id.btn_browse_bgm && clikedViewId != R.id.btn_mute_audio && clikedViewId != R.id.btn_browse_bgm_inner && clikedViewId != R.id.btn_browse_theme && clikedViewId != R.id.btn_browse_bg && clikedViewId != R.id.btn_disable_animation && clikedViewId != R.id.btn_browse_bg_inner) {
            hideBgmOptions();
            hideBgOptions();
        }
        int lastSelectedId = 0;
        // lastSelectedId ends up equal to the tapped id only when the tapped selectable view is
        // already selected. Nothing selected, or a tap on a button, gives 0.
        if (selectedView == null || (sender.getId() != R.id.txtTitleNames && sender.getId() != R.id.wrapper_main_sticker_view && sender.getId() != R.id.img_pic_first_person && sender.getId() != R.id.img_pic_second_person && sender.getId() != R.id.txtTitleDateView && sender.getId() != R.id.txt_msg && sender.getId() != R.id.wrapper_texts && sender.getId() != R.id.activity_edit_counter)) {
            lastSelectedId = 0;
        } else if (selectedView.getId() != sender.getId()) {
            lastSelectedId = clearSelection();
            footerMenu.resetMenuState();
        } else {
            lastSelectedId = selectedView.getId();
        }
        // A tap on the empty root area drops any selection and selects the background.
        if (clikedViewId == R.id.activity_edit_counter) {
            clearSelection();
            footerMenu.resetMenuState();
            selectBackground(rootLayout, UiElement.META_BACKGROUND_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.txtTitleNames) {
            // Second tap edits, first tap selects. The same pattern holds for the digits, sticker,
            // photo, date and message.
            if (lastSelectedId == R.id.txtTitleNames) handleTextClick(sender, lastSelectedId);
            else selectTextView(titleText, UiElement.META_TITLE_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.wrapper_texts) {
            if (lastSelectedId == R.id.wrapper_texts) handleTextClick(sender, lastSelectedId);
            else selectTextView(textsWrapperView, UiElement.META_DIGIT_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.wrapper_main_sticker_view) {
            if (lastSelectedId == R.id.wrapper_main_sticker_view)
                handleTextClick(sender, lastSelectedId);
            else selectStickerView(stickerView, UiElement.META_STICKER_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.img_pic_first_person) {
            // A second tap on the person photo opens the image picker (option 2) after the
            // permission check.
            if (lastSelectedId == R.id.img_pic_first_person) {
                sender.requestFocus();
                requestImagePermission(2);
            } else selectFirstPersonImage(firstPersonImageView, UiElement.META_DP_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.txtTitleDateView) {
            if (lastSelectedId == R.id.txtTitleDateView) handleTextClick(sender, lastSelectedId);
            else selectTextView(dateText, UiElement.META_DATE_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.txt_msg) {
            if (lastSelectedId == R.id.txt_msg) handleTextClick(sender, lastSelectedId);
            else selectTextView(messageText, UiElement.META_BOTTOM_TAG);
            footerMenu.dimAllMenuItems();
        } else if (clikedViewId == R.id.btn_save) {
            saveDesign(true);
        } else if (clikedViewId == R.id.btn_cancel) {
            onBackPressed();
        } else if (clikedViewId == R.id.btn_browse_bg) {
            toggleBgOptions();
            hideBgmOptions();
        } else if (clikedViewId == R.id.btn_browse_bgm) {
            toggleBgmOptions();
            hideBgOptions();
        } else if (clikedViewId == R.id.btn_mute_audio) {
            updateMusicState(true);
        } else if (clikedViewId == R.id.btn_browse_bgm_inner) {
            pickBgmFile();
        } else if (clikedViewId == R.id.btn_browse_bg_inner) {
            showBgPicker();
        } else if (clikedViewId == R.id.btn_browse_theme) {
            openThemeBrowser();
        } else if (clikedViewId == R.id.btn_disable_animation) {
            updateBackgroundPlayback(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        setContentView(R.layout.activity_design_countdown);
        // nav_next is kept as given and may be null. sourceActivity stays empty unless the extra
        // is present.
        navNext = (getIntent().getStringExtra("nav_next"));
        if (getIntent().getStringExtra(ARG_ACTIVITY_SOURCE) != null)
            sourceActivity = getIntent().getStringExtra(ARG_ACTIVITY_SOURCE).trim();
        // The bus subscription is made before the presenter starts loading, so the design event it
        // leads to is not missed.
        subscribeEvents();
        presenter = new CountdownPresenter(getApplicationContext());
        handler = new Handler();
        tickHandler = new Handler();
        // Loading runs on its own. The screen is built only after a CountdownUiHolder event and
        // the background load that follows it.
        presenter.loadDesignAsync();
    }

    @Override
    public void onDestroy() {
        // Clearing both handlers stops the delayed background reload and the per-second tick loop,
        // which would otherwise keep calling this activity's views.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
        }
        // The player is released and set to null so later calls into playMusic or pauseMusic find
        // no player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Music pauses while the screen is not visible. onResume does not resume this player;
        // playMusic replaces it with a new one, so the track starts again.
        if (mediaPlayer != null) mediaPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        trackScreen("Design Page");
        super.onResume();
        // Before setup finishes, setupCountDownViews starts music itself, so resume only restarts
        // it once initialized is true and the setting is on.
        if (initialized) {
            if (presenter.getMusicPlay()) playMusic(presenter.getBgmPath());
        }
    }

    /**
     * A SyncTask is started on every stop.
     */
    @Override
    protected void onStop() {
        (new SyncTask()).execute();
        super.onStop();
    }

    private void showDatePicker() {
        DateTimePickerHelper.getInstance().showDatePicker(this);
    }

    /**
     * Runs on handler after applyCountDownItem. A null path makes loadBackgroundImage use the
     * presenter's stored background.
     */
    private void reloadBackground() {
        loadBackground(null);
    }

    private void onBackgroundLoadFailed() {
        showCountdownIfReady(currentCountDown);
    }

    private void onBackgroundReady() {
        showCountdownIfReady(currentCountDown);
    }

    /**
     * The crop screen opens only when the photo save emitted a value.
     */
    private void onCropDone(String filePath, int requestCode, Boolean saved) {
        if (saved != null) startCrop(filePath, requestCode);
    }

    /**
     * Each onTick method is a timer target that re-runs layout 100ms after its edit so measured
     * sizes are current.
     */
    private void onTickFrame(Long v) {
        updateLayout();
    }

    private void onTickSize(Long v) {
        updateLayout();
    }

    private void onTickTextSize(Long v) {
        updateLayout();
    }

    private void onTickFont(Long v) {
        updateLayout();
    }

    /**
     * The edit icon's click goes to the same editor a second tap on the selected view would open.
     */
    private void onImageBtnClick(int fSViewId, View selectedBtn) {
        handleTextClick(selectedBtn, fSViewId);
    }

    /**
     * Asks again for the permissions from the PermissionRequest event under its original request
     * code.
     */
    private void onPermissionRetry(String[] permission, int requestCode, View view) {
        ActivityCompat.requestPermissions(DesignCountDownActivity.this, permission, requestCode);
    }

    private void onTickTitle(Long v) {
        updateLayout();
    }

    private void onTickDate(Long v) {
        updateLayout();
    }

    private void onTickMessage(Long v) {
        updateLayout();
    }


}
