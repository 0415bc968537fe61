/*
 * An Android screen that runs a live countdown to a moment three days ahead over a KenBurnsView
 * background, and that also takes in shared import links. onCreate binds the views and hides the
 * counter, then loads the background image. It starts a one-second tick that reads segments from
 * BirthdayUtils, styles the views, subscribes to the event bus and asks Firebase Dynamic Links for
 * a pending link. A link starts ImportFService and shows a non-cancelable ImportDialog. With no
 * link, a stored user id leads to handleAuthSuccess, which does its work once per instance because
 * authPending guards it. Bus events drive navigation to the home, edit and countdown screens and
 * the storage-permission flow.
 */
package com.selvaria.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import base.BaseActivity;

import events.EventBus;

import app.birthday.ui.ImportDialog;

import app.style.ThemeStyler;

import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.backup.DisplayUtils;
import app.backup.PrefStore;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ImportContinueEvent;
import com.selvaria.app.reactive.models.EditBirthdayEvent;
import com.selvaria.app.reactive.models.OpenCountDownEvent;
import com.selvaria.app.reactive.models.OpenHomeEvent;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.PermissionResultEvent;
import com.selvaria.app.services.ExportFService;
import com.selvaria.app.services.ImportFService;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ImportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These three lists are the groups that setupAnimations passes to ThemeStyler, so membership
     * decides styling: dateView sits with the counter labels and messageView with the colon
     * separators, and the later applyTextColor calls on those two views run after the group
     * colors.
     */
    private final ArrayList<TextView> counterLabels = new ArrayList<>();
    private final ArrayList<TextView> separatorLabels = new ArrayList<>();
    private final ArrayList<TextView> titleLabels = new ArrayList<>();
    private View fullscreenContent;
    private TextSwitcher daysSwitcher;
    private TextSwitcher hoursSwitcher;
    private TextSwitcher minutesSwitcher;
    private TextSwitcher secondsSwitcher;

    /**
     * Each field holds the last text pushed to its switcher. The tick calls setText only when a
     * segment differs (ignoring case), so the push animation plays only on a real change; starting
     * empty makes the first tick set all four.
     */
    private String daysText = "", hoursText = "",
            minutesText = "", secondsText = "";
    private View wrapper_texts;
    private View stickerWrapper;
    private View counterItemsWrapper;
    private MaterialTextView titleView;
    private MaterialTextView dateView;
    private MediaPlayer bgmPlayer;
    private Handler timer;
    private TextView messageView;
    private CountdownLoader countdownLoader;
    private ImageView footerShape;
    private Uri importUri;
    /**
     * Stays true until the first handleAuthSuccess; the button, the bus, the deep link and the
     * intent extra all go through that method, so only the first of them does any work.
     */
    private Boolean authPending = true;
    /**
     * Rebuilt on every ACTION_DOWN in onStarTouch; the MOVE and UP branches act on the one built
     * by the latest press.
     */
    private com.plattysoft.leonids.ParticleSystem confetti;

    private void openHome() {
        Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
        this.openActivity(intent, false, "Import");
    }

    private void openEdit(String id) {
        if (id != null && !id.isEmpty()) {
            // A null or empty id leaves the previously stored selection in place, yet the edit
            // screen still opens, unlike openCountDown, which does nothing for such an id.
            PrefStore.writePref("selected_bcd_id", id, this.getApplicationContext());
        }
        Intent intent = new Intent(this.getApplicationContext(), EditActivity.class);
        this.openActivity(intent, false, "Import");
    }

    private void handleAuthSuccess() {
        if (authPending) {
            // The flag is cleared before any work, so a second trigger arriving during or after
            // this call returns at once.
            authPending = false;
            // DesignService is initialised before countdownLoader.loadCountdowns runs; keep this
            // order when adding steps.
            DesignService.getInstance().init(getApplicationContext());
            countdownLoader.loadCountdowns();
            logEvent("login", "import_auth_success", "import_auth_success");
        }
    }

    private void startBgm() {
        // MediaPlayer.create returns null when the sound cannot be prepared, so every use of
        // bgmPlayer is null-checked.
        if (bgmPlayer != null) {
            bgmPlayer.start();
            bgmPlayer.setLooping(true);
        }
    }

    private void observeDeepLink() {
        // Both listeners are bound to this activity, so they are dropped when it stops. A lookup
        // that succeeds without a link hands null data to onDeepLink, the same as the failure
        // path.
        FirebaseDynamicLinks.getInstance().getDynamicLink(this.getIntent())
                .addOnSuccessListener(this, this::onDeepLink)
                .addOnFailureListener(this, _event -> {
                    // A failed lookup goes on as a launch without a link.
                    ignoreError(_event);
                    onDeepLink(null);
                });
    }

    private void subscribeEvents() {
        // Events are delivered on the main thread because every handler in handleEvent touches
        // views or starts activities; the subscription joins BaseActivity's disposables.
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    private void layoutViews() {
        ThemeStyler styler = ThemeStyler.getInstance();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Context context = this.getApplicationContext();
        DisplayUtils displayUtils = DisplayUtils.getInstance(context);
        // The title offset depends on titleView.getLineCount(), which is only valid after a layout
        // pass; that is why setupAnimations posts this method instead of calling it.
        int top = displayUtils.getTitleOffset(context, titleView.getLineCount());
        int bottom = displayUtils.getDateOffset(context);
        // Positions are chained upward: the sticker is placed first, dateView is set from the
        // sticker's Y less the date offset, and titleView from dateView's Y less the title offset.
        // Reordering these calls would read stale Y values.
        styler.setViewPosition(stickerWrapper, displayUtils.getStickerX(context, width), displayUtils.getStickerY(context, height));
        styler.setViewPosition(dateView, -1, (int) (stickerWrapper.getY() - bottom));
        styler.setViewPosition(titleView, -1, (int) (dateView.getY() - top));
        styler.setViewPosition(wrapper_texts, -1, displayUtils.getTextsY(context, height));
        styler.setViewPosition(messageView, -1, displayUtils.getMessageY(context, height));

    }

    private void handleImportUri() {
        if (importUri != null) {
            startImportService(importUri.toString());
            // The same link string goes both to the foreground service and to the dialog.
            showImportDialog(importUri.toString());
        }
    }

    private void animateCounterIn() {
        if (!isAlive()) {
            return;
        }
        // Called from Glide's onResourceReady, so the counter zooms in one second after the
        // background image is ready.
        Handler handler = new Handler();
        handler.postDelayed(() -> animateCounterInView(), 1000L);
    }

    private void showImportDialog(String importLink) {
        DialogFragment importDialog = ImportDialog.newInstance(importLink);
        // Not cancelable, so back presses and outside touches cannot dismiss the dialog while the
        // import runs.
        importDialog.setCancelable(false);
        importDialog.show(this.getSupportFragmentManager(), "export_countdown_dialog");
    }


    /**
     * Reveals the views that onCreate set to GONE and that setupAnimations set to INVISIBLE. It
     * runs after the zoom animation ends, or straight away when the background image fails to
     * load; each view is null-checked before use.
     */
    private void showContent() {
        if (!isAlive()) {
            return;
        }
        if (wrapper_texts != null) {
            wrapper_texts.setVisibility(View.VISIBLE);
        }
        if (stickerWrapper != null) {
            stickerWrapper.setVisibility(View.VISIBLE);
        }
        if (counterItemsWrapper != null) {
            counterItemsWrapper.setVisibility(View.VISIBLE);
        }
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (dateView != null) {
            dateView.setVisibility(View.VISIBLE);
        }
    }

    private void showPermissionRationale(int code, String[] permissions) {
        if (!isAlive()) {
            return;
        }
        // Display a SnackBar with an explanation and a button to trigger the request.
        if (fullscreenContent != null) {
            // LENGTH_INDEFINITE keeps the bar until the user acts; its action requests the same
            // permissions under the same code that the PermissionRequest event carried.
            Snackbar.make(fullscreenContent, R.string.permission_storage_import,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.request, view -> requestStoragePermission(permissions, code, view)).show();
        }
    }

    private void setupAnimations() {
        ThemeStyler styler = ThemeStyler.getInstance();
        DisplayUtils displayUtils = DisplayUtils.getInstance(this.getApplicationContext());
        styler.applyFonts(separatorLabels, this.getApplicationContext());
        styler.applyFonts(titleLabels, this.getApplicationContext());
        styler.applyFonts(counterLabels, this.getApplicationContext());
        styler.applyBgSizes(stickerWrapper, null,
                footerShape, this.getApplicationContext());
        styler.applyTextSizes(titleLabels);
        styler.applyDigitTextSizes(separatorLabels);
        styler.applyLabelSizes(counterLabels);
        styler.applyDigitColors(separatorLabels);
        styler.applyDigitLabelColors(counterLabels);
        styler.applyTextColor(titleView, ThemeStyler.nameTextColor, ThemeStyler.textAlpha);
        styler.applyTextColor(dateView, ThemeStyler.dateTextColor, ThemeStyler.textAlpha);
        styler.applyTextColor(messageView, ThemeStyler.postContentTextColor, ThemeStyler.textAlpha);
        styler.applyThemeBackground(stickerWrapper, footerShape, this.getApplicationContext());
        // TextSwitcher calls its factory once for each of its two child views, so each switcher's
        // digits get their font, size and color here. Only the factory differs between the four
        // switchers.
        daysSwitcher.setFactory(() -> createLeadingLabel(displayUtils, styler));
        hoursSwitcher.setFactory(() -> createHourLabel(displayUtils, styler));
        minutesSwitcher.setFactory(() -> createMinuteLabel(displayUtils, styler));
        secondsSwitcher.setFactory(() -> createAccentLabel(displayUtils, styler));
        // Each switcher gets its own in and out Animation instances, loaded from the same two
        // resources.
        Animation days_in = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_in);
        Animation days_out = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_out);
        Animation hours_in = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_in);
        Animation hours_out = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_out);
        Animation minutes_in = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_in);
        Animation minutes_out = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_out);
        Animation seconds_in = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_in);
        Animation seconds_out = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.push_up_out);
        daysSwitcher.setInAnimation(days_in);
        daysSwitcher.setOutAnimation(days_out);
        hoursSwitcher.setInAnimation(hours_in);
        hoursSwitcher.setOutAnimation(hours_out);
        minutesSwitcher.setInAnimation(minutes_in);
        minutesSwitcher.setOutAnimation(minutes_out);
        secondsSwitcher.setInAnimation(seconds_in);
        secondsSwitcher.setOutAnimation(seconds_out);
        // INVISIBLE rather than GONE, so the title is measured; layoutViews runs after the first
        // layout pass, when the title's line count is known.
        titleView.setVisibility(View.INVISIBLE);
        titleView.post(this::layoutViews);

    }

    /**
     * Returns the trimmed stored id, or null when it is missing or blank; for example "  abc "
     * gives "abc" and "   " gives null.
     */
    private String getStoredUserId() {
        String id = PrefStore.readPref("unique_id", getApplicationContext());
        if (id == null || id.trim().equals("")) {
            return null;
        }
        return id.trim();
    }

    private void handlePermissionResult(int requestCode,
                                        String[] permissions, int[] grantResults) {
        // 2125 is the only request code handled here; any other code goes to BaseActivity's
        // onRequestPermissionsResult.
        if (requestCode == 2125) {
            // Only the first grant result is checked. An empty result array, which the platform
            // sends when a request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, start the import.
                if (importUri != null) {
                    // On grant this repeats handleImportUri, and only when a link was already
                    // received.
                    startImportService(importUri.toString());
                    showImportDialog(importUri.toString());
                }
            } else {
                // Permission request was denied.
                Snackbar.make(messageView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void startImportService(String backupPath) {
        Intent importIntent = new Intent(this.getApplicationContext(), ImportFService.class);
        // Any running import or export service is stopped before the new import starts, so a fresh
        // link never runs alongside an earlier job.
        stopService(importIntent);
        Intent exportIntent = new Intent(getApplicationContext(), ExportFService.class);
        stopService(exportIntent);
        // The link travels to ImportFService under the extra key ARG_URL.
        importIntent.putExtra("ARG_URL", backupPath);
        // ContextCompat picks startForegroundService on platform versions that need it and plain
        // startService on older ones.
        ContextCompat.startForegroundService(this.getApplicationContext(), importIntent);
    }

    @Override
    public void onBackPressed() {
        // The exit is logged before the default back handling finishes the screen.
        logEvent("exit_import_page_wo_enter", "exit_app_wo_enter", "quit_app_back_press");
        super.onBackPressed();
    }

    private View createLeadingLabel(DisplayUtils displayUtils, ThemeStyler styler) {
        TextView label = new TextView(this.getApplicationContext());
        // applyFont is given digitTextSize, but setTextSizeSp below sets the final size.
        displayUtils.applyFont(label, ThemeStyler.digitFont,
                ThemeStyler.digitTextSize, this.getApplicationContext());
        label.setIncludeFontPadding(false);
        // The days label is the only one sized with dayTextSize.
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        styler.setTextSizeSp(label, ThemeStyler.dayTextSize);
        label.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        return label;
    }

    private View createHourLabel(DisplayUtils displayUtils, ThemeStyler styler) {
        TextView label = new TextView(this.getApplicationContext());
        displayUtils.applyFont(label, ThemeStyler.digitFont,
                ThemeStyler.digitTextSize, this.getApplicationContext());
        label.setIncludeFontPadding(false);
        styler.setTextSizeSp(label, ThemeStyler.digitTextSize);
        label.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        return label;
    }

    private View createMinuteLabel(DisplayUtils displayUtils, ThemeStyler styler) {
        TextView label = new TextView(this.getApplicationContext());
        displayUtils.applyFont(label, ThemeStyler.digitFont,
                ThemeStyler.digitTextSize, this.getApplicationContext());
        label.setIncludeFontPadding(false);
        styler.setTextSizeSp(label, ThemeStyler.digitTextSize);
        label.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        return label;
    }

    private View createAccentLabel(DisplayUtils displayUtils, ThemeStyler styler) {
        TextView label = new TextView(this.getApplicationContext());
        displayUtils.applyFont(label, ThemeStyler.digitFont,
                ThemeStyler.digitTextSize, this.getApplicationContext());
        label.setIncludeFontPadding(false);
        styler.setTextSizeSp(label, ThemeStyler.digitTextSize);
        // Only the seconds label uses secondsTextColor. The other three share
        // digitTextColor.
        label.setTextColor(Color.parseColor(ThemeStyler.secondsTextColor));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        return label;
    }

    // Emits star particles that follow the finger while the background is touched.
    private boolean onStarTouch(View v, MotionEvent event) {
        // Returning true on every action consumes the gesture, which is what lets MOVE and UP
        // reach this listener after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press builds a system of at most 100 star particles, each living 800 ms,
                // then emits 40 per second at the touch point; MOVE moves the emit point and UP
                // stops emitting while live particles fade out.
                confetti = new com.plattysoft.leonids.ParticleSystem(this, 100, R.drawable.star_pink, 800L);
                confetti.setScaleRange(0.7F, 1.3F);
                confetti.setSpeedRange(0.05F, 0.1F);
                confetti.setRotationSpeedRange(90.0F, 180.0F);
                confetti.setFadeOut(200L, new AccelerateInterpolator());
                confetti.emit((int) event.getX(), (int) event.getY(), 40);
                break;

            case MotionEvent.ACTION_MOVE:
                confetti.updateEmitPoint((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_UP:
                confetti.stopEmitting();
                break;
        }

        return true;
    }

    private void onDeepLink(PendingDynamicLinkData linkData) {

        // Cleared first so that a launch without a link never acts on a link from before.
        importUri = null;

        if (linkData != null) {
            importUri = linkData.getLink();
            try {
                // Keeps the screen awake while the import runs; a failure here is ignored so it
                // cannot block the import.
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }
            if (importUri != null) {
                handleImportUri();
            }
        } else if (getStoredUserId() != null) {
            handleAuthSuccess();
        }
    }

    private void handleEvent(Object event) {
        // Dispatches on the event's type; any type not listed is ignored.
        if (event instanceof ImportContinueEvent) {
            handleAuthSuccess();
        } else if (event instanceof PermissionResultEvent) {
            PermissionResultEvent resultEvent = ((PermissionResultEvent) event);
            handlePermissionResult(resultEvent.getRequestCode(),
                    resultEvent.getPermissions(), resultEvent.getGrantResults());
        } else if (event instanceof PermissionRequest) {
            PermissionRequest requestEvent = ((PermissionRequest) event);
            showPermissionRationale(requestEvent.getRequestCode(),
                    requestEvent.getPermission());
        } else if (event instanceof EditBirthdayEvent) {
            EditBirthdayEvent editEvent = ((EditBirthdayEvent) event);
            openEdit(editEvent.getBirthdayId());
        } else if (event instanceof OpenCountDownEvent) {
            OpenCountDownEvent openEvent = ((OpenCountDownEvent) event);
            openCountDown(openEvent.getBirthdayId());
        } else if (event instanceof OpenHomeEvent) {
            openHome();
        }
    }


    private void animateCounterInView() {
        // counterItemsWrapper was set to GONE in onCreate. The zoom plays on it, and showContent
        // runs when the animation ends to reveal it with the other views.
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        this.counterItemsWrapper.startAnimation(scale);
        scale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                showContent();
            }
        });
    }

    private void openCountDown(String id) {
        // A null or empty id opens nothing and keeps the stored selection unchanged.
        if (id != null && !id.isEmpty()) {
            PrefStore.writePref("selected_bcd_id", id, this.getApplicationContext());
            Intent intent = new Intent(this.getApplicationContext(), CountDownActivity.class);
            this.openActivity(intent, false, "Import");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The settings button only triggers handleAuthSuccess, which does nothing after its first
        // run.
        if (id == R.id.btn_settings) {
            handleAuthSuccess();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // Created before any event or deep link can call handleAuthSuccess, which uses it.
        countdownLoader = new CountdownLoader(getApplicationContext());

        //Counter text & message views
        View content_stub = findViewById(R.id.stub_landing_page_content);
        content_stub.setVisibility(View.VISIBLE);

        fullscreenContent = findViewById(R.id.fullscreen_content);
        TextView _lblDays = (TextView) findViewById(R.id.lbl_days);
        TextView _lblHour = (TextView) findViewById(R.id.lbl_hour);
        TextView _lblMinute = (TextView) findViewById(R.id.lbl_minute);
        TextView _lblSecond = (TextView) findViewById(R.id.lbl_second);
        daysSwitcher = (TextSwitcher) findViewById(R.id.txt_days_switcher);
        hoursSwitcher = (TextSwitcher) findViewById(R.id.txt_hours_switcher);
        minutesSwitcher = (TextSwitcher) findViewById(R.id.txt_minute_switcher);
        secondsSwitcher = (TextSwitcher) findViewById(R.id.txt_second_switcher);
        TextView _lblDaysColon = (TextView) findViewById(R.id.colon_txt_days);
        TextView _lblHourColon = (TextView) findViewById(R.id.colon_txt_hour);
        TextView _lblMinuteColon = (TextView) findViewById(R.id.colon_txt_minute);
        DisplayUtils displayUtils = DisplayUtils.getInstance(this.getApplicationContext());
        messageView = displayUtils.asTextView(findViewById(R.id.txt_msg), false);
        wrapper_texts = findViewById(R.id.wrapper_texts);
        titleView = (MaterialTextView) findViewById(R.id.txtTitleNames);
        stickerWrapper = findViewById(R.id.wrapper_main_sticker_view);
        dateView = (MaterialTextView) findViewById(R.id.txtTitleDateView);
        counterLabels.add(_lblDays);
        counterLabels.add(_lblHour);
        counterLabels.add(_lblMinute);
        counterLabels.add(_lblSecond);
        // dateView joins the counter labels, so it takes their font, size and color group.
        counterLabels.add(dateView);
        separatorLabels.add(messageView);
        separatorLabels.add(_lblDaysColon);
        separatorLabels.add(_lblHourColon);
        separatorLabels.add(_lblMinuteColon);
        titleLabels.add(titleView);
        MaterialButton btnSettings = findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(this);
        // May return null; startBgm, onPause and onDestroy all check for that.
        bgmPlayer = MediaPlayer.create(this, R.raw.bgm);

        KenBurnsView mKenBurns = findViewById(R.id.imgBgAnimView);
        counterItemsWrapper = findViewById(R.id.wrapper_counter_items);
        footerShape = (ImageView) findViewById(R.id.custom_shape_footer);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The background fills its parent with no margins.
        params.setMargins(0, 0, 0, 0);
        mKenBurns.setLayoutParams(params);
        mKenBurns.requestLayout();
        // Touches on the background feed the star particles.
        mKenBurns.setOnTouchListener((v, event) -> onStarTouch(v, event));
        // The counter, sticker, title and date stay hidden until the background image loads, or
        // until the load fails.
        counterItemsWrapper.setVisibility(View.GONE);
        stickerWrapper.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        // Both of Glide's caches are skipped, so the cover is decoded again on each launch.
        Glide.with(this)
                .load(R.drawable.cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .listener(
                        new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                // A failed load skips the zoom and reveals the content straight
                                // away.
                                showContent();
                                // Returning false lets Glide carry on with its normal handling of
                                // the result.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                // Success reveals the content through the one-second delay and the
                                // zoom instead.
                                animateCounterIn();
                                return false;
                            }
                        })
                .transform(new ColorFilterTransformation(Color.parseColor("#A6000000")))
                .into(mKenBurns);
        // The screen shows a countdown to a moment three days from now. The same instant is
        // formatted twice: once as a long readable date for the title, and once in the "yyyy-MM-dd
        // HH:mm:ss" form that updateDates receives.
        Calendar c = Calendar.getInstance();
        // Example: a screen opened on a Monday at 10:00:00 counts down to Thursday at 10:00:00.
        c.add(Calendar.DAY_OF_MONTH, 3);
        Date placeholderDate = c.getTime();
        // The format has no explicit locale, so day and month names follow the device's default
        // locale.
        String formattedDate = new SimpleDateFormat("EEEE dd MMMM yyyy").format(placeholderDate);
        dateView.setText(formattedDate);
        formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(placeholderDate);
        BirthdayUtils.getInstance().updateDates(formattedDate);
        titleView.setText(this.getString(R.string.birthday_title));
        timer = new Handler();
        // Runs every second and reschedules itself at the end, even after an exception, so one bad
        // tick never stops the counter; onDestroy removes it. Segments 0 to 3 are days, hours, minutes and seconds.
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A segment list with fewer than five entries throws here; the catch below
                    // absorbs it and the tick still reschedules.
                    ArrayList<String> countdown_segments = BirthdayUtils.getInstance().getCountdownSegments();
                    if (!countdown_segments.get(0).equalsIgnoreCase(daysText)) {
                        daysText = countdown_segments.get(0);
                        daysSwitcher.setText(daysText);
                    }
                    if (!countdown_segments.get(1).equalsIgnoreCase(hoursText)) {
                        hoursText = countdown_segments.get(1);
                        hoursSwitcher.setText(hoursText);
                    }

                    if (!countdown_segments.get(2).equalsIgnoreCase(minutesText)) {
                        minutesText = countdown_segments.get(2);
                        minutesSwitcher.setText(minutesText);
                    }
                    if (!countdown_segments.get(3).equalsIgnoreCase(secondsText)) {
                        secondsText = countdown_segments.get(3);
                        secondsSwitcher.setText(secondsText);
                    }
                    // While segment 4 is null, all four switchers are forced to "00" and the text
                    // block and message are hidden. This is checked on every tick, so an extra
                    // setText happens only when a value was not already "00".
                    if (countdown_segments.get(4) == null) {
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
                        wrapper_texts.setVisibility(View.GONE);
                        messageView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                timer.postDelayed(this, 1000);
            }
        };
        // The first tick comes one second after creation, so the switchers are empty until then.
        timer.postDelayed(timerRunnable, 1000);
        if (this.getIntent().getStringExtra("source_event") != null) {
            // A launch marked import_completed goes straight to handleAuthSuccess without waiting
            // for a link or a stored id.
            if (this.getIntent().getStringExtra("source_event").equalsIgnoreCase("import_completed")) {
                this.handleAuthSuccess();
            }
            // The extra is removed so that later reads of this intent no longer see it.
            this.getIntent().removeExtra("source_event");
        }
        // setupAnimations needs the switchers and labels bound above. The bus subscription is made
        // before the deep-link lookup starts, whose result can trigger the import flow.
        setupAnimations();
        subscribeEvents();
        observeDeepLink();
    }

    @Override
    public void onPause() {
        if (bgmPlayer != null) {
            // Music paused here resumes in onStart only while no user id is stored.
            bgmPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The counter tick and the player end with the screen.
        timer.removeCallbacksAndMessages(null);
        // The player is released, not just paused; the field is not set to null afterwards.
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Import Page");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The system UI is hidden and the music played only while no user id is stored.
        if (getStoredUserId() == null) {
            this.hideSystemUi();
            startBgm();
        }
    }

    /**
     * Swallows the deep-link failure; the caller then continues as a launch without a link.
     */
    private static void ignoreError(Exception event) {

    }

    private void requestStoragePermission(String[] permissions, int code, View view) {
        // Request the permission.
        ActivityCompat.requestPermissions(this, permissions, code);
    }
}
