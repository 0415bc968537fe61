package com.selvaria.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.EditBirthdayEvent;
import com.selvaria.app.reactive.models.OpenCountDownEvent;
import com.selvaria.app.reactive.models.OpenHomeEvent;
import com.selvaria.app.reactive.models.OpenNextEvent;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.button.MaterialButton;

import base.BaseActivity;
import events.EventBus;
import app.birthday.ui.StorageMigrationDialog;
import listeners.StorageMigrationListener;
import app.style.ThemeStyler;
import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.backup.DisplayUtils;
import app.backup.FileStorage;
import app.backup.PrefStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public class LandingActivity extends BaseActivity implements View.OnClickListener, StorageMigrationListener {

    private TextView messageView;
    private View textsWrapper, counterWrapper, stickerWrapper, muteWrapper;
    private ImageView footerImage;
    private com.plattysoft.leonids.ParticleSystem particles;
    private TextSwitcher quotesSwitcher, daysSwitcher, hoursSwitcher, minutesSwitcher, secondsSwitcher;
    private TextView titleNamesView, titleDateView;
    private ImageButton muteButton;
    private MediaPlayer player;
    private Handler handler;
    private CountdownLoader countdownLoader;
    private long tickCount;
    private final ArrayList<TextView> labelViews = new ArrayList<>();
    private final ArrayList<TextView> colonViews = new ArrayList<>();
    private final ArrayList<TextView> titleViews = new ArrayList<>();
    /**
     * These start empty, so the first tick always differs from them and fills every switcher.
     */
    private String lastDays = "", lastHours = "", lastMinutes = "", lastSeconds = "";
    /**
     * canNavigate starts true and nothing in this class sets it back, so once a navigation request
     * opens a screen, later ones on this instance are ignored.
     */
    private Boolean canNavigate = true;

    private Object pendingEvent; // kept until a pending storage migration is done
    private boolean muted = true;

    /**
     * Routes a navigation event to its destination by inspecting the concrete event type.
     */
    private void dispatchEvent(Object event) {
        // OpenNextEvent and EditBirthdayEvent act at once. OpenCountDownEvent and OpenHomeEvent go
        // through deferEvent, so they wait for any storage migration. Any other type is ignored.
        if (event instanceof OpenNextEvent) {
            openNext();
        } else if (event instanceof EditBirthdayEvent) {
            openEdit(((EditBirthdayEvent) event).getBirthdayId());
        } else if (event instanceof OpenCountDownEvent) {
            deferEvent(event);
        } else if (event instanceof OpenHomeEvent) {
            deferEvent(event);
        }
    }

    /**
     * Reveals the sticker wrapper, zooms in the counter items and then shows the rest of the content.
     */
    private void showSticker() {
        // The rest of the content appears only when this zoom ends, through the listener below.
        if (stickerWrapper != null) stickerWrapper.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        counterWrapper.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Pauses the background music without releasing the {@link MediaPlayer}.
     */
    private void pauseMusic() {
        if (player != null) player.pause();
    }

    /**
     * Navigates to the countdown display screen for the given birthday.
     */
    private void openCountDown(String bcdId) {
        if (this.canNavigate) {
            // The id reaches CountDownActivity through the selected_bcd_id preference, not the
            // intent, so it must be written before the screen starts.
            if (bcdId != null && !bcdId.isEmpty()) {
                this.canNavigate = false;
                PrefStore.writePref("selected_bcd_id", bcdId, getApplicationContext());
                openActivity(new Intent(getApplicationContext(), CountDownActivity.class), false, "Landing");
            }
        }
    }

    /**
     * Navigates to the home screen.
     */
    private void openHome() {
        if (this.canNavigate) {
            this.canNavigate = false;
            openActivity(new Intent(getApplicationContext(), HomeActivity.class), false, "Landing");
        }
    }

    /**
     * Navigates to the edit screen for the given birthday.
     */
    private void openEdit(String bcdId) {
        if (this.canNavigate) {
            this.canNavigate = false;
            // Without an id the edit screen still opens, and selected_bcd_id is not overwritten
            // here.
            if (bcdId != null && !bcdId.isEmpty()) {
                PrefStore.writePref("selected_bcd_id", bcdId, getApplicationContext());
            }
            openActivity(new Intent(getApplicationContext(), EditActivity.class), false, "Landing");
        }
    }

    /**
     * Initialises the design service with the app context and hands over to the countdown loader.
     */
    private void openNext() {
        DesignService.getInstance().init(App.getAppContext());
        this.countdownLoader.loadCountdowns();
    }

    /**
     * Starts the looping background music when not muted, otherwise pauses it.
     */
    private void updateMusic() {
        // muted starts true, so no music plays until the user taps the mute button.
        if (!this.muted) {
            // A new player is created whenever the current one is missing or not playing. That
            // includes after pauseMusic, so music that comes back starts from the beginning of the
            // track; the paused player it replaces is released.
            if (this.player == null || !this.player.isPlaying()) {
                if (this.player != null) this.player.release();
                this.player = MediaPlayer.create(this, R.raw.bgm);
                this.player.start();
                this.player.setLooping(true);
            }
        } else {
            pauseMusic();
        }
    }

    /**
     * Replays the navigation event that was deferred during a storage migration.
     */
    private void dispatchPending() {
        if (pendingEvent != null) {
            if (pendingEvent instanceof OpenCountDownEvent) {
                openCountDown(((OpenCountDownEvent) pendingEvent).getBirthdayId());
            } else if (pendingEvent instanceof OpenHomeEvent) {
                openHome();
            }
            // Cleared after dispatch so a later onMigrationContinue does not replay it.
            pendingEvent = null;
        }
    }

    /**
     * Subscribes to the app event bus and routes each event through {@link #dispatchEvent(Object)}.
     */
    private void subscribeEvents() {
        disposables.add(EventBus
                .getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchEvent));
    }

    /**
     * Positions the sticker, the titles above it, the texts wrapper, the message and the quotes
     * from the screen size.
     */
    private void layoutViews() {
        ThemeStyler themeStyler = ThemeStyler.getInstance();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        Context context = getApplicationContext();
        DisplayUtils displayUtils = DisplayUtils.getInstance(context);
        int yAxis = displayUtils.getDateOffset(context);
        float titleViewHeight = titleNamesView.getHeight();
        // For example, a 60 px title height plus 5 dp (10 px at density 2) gives a 70 px step
        // between the names line and the date line.
        int titleViewSpacing = (int) (titleViewHeight + displayUtils.dpToPx(getApplicationContext(), 5.0f));

        themeStyler.setViewPosition(stickerWrapper,
                displayUtils.getStickerX(context, screenWidth),
                displayUtils.getStickerY(context, screenHeight));
        // The date is placed from stickerWrapper.getY() and the names from titleDateView.getY(),
        // so these three calls must stay in this order.
        themeStyler.setViewPosition(titleDateView, -1, (int) (stickerWrapper.getY() - yAxis));
        themeStyler.setViewPosition(titleNamesView, -1, (int) (titleDateView.getY() - titleViewSpacing));
        themeStyler.setViewPosition(textsWrapper, -1, displayUtils.getTextsY(context, screenHeight));
        themeStyler.setViewPosition(messageView, -1, displayUtils.getMessageY(context, screenHeight));
        themeStyler.setViewPosition(quotesSwitcher, -1, displayUtils.getQuotesY(context, screenHeight));
    }

    /**
     * Schedules {@link #showSticker()} to run after a 1-second delay.
     */
    private void scheduleSticker() {
        if (isAlive()) {
            // Scheduled only while the activity is active. showSticker itself does not recheck,
            // but showContent does.
            new Handler().postDelayed(this::showSticker, 1000L);
        }
    }

    /**
     * Makes the countdown texts, quotes switcher, counter items, message view and titles visible.
     */
    private void showContent() {
        if (isAlive()) {
            if (textsWrapper != null) textsWrapper.setVisibility(View.VISIBLE);
            if (quotesSwitcher != null) quotesSwitcher.setVisibility(View.VISIBLE);
            if (counterWrapper != null) counterWrapper.setVisibility(View.VISIBLE);
            if (messageView != null) messageView.setVisibility(View.VISIBLE);
            if (titleNamesView != null) titleNamesView.setVisibility(View.VISIBLE);
            if (titleDateView != null) titleDateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the storage-migration dialog.
     */
    private void showStorageMigrationDialog() {
        if (isAlive()) {
            androidx.fragment.app.DialogFragment newFragment = StorageMigrationDialog.newInstance();
            newFragment.setCancelable(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(newFragment, "storage_migration_dialog")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Hides the mute button hint, toggles the mute state, updates the button icon
     * and starts or pauses the background music.
     */
    private void toggleMute() {
        if (isAlive()) {
            // Any toggle removes the blinking hint; nothing after bindViews makes muteWrapper
            // visible again.
            muteWrapper.clearAnimation();
            muteWrapper.setVisibility(View.GONE);
            muted = !muted;
            if (muted) {
                muteButton.setImageResource(R.drawable.ic_baseline_music_off_white);
            } else {
                muteButton.setImageResource(R.drawable.ic_baseline_music_note_white);
            }
            updateMusic();
        }
    }

    /**
     * Picks a random quote from the {@code best_quotes} string array and shows it in the quotes switcher.
     */
    private void showRandomQuote() {
        if (isAlive() && quotesSwitcher != null) {
            String[] quotesArray = getResources().getStringArray(R.array.best_quotes);
            Random random = new Random();
            // nextInt(0) throws, so best_quotes must hold at least one entry.
            String quote = quotesArray[random.nextInt(quotesArray.length)];
            quotesSwitcher.setText("\" " + quote + " \"");
        }
    }

    /**
     * Styles the labels, colons, titles and message, sets up the view factories and animations
     * of all {@link TextSwitcher} widgets, and lays out the views after 500 ms.
     */
    private void setupSwitchers() {
        ThemeStyler themeStyler = ThemeStyler.getInstance();
        DisplayUtils displayUtils = DisplayUtils.getInstance(getApplicationContext());
        themeStyler.applyFonts(colonViews, getApplicationContext());
        themeStyler.applyFonts(titleViews, getApplicationContext());
        themeStyler.applyFonts(labelViews, getApplicationContext());
        displayUtils.applyFont(messageView, ThemeStyler.dateFont, ThemeStyler.msgTextSize, getApplicationContext());
        themeStyler.applyBgSizes(stickerWrapper, null, footerImage, getApplicationContext());
        themeStyler.applyTextSizes(titleViews);
        themeStyler.applyDigitTextSizes(colonViews);
        themeStyler.applyLabelSizes(labelViews);
        themeStyler.setTextSizeSp(messageView, ThemeStyler.msgTextSize);
        themeStyler.applyDigitColors(colonViews);
        themeStyler.applyDigitLabelColors(labelViews);
        // titleDateView is also in labelViews, so the list-wide label styling above reaches it
        // too. These per-view calls run after that styling.
        themeStyler.applyTextColor(titleNamesView, ThemeStyler.nameTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(titleDateView, ThemeStyler.dateTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(messageView, ThemeStyler.postContentTextColor, ThemeStyler.textAlpha);
        themeStyler.applyThemeBackground(stickerWrapper, footerImage, getApplicationContext());
        // This runs after the titleViews font styling, so whatever it sets on titleNamesView
        // replaces what that styling set.
        displayUtils.applyFont(titleNamesView, ThemeStyler.nameFont, ThemeStyler.nameTextSize, getApplicationContext());
        themeStyler.setTextSizeSp(titleNamesView, ThemeStyler.nameTextSize);
        quotesSwitcher.setFactory(() -> makeQuoteView(displayUtils, themeStyler));
        quotesSwitcher.setInAnimation(getApplicationContext(), R.anim.quotes_fade_in);
        quotesSwitcher.setOutAnimation(getApplicationContext(), R.anim.quotes_fade_out);
        daysSwitcher.setFactory(() -> makeDaysView(displayUtils, themeStyler));
        hoursSwitcher.setFactory(() -> makeHoursView(displayUtils, themeStyler));
        minutesSwitcher.setFactory(() -> makeMinutesView(displayUtils, themeStyler));
        secondsSwitcher.setFactory(() -> makeSecondsView(displayUtils, themeStyler));
        // Each switcher gets its own in and out Animation objects. One Animation instance keeps
        // its own timing state, so sharing it between switchers that animate at the same moment
        // lets them reset each other.
        Animation daysIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        Animation daysOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
        Animation hoursIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        Animation hoursOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
        Animation minutesIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        Animation minutesOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
        Animation secondsIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in);
        Animation secondsOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out);
        daysSwitcher.setInAnimation(daysIn);
        daysSwitcher.setOutAnimation(daysOut);
        hoursSwitcher.setInAnimation(hoursIn);
        hoursSwitcher.setOutAnimation(hoursOut);
        minutesSwitcher.setInAnimation(minutesIn);
        minutesSwitcher.setOutAnimation(minutesOut);
        secondsSwitcher.setInAnimation(secondsIn);
        secondsSwitcher.setOutAnimation(secondsOut);
        // INVISIBLE rather than the GONE set in bindViews, so the view is measured and getHeight()
        // in layoutViews returns its real height. A GONE view measures 0, and the names would then
        // sit only 5 dp above the date.
        titleNamesView.setVisibility(View.INVISIBLE);
        // The 500 ms delay lets a layout pass finish first, because layoutViews reads measured
        // heights and current positions.
        disposables.add(
                    Observable
                            .timer(500L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::layoutAfterDelay));
    }

    /**
     * Keeps the event, then either shows the migration dialog (if a storage migration
     * is needed) or immediately dispatches the pending navigation.
     *
     * @param event The deferred navigation event.
     */
    private void deferEvent(Object event) {
        // Only one event is held. A second deferred event that arrives before the migration
        // finishes replaces the first.
        this.pendingEvent = event;
        if (FileStorage.getInstance().needsStorageMigration()) {
            showStorageMigrationDialog();
        } else {
            dispatchPending();
        }
    }

    private String getStoredUserId() {
        String userId = PrefStore.readPref("unique_id", getApplicationContext());
        // Null, empty or whitespace-only ids count as no user. Any other id is returned trimmed.
        if (userId == null || userId.trim().equals("") == true) {
            userId = null;
        } else {
            userId = userId.trim();
        }
        return userId;
    }

    /**
     * Binds the landing page views, loads the background image, sets the target date
     * three days ahead and starts the one-second countdown tick.
     */
    private void bindViews() {
        TextView lblDays = findViewById(R.id.lbl_days);
        TextView lblHour = findViewById(R.id.lbl_hour);
        TextView lblMinute = findViewById(R.id.lbl_minute);
        TextView lblSecond = findViewById(R.id.lbl_second);
        this.daysSwitcher = (TextSwitcher) findViewById(R.id.txt_days_switcher);
        this.hoursSwitcher = (TextSwitcher) findViewById(R.id.txt_hours_switcher);
        this.minutesSwitcher = (TextSwitcher) findViewById(R.id.txt_minute_switcher);
        this.secondsSwitcher = (TextSwitcher) findViewById(R.id.txt_second_switcher);
        this.quotesSwitcher = (TextSwitcher) findViewById(R.id.txtQuotesSwitcher);
        TextView colon1 = findViewById(R.id.colon_txt_days);
        TextView colon2 = findViewById(R.id.colon_txt_hour);
        TextView colon3 = findViewById(R.id.colon_txt_minute);
        this.messageView = DisplayUtils.getInstance(getApplicationContext()).asTextView(findViewById(R.id.txt_msg), false);
        this.textsWrapper = findViewById(R.id.wrapper_texts);
        this.titleNamesView = (TextView) findViewById(R.id.txtTitleNames);
        this.muteButton = (ImageButton) findViewById(R.id.btn_toggle_mute);
        this.muteWrapper = findViewById(R.id.wrapper_mute_button);
        this.muteButton.setOnClickListener(this);
        this.titleDateView = (TextView) findViewById(R.id.txtTitleDateView);
        this.labelViews.add(lblDays);
        this.labelViews.add(lblHour);
        this.labelViews.add(lblMinute);
        this.labelViews.add(lblSecond);
        // The title date is styled together with the countdown labels.
        this.labelViews.add(this.titleDateView);
        this.colonViews.add(colon1);
        this.colonViews.add(colon2);
        this.colonViews.add(colon3);
        this.titleViews.add(this.titleNamesView);
        ((TextView) findViewById(R.id.lblTermsView)).setMovementMethod(LinkMovementMethod.getInstance());
        ((MaterialButton) findViewById(R.id.btn_settings)).setOnClickListener(this);
        ImageView backgroundImage = (KenBurnsView) findViewById(R.id.imgBgAnimView);
        this.counterWrapper = findViewById(R.id.wrapper_counter_items);
        this.stickerWrapper = findViewById(R.id.wrapper_main_sticker_view);
        this.footerImage = (ImageView) findViewById(R.id.custom_shape_footer);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The background covers the whole layout.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(0, 0, 0, 0);
        backgroundImage.setLayoutParams(contentParams);
        backgroundImage.requestLayout();
        backgroundImage.setOnTouchListener((v, event) -> onStarTouch(v, event));
        this.muteWrapper.setVisibility(View.VISIBLE);
        this.muteButton.setVisibility(View.VISIBLE);
        // Counter, sticker and titles start GONE. They appear after the cover image loads, through
        // showSticker and showContent.
        this.counterWrapper.setVisibility(View.GONE);
        this.stickerWrapper.setVisibility(View.GONE);
        this.titleNamesView.setVisibility(View.GONE);
        this.titleDateView.setVisibility(View.GONE);
        // Color.parseColor reads "#A6000000" as ARGB: alpha 0xA6 is 166 of 255, roughly 65% opaque
        // black.
        Glide
                .with(this)
                .load(R.drawable.cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Once the cover drawable is delivered, the sticker follows one second
                        // later.
                        LandingActivity.this.scheduleSticker();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object obj, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        // The other callback shows the content without the sticker, so the counter
                        // and texts still appear when no cover arrives.
                        LandingActivity.this.showContent();
                        return false;
                    }
                })
                .transform(new ColorFilterTransformation(Color.parseColor("#A6000000")))
                .into(backgroundImage);

        // The target is always three days from the moment the page opens. updateDates receives it
        // as yyyy-MM-dd HH:mm:ss text, while the title shows the weekday, day, month name and
        // year.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        Date date = calendar.getTime();
        String strDate = new SimpleDateFormat("EEEE dd MMMM yyyy").format(date);
        this.titleDateView.setText(strDate);
        String parseDates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        BirthdayUtils.getInstance().updateDates(parseDates);
        this.titleNamesView.setText(getString(R.string.birthday_title));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_anim);
        this.muteWrapper.startAnimation(animation);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> countdown = BirthdayUtils.getInstance().getCountdownSegments();
                    // Each segment is pushed only when it differs from the value last shown, so
                    // the push-up animation plays only for digits that actually changed. The
                    // comparison ignores case.
                    if (!countdown.get(0).equalsIgnoreCase(LandingActivity.this.lastDays)) {
                        LandingActivity.this.lastDays = countdown.get(0);
                        LandingActivity.this.daysSwitcher.setText(LandingActivity.this.lastDays);
                    }
                    if (!countdown.get(1).equalsIgnoreCase(LandingActivity.this.lastHours)) {
                        LandingActivity.this.lastHours = countdown.get(1);
                        LandingActivity.this.hoursSwitcher.setText(LandingActivity.this.lastHours);
                    }
                    if (!countdown.get(2).equalsIgnoreCase(LandingActivity.this.lastMinutes)) {
                        LandingActivity.this.lastMinutes = countdown.get(2);
                        LandingActivity.this.minutesSwitcher.setText(LandingActivity.this.lastMinutes);
                    }
                    if (!countdown.get(3).equalsIgnoreCase(LandingActivity.this.lastSeconds)) {
                        LandingActivity.this.lastSeconds = countdown.get(3);
                        LandingActivity.this.secondsSwitcher.setText(LandingActivity.this.lastSeconds);
                    }
                    // A null fifth segment marks the countdown as finished. Every digit is then
                    // forced to "00", each only once, and the texts and message are hidden. The
                    // list must hold at least five entries; otherwise get(4) throws and the catch
                    // below swallows it for this tick.
                    if (countdown.get(4) == null) {
                        if (!LandingActivity.this.lastDays.equalsIgnoreCase("00")) {
                            LandingActivity.this.lastDays = "00";
                            LandingActivity.this.daysSwitcher.setText(LandingActivity.this.lastDays);
                        }
                        if (!LandingActivity.this.lastHours.equalsIgnoreCase("00")) {
                            LandingActivity.this.lastHours = "00";
                            LandingActivity.this.hoursSwitcher.setText(LandingActivity.this.lastHours);
                        }
                        if (!LandingActivity.this.lastMinutes.equalsIgnoreCase("00")) {
                            LandingActivity.this.lastMinutes = "00";
                            LandingActivity.this.minutesSwitcher.setText(LandingActivity.this.lastMinutes);
                        }
                        if (!LandingActivity.this.lastSeconds.equalsIgnoreCase("00")) {
                            LandingActivity.this.lastSeconds = "00";
                            LandingActivity.this.secondsSwitcher.setText(LandingActivity.this.lastSeconds);
                        }
                        LandingActivity.this.textsWrapper.setVisibility(View.GONE);
                        LandingActivity.this.messageView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    // A failure in one tick is only printed. The quote step and the re-post below
                    // still run, so the loop keeps ticking.
                    e.printStackTrace();
                }
                // a new quote every 12 ticks
                if (LandingActivity.this.tickCount % 12 == 0) {
                    // tickCount starts at 0, so the first tick, at about 1 s, shows a quote.
                    // Resetting to 0 and then incrementing leaves 1, so the next quote comes when
                    // tickCount reaches 12, at about 13 s, then 25 s.
                    LandingActivity.this.showRandomQuote();
                    LandingActivity.this.tickCount = 0;
                }
                LandingActivity.this.tickCount++;
                // Re-posting this same runnable is what turns it into a one-second loop, until
                // onDestroy removes it. The first run is also delayed by 1000 ms.
                handler.postDelayed(this, 1000L);
            }
        }, 1000L);
        setupSwitchers();
    }

    /**
     * Factory method that the quotes {@link TextSwitcher} calls to create a new child view:
     * centred, limited to 3 lines with ellipsis, and padded.
     *
     * @param displayUtils Display utility from {@link #setupSwitchers()}.
     * @param themeStyler  Theme instance from {@link #setupSwitchers()}.
     * @return A new {@link TextView} configured for the quotes switcher.
     */
    private View makeQuoteView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView textView = new TextView(getApplicationContext());
        displayUtils.applyFont(textView, ThemeStyler.dateFont, ThemeStyler.quotesTextSize, getApplicationContext());
        themeStyler.setTextSizeSp(textView, ThemeStyler.quotesTextSize);
        textView.setTextColor(Color.parseColor(ThemeStyler.dateTextColor));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(5, 5, 5, 5);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Factory method that the days {@link TextSwitcher} calls to create a new child view.
     * @return A {@link TextView} configured for the days switcher.
     */
    private View makeDaysView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView daysTextView = new TextView(getApplicationContext());
        displayUtils.applyFont(daysTextView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        daysTextView.setIncludeFontPadding(false);
        daysTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Unlike the hours, minutes and seconds views, the size applied last here is dayTextSize,
        // not digitTextSize.
        themeStyler.setTextSizeSp(daysTextView, ThemeStyler.dayTextSize);
        daysTextView.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        return daysTextView;
    }

    /**
     * Factory method that the hours {@link TextSwitcher} calls to create a new child view.
     * @return A {@link TextView} configured for the hours switcher.
     */
    private View makeHoursView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView hoursTextView = new TextView(getApplicationContext());
        displayUtils.applyFont(hoursTextView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        hoursTextView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(hoursTextView, ThemeStyler.digitTextSize);
        hoursTextView.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        hoursTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        return hoursTextView;
    }

    /** @return A {@link TextView} configured for the minutes switcher. */
    private View makeMinutesView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView minutesTextView = new TextView(getApplicationContext());
        displayUtils.applyFont(minutesTextView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        minutesTextView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(minutesTextView, ThemeStyler.digitTextSize);
        minutesTextView.setTextColor(Color.parseColor(ThemeStyler.digitTextColor));
        minutesTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        return minutesTextView;
    }

    /** @return A {@link TextView} configured for the seconds switcher, in its own colour. */
    private View makeSecondsView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView secondsTextView = new TextView(getApplicationContext());
        displayUtils.applyFont(secondsTextView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        secondsTextView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(secondsTextView, ThemeStyler.digitTextSize);
        secondsTextView.setTextColor(Color.parseColor(ThemeStyler.secondsTextColor));
        secondsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        return secondsTextView;
    }

    /**
     * Emits star particles where the background is touched and follows the finger until release.
     */
    private boolean onStarTouch(View image, MotionEvent event) {
        // MOVE and UP use the emitter created on DOWN, so they rely on a DOWN having been seen
        // first.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.particles = new com.plattysoft.leonids.ParticleSystem(this, 100, R.drawable.star_pink, 800L);
                particles.setScaleRange(0.7f, 1.3f);
                particles.setSpeedRange(0.05f, 0.1f);
                particles.setRotationSpeedRange(90.0f, 180.0f);
                particles.setFadeOut(200L, new AccelerateInterpolator());
                particles.emit((int) event.getX(), ((int) event.getY()), 40);
                break;
            case MotionEvent.ACTION_MOVE:
                this.particles.updateEmitPoint((int) event.getX(), ((int) event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                this.particles.stopEmitting();
                break;
        }
        // Returning true consumes the gesture, which keeps the following MOVE and UP events coming
        // to this listener.
        return true;
    }

    @Override
    public void onBackPressed() {
        logEvent("exit_land_page_wo_enter", "exit_app_wo_enter", "quit_app_back_press");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_settings) {
            openNext();
        } else if (v.getId() == R.id.btn_toggle_mute) {
            toggleMute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        String user_id = getStoredUserId();
        // Created before openNext, which calls loadCountdowns on it.
        this.countdownLoader = new CountdownLoader(getApplicationContext());
        // With a stored user the landing views are never bound and the app moves straight on. Only
        // visitors without a user id get the animated landing page.
        if (user_id != null) {
            openNext();
        } else {
            findViewById(R.id.stub_landing_page_content).setVisibility(View.VISIBLE);
            bindViews();
        }
        subscribeEvents();
    }

    @Override
    protected void onDestroy() {
        // The tick loop and the player end with the screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Music pauses whenever the screen leaves the foreground.
        pauseMusic();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Landing Page");
        String user_id = getStoredUserId();
        // Full-screen mode and music apply only when no user is stored, matching the onCreate
        // branch that binds the landing views.
        if (user_id == null) {
            hideSystemUi();
            updateMusic();
        }
    }

    @Override
    public void onReportIssue() {
        if (isAlive()) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Issue Report - Failed To Install Security Update");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "Dear Admin, Kindly look into this reported issue. ");
            startActivity(Intent.createChooser(i, "Report Issue"));
        }
    }

    /**
     * Called 500 ms after {@link #setupSwitchers()} to position the views.
     *
     * @param tick Unused Rx tick value.
     */
    private void layoutAfterDelay(Long tick) {
        layoutViews();
    }

    /**
     * Nothing to do on failure; the held event waits for onMigrationContinue.
     */
    @Override
    public void onMigrationFailed() {
    }

    @Override
    public void onMigrationContinue() {
        // Replays the event held by deferEvent, and does nothing when none is held.
        dispatchPending();
    }
}
