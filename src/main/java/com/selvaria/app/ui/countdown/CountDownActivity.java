/*
 * Shows the selected birthday countdown full screen and hangs sharing, screen recording, music,
 * ads and in-app purchases off it. onCreate starts LoadCountdownTask, which reads the countdown's
 * records on a worker thread and fills the model fields. handleCountdownReady then either sends an
 * unfinished countdown to EditActivity or loads the background, whose Glide callbacks apply the
 * theme and call bindCounterViews to inflate a layout stub, style it and start the one-second
 * TickerRunnable. Dialogs and other screens reach back through the shared EventBus, which onEvent
 * dispatches by event class. Static AsyncTask helpers hold a WeakReference and skip their work
 * once the activity is gone.
 */
package com.selvaria.app.ui.countdown;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import app.backup.BirthdayUtils;
import app.backup.BlurTransformation;
import app.backup.DesignService;
import app.backup.DisplayUtils;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.backup.TooltipFactory;
import app.birthday.ui.ExportDialogFragment;
import app.birthday.ui.ReShareDialog;
import app.birthday.ui.ShareOptionsDialog;
import app.birthday.ui.ShareSocialDialog;
import app.birthday.ui.VideoPreviewDialog;
import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.database.ThemeDao;
import app.style.ThemeStyler;
import app.ui.ThemeConfig;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.CounterStyle;
import com.selvaria.app.models.RemoteConfig;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.AppNameHolder;
import com.selvaria.app.reactive.models.BlankModelO1;
import com.selvaria.app.reactive.models.IdHolder;
import com.selvaria.app.reactive.models.ThemesClosedEvent;
import com.selvaria.app.reactive.models.DesignClosedEvent;
import com.selvaria.app.reactive.models.ShareReturnedEvent;
import com.selvaria.app.reactive.models.EditCountdownRequest;
import com.selvaria.app.reactive.models.ReshareRequest;
import com.selvaria.app.reactive.models.CountdownEditedEvent;
import com.selvaria.app.reactive.models.AddCountdownRequest;
import com.selvaria.app.reactive.models.StatusHolderO;
import com.selvaria.app.reactive.models.StatusSetting;
import com.selvaria.app.reactive.models.TypeStartState;
import com.selvaria.app.reactive.models.VideoSource;
import com.selvaria.app.reactive.models.VideoRecordedEvent;
import com.selvaria.app.reactive.models.VideoTitle;
import com.selvaria.app.services.ExportFService;
import com.selvaria.app.services.ImportFService;
import com.selvaria.app.services.RecordVideoService;
import com.selvaria.app.ui.AboutActivity;
import com.selvaria.app.ui.EditActivity;
import com.selvaria.app.ui.HomeActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.skydoves.balloon.Balloon;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import listeners.ExportListener;

import events.EventBus;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.AlarmScheduleTask;
import tasks.PageLoadedEvent;
import tasks.PurchaseRestoreTask;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CountDownActivity extends BaseActivity implements
        RequestListener<Drawable>,
        ExportListener,
        CompoundButton.OnCheckedChangeListener,
        com.android.billingclient.api.PurchasesUpdatedListener,
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        com.google.firebase.database.ValueEventListener {
    /**
     * Background view, looked up in loadBackgroundImage right after its stub is inflated;
     * bindCounterViews later resizes it and attaches the sparkle touch handler, so
     * loadBackgroundImage must run first.
     */
    private ImageView backgroundImage;
    private TextView congratsView;
    private TextView titleView;
    private View stickerWrapper;
    private ImageView settingsButton;
    private NavigationView navView;
    private TextView dateView;
    private TextView countdownLabel;
    private TextSwitcher daysSwitcher;
    private TextSwitcher hoursSwitcher;
    private TextSwitcher minutesSwitcher;
    private TextSwitcher secondsSwitcher;
    /**
     * Set by recordConnection once the bind made in startRecording connects; null until then.
     */
    RecordVideoService recordService;
    private TextView messageView;
    private TextSwitcher quotesSwitcher;
    private View textsWrapper;
    private View watermarkView;
    private DrawerLayout drawerLayout;
    private ImageView firstPersonImage;
    private ImageView frameImage;
    private ImageView footerShape;
    /**
     * Created lazily in shareImageViaSdk; onActivityResult forwards every result except the
     * screen-capture code 1232 to it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * The ThemeConfig built by LoadCountdownTask, whose fields carry this countdown's settings;
     * the share methods test getPreview, which holds the selected countdown id, before bringing
     * the CTA buttons back.
     */
    private ThemeConfig currentCountdown;
    private BirthdaySettings settingsModel;
    private BirthdayEvent birthdayModel;
    private CounterStyle counterModel;
    /**
     * Dynamic UI elements of this countdown, filled by LoadCountdownTask and handed to
     * ThemeStyler.loadMetaTags when the design tool is enabled.
     */
    private ArrayList<UiElement> uiElements;
    private MediaPlayer mediaPlayer;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    private Handler handler;
    /**
     * Reused across calls to bindCounterViews; onDestroy removes it from handler so no tick runs
     * after teardown.
     */
    private TickerRunnable tickerRunnable;
    /**
     * Current music-on state, seeded from the saved flag in bindCounterViews and changed by
     * setMusicPlaying; bindCounterViews and onResumeTick start playback only while it is true.
     */
    private Boolean musicPlaying = Boolean.TRUE;
    private com.plattysoft.leonids.ParticleSystem particleSystem;
    /**
     * Set in bindCounterViews when the birthday is today; it swaps the track to the birthday song,
     * skips the ticker and keeps the counter hidden behind the congratulations text.
     */
    private boolean isBirthday = false;
    /**
     * Id of the countdown being shown, read from the selected_bcd_id pref by LoadCountdownTask;
     * music and notification settings are saved under it.
     */
    private String birthdayId = "";
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while it
     * is set.
     */
    boolean serviceBound = false;
    /**
     * Four unit labels in the order days, hours, minutes, seconds, appended once in
     * bindCounterViews and styled as a group by ThemeStyler and DisplayUtils.
     */
    private final ArrayList<TextView> countLabels = new ArrayList<>();
    /**
     * The three colon views between the four counter units, appended in bindCounterViews alongside
     * countLabels.
     */
    private final ArrayList<TextView> colonLabels = new ArrayList<>();
    /**
     * Last text shown in each switcher; updateCountdownTick compares against these so setText,
     * which plays the push-up animation, runs only on change: the seconds switcher animates every
     * tick, the days switcher only when the day count drops.
     */
    private String lastDaysText = "";
    private String lastHoursText = "";
    private String lastMinutesText = "";
    private String lastSecondsText = "";
    /**
     * Tick counter that paces the random quotes in updateCountdownTick.
     */
    private long tickCount;
    /**
     * Weak reference to this activity, set first thing in onCreate; bindCounterViews,
     * showCounterViews and onMuteToggled stop when it has been cleared.
     */
    WeakReference<CountDownActivity> activityRef;
    /**
     * Filled by readWidgetId from the launching intent; keeps its initial 0 when the intent has no
     * extras.
     */
    int appWidgetId = 0;
    /**
     * Non-null once the help tooltip has been created, which stops showHelpBalloon from building a
     * second one in this activity instance.
     */
    private Balloon helpBalloon;
    /**
     * Assigned by LoadCountdownTask; onNotifySwitchChanged does nothing while it is still null.
     */
    private SettingsDao settingsStore;
    /**
     * System projection service fetched in onCreate; requestScreenCapture asks it for the capture
     * consent intent.
     */
    private MediaProjectionManager projectionManager;
    private FrameLayout adContainer;
    private BillingClient billingClient;
    /**
     * Details of the ad-removal product, kept by onSkuDetails; startAdRemovalPurchase needs it to
     * launch billing and showAdRemovalDialog reads its price label.
     */
    private SkuDetails adRemovalSku;
    private com.google.android.gms.ads.AdView bannerAd;
    /**
     * Trimmed ARG_ACTIVITY_SOURCE extra; the value Home makes onBackPressed return to HomeActivity
     * instead of EditActivity.
     */
    private String sourceActivity = "";
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Loading animation found in bindCounterViews; showCounterViews hides it once the counter is
     * bound.
     */
    private LottieAnimationView loadingView;
    private AlertDialog ratingDialog;
    private View counterItemsWrapper;
    /**
     * Becomes true at the end of bindCounterViews; onResumeTick resumes music only after that, so
     * a resume that happens before loading finishes does not start playback.
     */
    private boolean countdownReady = false;
    /**
     * Set by AdThresholdTask when the launch count reaches the ad-removal interval; the
     * rewarded-ad load callbacks open the ad-removal dialog only while it is true, and onDestroy
     * clears it.
     */
    private boolean showAdRemovalPrompt = false;
    /**
     * Prompt intervals counted in launches; these defaults of 4 and 9 are replaced by remote
     * config values in loadAdSettings, and AdThresholdTask tests the launch count modulo them.
     */
    private long adRemovalInterval = 4L;
    private long premiumInterval = 9L;
    /**
     * Remote switch for interstitials; InterstitialAdTask shows one only while it is true, and
     * PageLoadedEvent receives it together with interstitialFrequency.
     */
    private boolean interstitialEnabled = true;
    /**
     * True while a temporary ad-free period runs, taken from ThemeConfig.getPremium or set by
     * onTempAdFree; it stops ad loading in bindCounterViews and interstitials in
     * InterstitialAdTask.
     */
    private boolean adsDisabled = false;
    /**
     * Passed to PageLoadedEvent when no interstitial is ready; stays 7 until remote config
     * replaces it.
     */
    private long interstitialFrequency = 7L;
    /**
     * Bundled track used when no custom music path is stored; bindCounterViews swaps it for the
     * birthday song on the day itself.
     */
    private int musicResId = R.raw.bgm;
    /**
     * Set when a share or video intent has been launched, or by ShareReturnedEvent; the next
     * onResume clears it and runs InterstitialAdTask.
     */
    private boolean returnedFromShare = false;
    /**
     * True between onResume and onPause; a VideoRecordedEvent opens the preview dialog only while
     * it is set.
     */
    private boolean isResumed = false;

    /**
     * Keeps the RecordVideoService instance from its local binder after startRecording binds;
     * serviceBound tells onDestroy whether unbindService is needed.
     */
    private final ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            RecordVideoService.LocalBinder binder = (RecordVideoService.LocalBinder) service;
            recordService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Change-time button of the notification quote dialog: posting EditCountdownRequest(true)
     * makes onEvent call openEditCountdown, then the dialog closes.
     */
    private static void postStatusAndDismiss(final AlertDialog dialog, final View v) {
        EventBus.getInstance().post(new EditCountdownRequest(true));
        dialog.dismiss();
    }

    /**
     * Non-cancelable dialog shown before recording; the agree button continues to
     * onNotificationPermissionChoice, which leads to the screen-capture consent, and cancel only
     * dismisses it.
     */
    private void showRecordInstructions() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_record_instructions, null);
        builder.setView(dialogView);
        TextView content = dialogView.findViewById(R.id.content);
        content.setText(getString(R.string.msg_record_instructions));

        Button btnSettings = dialogView.findViewById(R.id.agree_button);
        MaterialButton btnCancel = dialogView.findViewById(R.id.btn_cancel);

        final AlertDialog dialog = builder.create();
        // The transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));
        btnSettings.setOnClickListener(view -> onNotificationPermissionChoice(dialog, view));
    }

    /**
     * Shows the watermark for users without premium only; scheduleCapture and startRecording call
     * it so captured output carries it, and hideWatermark removes it again on resume and refresh.
     */
    private void showWatermark() {
        if (isAlive()) {
            if (watermarkView != null) {
                if (!DesignService.getInstance().isPremium(getApplicationContext())) {
                    watermarkView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * ratingValue is the one-element array that onRatingChanged writes into and starts at 4, so
     * submitting without touching the bar counts as 4 and opens the store rating page, while 3.5
     * shows the thank-you toast. The log name carries the value, e.g. rated_4.0, and the
     * post_action_user_rating_ask pref makes RatingPromptTask stop offering the dialog.
     */
    private void onRatingSubmitted(float[] ratingValue, View view) {
        if (ratingValue[0] >= 4) {
            DesignService.getInstance().openStoreRating(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_thank_you_for_the_feedback, Toast.LENGTH_SHORT).show();
        }
        logEvent("rated_" + ratingValue[0], "rating_response", "rating_by_user");
        PrefStore.writePref("post_action_user_rating_ask", "true", getApplicationContext());
        ratingDialog.dismiss();
    }

    /**
     * Share target for code 3: the saved screenshot is decoded as ARGB_8888 into a Bitmap and
     * shown in the SDK ShareDialog as a single SharePhoto. A file that does not decode ends in the
     * error toast. CallbackManager and ShareDialog are created on first use and reused afterwards.
     */
    private void shareImageViaSdk(final String screenshotFilePath) {
        if (isAlive()) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotFilePath, options);
            if (bitmap != null) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                shareDialog.show(content);
            } else {
                Toast.makeText(getApplicationContext(), R.string.msg_error_unable_to_share_the_screenshot, Toast.LENGTH_SHORT).show();
            }
            // scheduleCapture hid the CTA bar; it comes back once a countdown id is present.
            if (currentCountdown.getPreview() != null) {
                showCtaButtons();
            }
        }
    }

    /**
     * Share target for code 5, limited by setPackage to one app. The text body is the countdown
     * title plus the stored share link, or plus the fixed invitation text when no non-blank link
     * is stored; for title Party Time and link L it is Party Time - L. The file is exposed through
     * FileProvider with the package name as authority, and a missing target app ends in the toast.
     */
    private void shareToInstagram(String screenshotFilePath) {
        if (isAlive()) {
            String shareBody = birthdayModel.getBirthdayTitle();
            String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
            if (countdownLink != null && countdownLink.trim().length() > 0) {
                shareBody = shareBody + " - " + countdownLink;
            } else {
                shareBody = shareBody + " - Create your own Birthday Countdown - https://share.example/app";
            }

            screenshotFilePath.startsWith("file:");
            // getUriForFile needs the path to lie inside a location the app's FileProvider
            // exposes; the resulting content URI is what the receiver opens.
            File photoFile = new File(screenshotFilePath);
            Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName(), photoFile);
            if (photoUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.setPackage("com.instagram.android");
                try {
                    this.startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_unable_to_find_selected_app), Toast.LENGTH_SHORT).show();
                }
            }
            if (currentCountdown.getPreview() != null) {
                showCtaButtons();
            }
        }
    }

    /**
     * Share target for code 10. Body and FileProvider steps match shareToInstagram, but the decode
     * only checks that the file is a readable image, the bitmap itself is not sent. The receiver
     * gets temporary read access to the URI, and a successful launch sets returnedFromShare so the
     * next onResume considers an interstitial.
     */
    private void shareToPinterest(String screenshotFilePath) {
        if (isAlive()) {
            String shareBody = birthdayModel.getBirthdayTitle();
            String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
            if (countdownLink != null && countdownLink.trim().length() > 0) {
                shareBody = shareBody + " - " + countdownLink;
            } else {
                shareBody = shareBody + " - Create your own Birthday Countdown - https://share.example/app";
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotFilePath, options);

            if (bitmap != null) {
                screenshotFilePath.startsWith("file:");
                File photoFile = new File(screenshotFilePath);
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName(), photoFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.pinterest");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    this.startActivity(shareIntent);
                    returnedFromShare = true;
                    logEvent("img_share_pinterest", "img_share_pinterest", "img_share_pinterest");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_unable_to_find_selected_app), Toast.LENGTH_SHORT).show();
                }
            }
            if (currentCountdown.getPreview() != null) {
                showCtaButtons();
            }
        }
    }

    /**
     * Runs after the on-screen 3-2-1 countdown in onActivityResult with the capture consent
     * result. Watermark and settings button are set for the video, import and export services are
     * stopped, then RecordVideoService is both started and bound, so it keeps running after an
     * unbind until stopRecordingService stops it.
     */
    private void startRecording(int resultCode, Intent data) {
        showWatermark();
        hideSettingsButton();
        // Stop Import and Export Services
        Intent importService = new Intent(getApplicationContext(), ImportFService.class);
        App.getAppContext().stopService(importService);
        Intent exportService = new Intent(getApplicationContext(), ExportFService.class);
        App.getAppContext().stopService(exportService);
        // Start Record Service
        Intent intent = RecordVideoService.createStartIntent(this, resultCode, data);
        startService(intent);
        bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Share target for code 9, same steps as shareToPinterest with its own package name and log
     * event; a successful launch sets returnedFromShare.
     */
    private void shareToTikTok(String screenshotFilePath) {
        if (isAlive()) {
            String shareBody = birthdayModel.getBirthdayTitle();
            String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
            if (countdownLink != null && countdownLink.trim().length() > 0) {
                shareBody = shareBody + " - " + countdownLink;
            } else {
                shareBody = shareBody + " - Create your own Birthday Countdown - https://share.example/app";
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotFilePath, options);

            if (bitmap != null) {
                screenshotFilePath.startsWith("file:");
                File photoFile = new File(screenshotFilePath);
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName(), photoFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.ss.android.ugc.trill");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    this.startActivity(shareIntent);
                    returnedFromShare = true;
                    logEvent("img_share_tiktok", "img_share_tiktok", "img_share_tiktok");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_unable_to_find_selected_app), Toast.LENGTH_SHORT).show();
                }
            }
            if (currentCountdown.getPreview() != null) {
                showCtaButtons();
            }
        }
    }

    /**
     * Agree button of the recording instructions: with notification permission already held it
     * goes straight to the capture consent, otherwise it asks with request code 15, and
     * onRequestPermissionsResult continues to requestScreenCapture for that code whatever the
     * answer.
     */
    private void onNotificationPermissionChoice(AlertDialog dialog, View view) {
        if (hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            requestScreenCapture();
        } else {
            requestNotificationPermission();
        }
        dialog.dismiss();
    }

    /**
     * Share target for code 6, with the same body and FileProvider steps as the other targeted
     * shares. setType runs twice and the later image/jpeg replaces text/plain, so the intent
     * carries a JPEG stream plus the text. This path does not set returnedFromShare.
     */
    private void shareToWhatsApp(String screenshotFilePath) {
        if (isAlive()) {
            String shareBody = birthdayModel.getBirthdayTitle();
            String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
            if (countdownLink != null && countdownLink.trim().length() > 0) {
                shareBody = shareBody + " - " + countdownLink;
            } else {
                shareBody = shareBody + " - Create your own Birthday Countdown - https://share.example/app";
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotFilePath, options);

            if (bitmap != null) {
                screenshotFilePath.startsWith("file:");
                File photoFile = new File(screenshotFilePath);
                Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName(), photoFile);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.whatsapp");

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.setType("image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    this.startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_unable_to_find_selected_app), Toast.LENGTH_SHORT).show();
                }
            }
            if (currentCountdown.getPreview() != null) {
                showCtaButtons();
            }
        }
    }

    /**
     * Entry point after LoadCountdownTask: a countdown whose page2 is not marked done
     * (getPublished false) goes back to EditActivity, while a finished one waits one second on the
     * main thread and then loads the background, which drives the rest of the binding chain. A
     * null item is ignored.
     */
    private void handleCountdownReady(ThemeConfig item) {
        if (isAlive()) {
            if (item != null) {
                if (!item.getPublished()) {
                    Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                    openActivity(intent, false, "Countdown");
                } else {
                    disposables.add(Observable.timer(1000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> loadBackgroundDelayed(item, aLong)));
                }
            }
        }
    }

    /**
     * Stops RecordVideoService after the user declines screen capture.
     */
    private void stopRecordingService() {
        stopService(new Intent(this, RecordVideoService.class));
    }

    /**
     * Requests details of both one-time products from Play Billing; onSkuDetails receives them.
     * Called only after the billing connection reported response code 0.
     */
    private void queryPurchases() {
        // Query for one time purchases
        List<String> skuList = new ArrayList<>();
        skuList.add("selvaria.adremoval");
        skuList.add("premium_upgrade");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), this::onSkuDetails);
    }

    /**
     * Hides the CTA bar so it is absent from the recording, then asks the system for capture
     * consent under request code 1232, answered in onActivityResult.
     */
    private void requestScreenCapture() {
        hideCtaButtons();
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1232);
    }

    /**
     * Sizes the banner with getAdSize and loads it; the listener only records analytics events.
     * The container stays hidden here until BannerAdTask decides to call showBanner.
     */
    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                logEvent("ad_closed", "countdown_banner_ad_closed", "banner_ad_closed");
            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                super.onAdFailedToLoad(error);
                logEvent("banner_ad_failed_load", "countdown_banner_ad_open", "banner_ad_open");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                logEvent("ad_loaded", "countdown_banner_ad_open", "banner_ad_open");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                logEvent("ad_clicked", "countdown_banner_ad_closed", "banner_ad_clicked");
            }
        });
    }

    /**
     * Reached through ReshareRequest; code 4 makes exportAfterDelay start a fresh export one
     * second later.
     */
    private void reshareCountdown() {
        scheduleAction(4);
        logEvent("reshare_share_countdown", "reshare_countdown_menu", "reshare_click");
    }

    /**
     * Inflates the animated or static background stub depending on getVisible, which holds the
     * pan-effect setting, then loads the path kept in getShareText through Glide. A blank or
     * literal null path skips the image and applies the theme at once; otherwise onResourceReady
     * or onLoadFailed applies it when Glide finishes.
     */
    private void loadBackgroundImage(final ThemeConfig item) {
        if (isAlive()) {
            ViewStub stub;

            if (!item.getVisible()) {
                stub = findViewById(R.id.stub_bg_non_animated_image_content);
            } else {
                stub = findViewById(R.id.stub_bg_animated_image_content);
            }
            if (stub != null) {
                stub.setVisibility(View.VISIBLE);
            }
            // Load Background
            backgroundImage = findViewById(R.id.imgBgView);
            String url = item.getShareText();

            if (url.trim().equals("") || url.trim().equals("null")) {
                applyCountdownTheme(item);
                return;
            }

            // Blur
            int blurAmount = ThemeStyler.blurRadius;
            if (item.getEnabled()) {
                if (!counterModel.getCounterBlur().trim().equals("")) {
                    blurAmount = (int) Float.parseFloat(counterModel.getCounterBlur());
                }
            } else {
                blurAmount = 0;
            }
            // Cover Color
            String coverColor = "#66000000";

            if (!item.getTheme().getDesignEnabled()) {
                blurAmount = (int) item.getTheme().getBgBlur();
            }

            RequestOptions options;

            // A cover filter of greyScale in any letter case selects the grayscale transform, any
            // other value a color tint; a positive radius puts BlurTransformation first, so radius
            // 12 with a cover color blurs the image and then tints it.
            if (blurAmount <= 0) {
                if (item.getTheme() == null || !item.getTheme().getCoverFilter().equalsIgnoreCase("greyScale")) {
                    int filterColor = Color.parseColor(coverColor);
                    if (item.getTheme() != null && item.getTheme().getCoverFilter() != null && !item.getTheme().getCoverFilter().trim().equals("")) {
                        filterColor = Color.parseColor(item.getTheme().getCoverFilter());
                    }
                    options = new RequestOptions()
                            .transform(new ColorFilterTransformation(filterColor));
                } else {
                    options = new RequestOptions()
                            .transform(new GrayscaleTransformation());
                }
            } else {
                if (item.getTheme() == null || !item.getTheme().getCoverFilter().equalsIgnoreCase("greyScale")) {
                    int filterColor = Color.parseColor(coverColor);
                    if (item.getTheme() != null && item.getTheme().getCoverFilter() != null && !item.getTheme().getCoverFilter().trim().equals("")) {
                        filterColor = Color.parseColor(item.getTheme().getCoverFilter());
                    }
                    options = new RequestOptions()
                            .transform(new BlurTransformation(getApplicationContext(), blurAmount), new ColorFilterTransformation(filterColor));
                } else {
                    options = new RequestOptions()
                            .transform(new BlurTransformation(getApplicationContext(), blurAmount), new GrayscaleTransformation());
                }
            }

            // skipMemoryCache makes each load decode again instead of reusing an in-memory copy,
            // while the disk cache may still serve the file; this activity as listener gets the
            // success or failure callback.
            Glide.with(this)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(options)
                    .listener(this)
                    .into(backgroundImage);
        }
    }

    /**
     * Opens a recorded video in any viewer through a FileProvider content URI with temporary read
     * permission; reached from a VideoSource event.
     */
    private void openVideo(String videoFilePath) {
        if (isAlive()) {
            File videoFile = new File(videoFilePath);

            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName(), videoFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    /**
     * Loads a person photo into firstPersonImage: type 2 uses the path kept in getCategory and
     * type 4 the one in getThumbnail. For any other type the URL stays empty and the blank check
     * returns before Glide is called.
     */
    private void loadCounterImage(final ThemeConfig item, int type) {
        if (isAlive()) {
            String url = "";
            ImageView imageView = null;
            if (type == 2) {
                url = item.getCategory();
                imageView = firstPersonImage;
            } else if (type == 4) {
                url = item.getThumbnail();
                imageView = firstPersonImage;
            }

            if (url.trim().equals("") || url.trim().equals("null")) {
                return;
            }

            Glide.with(this)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }
    }

    /**
     * Clears the selected_bcd_id pref, the key LoadCountdownTask reads to pick which countdown to
     * show, before opening EditActivity.
     */
    private void addNewCountdown() {
        if (isAlive()) {
            PrefStore.writePref("selected_bcd_id", "", getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            openActivity(intent, false, "");
        }
    }

    /**
     * Switches to the finished state: the congratulations text appears, the counter texts, quotes,
     * title, sticker and date are hidden, and confetti starts. Runs when the ticker sees the end
     * of the countdown or when the birthday is today.
     */
    private void hideCounterViews() {
        congratsView.setVisibility(View.VISIBLE);
        textsWrapper.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        quotesSwitcher.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        stickerWrapper.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        showConfetti();
    }

    /**
     * Loads the theme into ThemeStyler's static state first, because the binding and styling
     * started by showCounterViews read those statics.
     */
    private void applyCountdownTheme(ThemeConfig item) {
        ThemeStyler.getInstance().applyThemeConfig(item.getTheme());
        showCounterViews(item);
    }

    private void recreateActivity() {
        if (isAlive()) {
            this.recreate();
        }
    }

    /**
     * Pushes ThemeStyler's static style values onto the bound views. With the design tool enabled,
     * the counter style and dynamic elements are loaded into ThemeStyler first, so every read of
     * its fields below sees them. Switcher factories are set here, before the ticker's first
     * setText in bindCounterViews, because a TextSwitcher needs its factory before text can be
     * set.
     */
    private void applyCountdownStyle(final ThemeConfig item) {
        int imgId = 0;
        ThemeStyler themeStyler = ThemeStyler.getInstance();
        DisplayUtils displayUtils = DisplayUtils.getInstance(getApplicationContext());

        // getIdentifier returns 0 when no drawable has that name.
        imgId = getResources().getIdentifier(counterModel.getBgImageResourceName(), "drawable", this.getPackageName());

        if (item.getTheme().getDesignEnabled()) {
            themeStyler.applyCounterConfig(counterModel, imgId);
            themeStyler.loadMetaTags(uiElements, getApplicationContext());
            messageView.setText(ThemeStyler.bottomText);
        }

        // Now style the rest
        themeStyler.applyTextColor(titleView, ThemeStyler.nameTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(congratsView, ThemeStyler.nameTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(countdownLabel, ThemeStyler.themeTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(dateView, ThemeStyler.dateTextColor, ThemeStyler.textAlpha);
        themeStyler.applyTextColor(messageView, ThemeStyler.postContentTextColor, ThemeStyler.textAlpha);

        themeStyler.applyDigitColors(colonLabels);
        themeStyler.applyDigitLabelColors(countLabels);
        themeStyler.applyGradientBg(titleView, ThemeStyler.nameTextBgColor, ThemeStyler.nameTextBgAlpha);
        themeStyler.applyGradientBg(countdownLabel, ThemeStyler.themeTextBgColor, ThemeStyler.digitLabelBgAlpha);

        themeStyler.applyDigitBg(textsWrapper);
        themeStyler.applyDateBg(dateView);
        themeStyler.applyPostContentBg(messageView);

        displayUtils.applyFont(countdownLabel, ThemeStyler.themeFont, ThemeStyler.msgTextSize, getApplicationContext());
        displayUtils.applyFont(dateView, ThemeStyler.dateFont, ThemeStyler.dateTextSize, getApplicationContext());
        displayUtils.applyFont(messageView, ThemeStyler.postContentFont, ThemeStyler.msgTextSize, getApplicationContext());
        displayUtils.applyFont(titleView, ThemeStyler.nameFont, ThemeStyler.nameTextSize, getApplicationContext());
        displayUtils.applyFont(congratsView, ThemeStyler.nameFont, ThemeStyler.nameTextSize, getApplicationContext());

        displayUtils.applyColonFonts(colonLabels, getApplicationContext());
        displayUtils.applyLabelFonts(countLabels, getApplicationContext());

        themeStyler.applyDigitTextSizes(colonLabels);
        themeStyler.setTextSizeSp(titleView, ThemeStyler.nameTextSize);
        themeStyler.setTextSizeSp(congratsView, ThemeStyler.nameTextSize);
        themeStyler.applyLabelSizes(countLabels);
        themeStyler.setTextSizeSp(dateView, ThemeStyler.dateTextSize);
        themeStyler.setTextSizeSp(messageView, ThemeStyler.msgTextSize);
        themeStyler.setTextSizeSp(countdownLabel, ThemeStyler.msgTextSize);

        if (item.getTheme().getId() <= 1) {
            if (stickerWrapper != null) {
                themeStyler.applyFullBackground(stickerWrapper, null, footerShape, getApplicationContext());
            }
        } else {
            if (stickerWrapper != null) {
                themeStyler.applyFullBackground(stickerWrapper, null, footerShape, getApplicationContext());
            }
        }
        if (stickerWrapper != null) {
            themeStyler.applyThemeBackground(stickerWrapper, footerShape, getApplicationContext());
        }
        if (firstPersonImage != null) {
            if (frameImage != null) {
                themeStyler.applyBackground(frameImage, firstPersonImage, null, getApplicationContext());
            }
        }

        // Counters
        quotesSwitcher.setFactory(() -> createQuoteView(displayUtils, themeStyler, item));

        quotesSwitcher.setInAnimation(getApplicationContext(), R.anim.quotes_fade_in);
        quotesSwitcher.setOutAnimation(getApplicationContext(), R.anim.quotes_fade_out);

        daysSwitcher.setFactory(() -> createDaysView(displayUtils, item, themeStyler));
        hoursSwitcher.setFactory(() -> createHoursView(displayUtils, themeStyler));
        minutesSwitcher.setFactory(() -> createMinutesView(displayUtils, themeStyler));
        secondsSwitcher.setFactory(() -> createSecondsView(displayUtils, themeStyler));

        // Each switcher receives its own Animation instances rather than sharing one object
        // between switchers.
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


        // Widths, heights and positions are zero until the views have been laid out, so
        // layoutCounterViews runs after a 100 ms wait on the main thread.
        disposables.add(Observable.timer(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> layoutAfterDelay(item, aLong)));
    }

    /**
     * Binds the views, then reveals the counter with a zoom-in. It stops when binding left
     * loadingView or counterItemsWrapper unset, and on the birthday it removes the loading
     * animation but leaves the counter hidden.
     */
    private void showCounterViews(final ThemeConfig item) {
        if (!isAlive()) {
            return;
        }
        if (activityRef.get() == null) {
            return;
        }
        bindCounterViews(item);

        if (loadingView == null || counterItemsWrapper == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);

        if (isBirthday) {
            return;
        }

        counterItemsWrapper.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        counterItemsWrapper.startAnimation(animation);

        // Quotes, texts and message appear unless the theme explicitly disables quotes; a null
        // flag counts as enabled.
        boolean shouldShowQuotes = true;
        if (item.getTheme() != null
                && item.getTheme().getHasQuotesEnabled() != null
                && !item.getTheme().getHasQuotesEnabled()) {
            shouldShowQuotes = false;
        }

        if (shouldShowQuotes) {
            if (quotesSwitcher != null) {
                quotesSwitcher.setVisibility(View.VISIBLE);
            }
            if (textsWrapper != null) {
                textsWrapper.setVisibility(View.VISIBLE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks a uniformly random entry from R.array.daily_quotes and wraps it in quote marks with a
     * space on each side; the switcher fades the old quote out and the new one in.
     */
    private void showRandomQuote() {
        if (isAlive()) {
            if (quotesSwitcher != null) {
                String[] quotes = getResources().getStringArray(R.array.daily_quotes);
                Random rand = new Random();
                int quoteIndex = rand.nextInt(quotes.length);
                String quote = "\" " + quotes[quoteIndex] + " \"";
                quotesSwitcher.setText(quote);
            }
        }
    }

    /**
     * Opens the design tool with a nav_next class name extra and passes true to openActivity,
     * unlike the edit paths.
     */
    private void openDesignTool() {
        if (isAlive()) {
            Intent intent = new Intent(getApplicationContext(), DesignCountDownActivity.class);
            intent.putExtra("nav_next", "com.selvaria.app.ui.countdown.CounterActivity");
            openActivity(intent, true, "Countdown");
        }
    }

    /**
     * Opens EditActivity on page 1; reached from the quote dialog's change-time button through
     * EditCountdownRequest.
     */
    private void openEditCountdown() {
        if (isAlive()) {
            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            intent.putExtra("ARG_SELECTED_PAGE", 1);
            openActivity(intent, false, "Countdown");
        }
    }

    /**
     * Reads the widget id from the launch extras, with INVALID_APPWIDGET_ID as fallback.
     */
    private void readWidgetId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        }
    }

    /**
     * Fetches and activates remote values with a listener scoped to this activity; onRemoteConfig
     * then copies ad settings whether or not the fetch succeeded, so defaults or earlier activated
     * values apply after a failure.
     */
    private void listenForRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, (task) -> onRemoteConfig(task));
    }

    /**
     * Share type 1: with a stored share link, ReShareDialog is offered with a title and message
     * built from it; without one, scheduleAction(4) starts a new export.
     */
    private void showExportPrevDialog() {
        if (isAlive()) {
            String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
            if (countdownLink != null && countdownLink.trim().length() > 0) {
                String title = birthdayModel.getBirthdayTitle();
                String shareTitle = DesignService.getInstance().getShareTitle(title);
                String shareMessage = DesignService.getInstance().getShareMessage(countdownLink, title);
                DialogFragment dialog = ReShareDialog.newInstance(shareTitle, shareMessage);
                dialog.setCancelable(true);
                getSupportFragmentManager().beginTransaction().add(dialog, "export_prev_countdown_dialog").commit();
            } else {
                scheduleAction(4);
            }
        }
    }

    /**
     * Adaptive banners take their width in dp, so the pixel width is divided by density and
     * truncated: 1080 px at density 2.625 gives 411.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Adds ShareOptionsDialog as a cancelable fragment under the main_share_dialog tag.
     */
    private void showMainShareDialog() {
        if (isAlive()) {
            DialogFragment dialog = ShareOptionsDialog.newInstance();
            dialog.setCancelable(true);
            getSupportFragmentManager().beginTransaction().add(dialog, "main_share_dialog").commit();
        }
    }

    /**
     * Handles launch extras from a notification or from a finished export. NOTIFICATION with a
     * MESSAGE opens the quote dialog; source_event export_completed with link_text opens the
     * export dialog carrying that text. Each extra is removed after use, so a later call on the
     * same intent does not open the dialog again.
     */
    private void handleIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        if (getIntent().getBooleanExtra("NOTIFICATION", false)) {
            String message = getIntent().getStringExtra("MESSAGE");
            if (message != null) {
                showQuoteDialog(message);
            }
            getIntent().removeExtra("NOTIFICATION");
        }
        if (getIntent().getStringExtra("source_event") != null) {
            if (getIntent().getStringExtra("source_event").equalsIgnoreCase("export_completed")) {
                if (getIntent().getStringExtra("link_text") != null) {
                    showExportDialog(getIntent().getStringExtra("link_text"));
                }
            }
            getIntent().removeExtra("source_event");
        }

    }

    /**
     * Share type 3: adds ShareSocialDialog, whose app choice returns as an AppNameHolder event in
     * onEvent.
     */
    private void showSocialShareDialog() {
        if (isAlive()) {
            DialogFragment dialog = ShareSocialDialog.newInstance();
            dialog.setCancelable(true);
            getSupportFragmentManager().beginTransaction().add(dialog, "frag_social_countdown_dialog").commit();
        }
    }

    /**
     * Only purchases in the PURCHASED state count; pending ones wait for a later update. Ad
     * removal sets ad_removal_purchase, premium sets that and premium_purchase too, so premium
     * also removes ads. Purchases not yet acknowledged are acknowledged, since Play Billing
     * refunds purchases that stay unacknowledged.
     */
    private void handlePurchase(Purchase item) {
        if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            List<String> purchasedProducts = item.getSkus();
            for (String pid : purchasedProducts) {
                if (pid.equals("selvaria.adremoval")) {
                    // Ad Removal IAP Successful
                    PrefStore.writePref("ad_removal_purchase", "true", getApplicationContext());
                    // adContainer is set only once bindCounterViews has run, so menu and toast
                    // updates are skipped before the views exist.
                    if (adContainer != null) {
                        hideRemoveAdsItem();
                        Toast.makeText(getApplicationContext(), R.string.ads_removed_sucessfully, Toast.LENGTH_SHORT).show();
                    }
                    logEvent("iap", "ad_removal_success", "iap_purchase_response");
                } else if (pid.equals("premium_upgrade")) {
                    // Premium Upgrade IAP Successful
                    PrefStore.writePref("ad_removal_purchase", "true", getApplicationContext());
                    PrefStore.writePref("premium_purchase", "true", getApplicationContext());
                    if (adContainer != null) {
                        hideRemoveAdsItem();
                    }
                    logEvent("iap", "premium_upgrade_success", "iap_purchase_response");
                }
                if (!item.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                            com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(item.getPurchaseToken())
                                    .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, CountDownActivity::acknowledgePurchase);
                }
            }
        }
    }

    /**
     * Starts or pauses playback and saves the choice as 1 or 0 through SaveSettingTask, the same
     * flag bindCounterViews reads on start. Nothing happens while birthdayId is null, because the
     * setting is stored under that id.
     */
    private void setMusicPlaying(boolean play) {
        if (birthdayId == null) {
            return;
        }

        if (play) {
            playBackgroundMusic();
            musicPlaying = true;
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
            musicPlaying = false;
        }

        SaveSettingTask settingTask = new SaveSettingTask(this, play ? 1 : 0, birthdayId);
        settingTask.execute();
    }

    /**
     * Hides the CTA bar before captures and recordings; failures while looking it up are
     * swallowed.
     */
    private void hideCtaButtons() {
        if (isAlive()) {
            try {
                View buttonsWrap = findViewById(R.id.wrapper_cta_buttons);
                if (buttonsWrap != null) {
                    buttonsWrap.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One tick, run each second by TickerRunnable; returning false stops the ticker.
     * getCountdownSegments gives days, hours, minutes and seconds at indexes 0 to 3 and null at
     * index 4 once the target time is reached, which switches to the finished view. Exceptions are
     * printed and ticking continues.
     */
    private boolean updateCountdownTick() {
        try {
            ArrayList<String> split = BirthdayUtils.getInstance().getCountdownSegments();
            if (!split.get(0).equalsIgnoreCase(lastDaysText)) {
                lastDaysText = split.get(0);
                daysSwitcher.setText(lastDaysText);
            }
            if (!split.get(1).equalsIgnoreCase(lastHoursText)) {
                lastHoursText = split.get(1);
                hoursSwitcher.setText(lastHoursText);
            }
            if (!split.get(2).equalsIgnoreCase(lastMinutesText)) {
                lastMinutesText = split.get(2);
                minutesSwitcher.setText(lastMinutesText);
            }
            if (!split.get(3).equalsIgnoreCase(lastSecondsText)) {
                lastSecondsText = split.get(3);
                secondsSwitcher.setText(lastSecondsText);
            }

            if (split.get(4) == null) {
                // Finished counter
                hideCounterViews();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A quote appears on the first tick and then every twelfth: tickCount 0 shows one and
        // stays 0, the increment makes it 1, and the next quote comes when it reaches 12, twelve
        // ticks later.
        if (tickCount % 12 == 0) {
            showRandomQuote();
            tickCount = 0;
        }
        tickCount++;
        return true;
    }

    private void hideSettingsButton() {
        if (isAlive()) {
            if (settingsButton != null) {
                settingsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A running player is left alone; otherwise any old one is released and a new looping player
     * is built from this countdown's custom music path, or from musicResId when the path is null,
     * blank or the text null. Without settingsModel nothing plays. MediaPlayer.create returns null
     * on failure, hence the final check.
     */
    private void playBackgroundMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            }
        }
        if (settingsModel == null) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        String musicPath = DesignService.getInstance().getMusicPath(settingsModel.getMusicFilePath(), birthdayId);
        if (musicPath != null) {
            if (musicPath.trim().equals("") || musicPath.trim().equals("null")) {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), musicResId);
            } else {
                mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(musicPath));
            }
        } else {
            mediaPlayer = MediaPlayer.create(getApplicationContext(), musicResId);
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    /**
     * Hides the watermark again once captures are over; called on resume and after an edit.
     */
    private void hideWatermark() {
        if (isAlive()) {
            if (watermarkView != null) {
                watermarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the settings button and, one second later, hands the code to exportAfterDelay, where
     * only code 4 triggers the export.
     */
    private void scheduleAction(final int itemValue) {
        if (isAlive()) {
            hideSettingsButton();
            disposables.add(Observable.timer(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> exportAfterDelay(itemValue, aLong)));
        }
    }

    /**
     * Loads the rewarded ad that can grant a temporary ad-free period. Either outcome opens the
     * ad-removal dialog if AdThresholdTask has already asked for the prompt; after a failure the
     * dialog lacks its reward button, which shows only while rewardedAd is set.
     */
    private void loadRewardedAd() {
        com.google.android.gms.ads.rewarded.RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                new com.google.android.gms.ads.AdRequest.Builder().build(), new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                        if (showAdRemovalPrompt) {
                            Log.d("dasdsadas", "===onAdFailedToLoad");
                            showAdRemovalDialog(); // Show Dialog without rewarded ad
                        }
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
                        CountDownActivity.this.rewardedAd = rewardedAd;
                        if (showAdRemovalPrompt) {
                            Log.d("dasdsadas", "===onAdLoaded");
                            showAdRemovalDialog();
                        }
                    }
                });
    }

    /**
     * Prepares the screen for a screenshot: settings and CTA hidden, watermark shown for users
     * without premium, then captureScreenshot saves and shares one second later, giving these
     * visibility changes time to reach the screen before the view is drawn into the file.
     */
    private void scheduleCapture(int itemValue) {
        if (isAlive()) {
            hideSettingsButton();
            hideCtaButtons();
            showWatermark();
            Toast.makeText(getApplicationContext(), R.string.msg_toast_capturing, Toast.LENGTH_LONG).show();
            disposables.add(Observable.timer(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> captureScreenshot(itemValue, aLong)));
        }
    }

    /**
     * Sparkles under the finger on the background: DOWN builds a particle system of up to 100
     * stars living 800 ms and emits 40 per second at the touch point, MOVE follows the finger, and
     * UP stops emitting and brings back the settings button that captures hide. Returning true
     * keeps MOVE and UP events coming to this handler.
     */
    private boolean onCoverTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                particleSystem = new com.plattysoft.leonids.ParticleSystem(this, 100, R.drawable.star_pink, 800);
                particleSystem.setScaleRange(0.7f, 1.3f);
                particleSystem.setSpeedRange(0.05f, 0.1f);
                particleSystem.setRotationSpeedRange(90, 180);
                particleSystem.setFadeOut(200, new AccelerateInterpolator());
                particleSystem.emit((int) motionEvent.getX(), (int) motionEvent.getY(), 40);
                break;
            case MotionEvent.ACTION_MOVE:
                particleSystem.updateEmitPoint((int) motionEvent.getX(), (int) motionEvent.getY());
                break;
            case MotionEvent.ACTION_UP:
                particleSystem.stopEmitting();
                showSettingsButton();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Inflates the middle-content stub named by the theme's layoutId (layoutTwo to layoutEleven,
     * anything else the default), finds the views inside it and wires text, music state, menu,
     * touch, styling, the ticker, remote settings, billing and ads. An inflated ViewStub leaves
     * the hierarchy, so a later call finds no stub and binds nothing, which keeps countLabels and
     * colonLabels from gaining duplicates.
     */
    private void bindCounterViews(ThemeConfig item) {
        // Init Views
        if (!isAlive()) {
            return;
        }
        if (activityRef.get() == null) {
            return;
        }
        ViewStub stub;

        if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutTwo")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_two);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutThree")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_three);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutFour")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_four);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutFive")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_five);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutSix")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_six);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutSeven")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_seven);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutEight")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_eight);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutNine")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_nine);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutTen")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_ten);
        } else if (item.getTheme().getLayoutId().trim().equalsIgnoreCase("layoutEleven")) {
            stub = findViewById(R.id.stub_countdown_middle_content_layout_eleven);
        } else {
            stub = findViewById(R.id.stub_countdown_middle_content);
        }

        if (stub != null) {
            showCtaButtons();
            stub.setVisibility(View.VISIBLE);
            watermarkView = findViewById(R.id.imgWaterMarkView);
            if (firstPersonImage == null) {
                firstPersonImage = findViewById(R.id.img_pic_first_person);
            }
            if (frameImage == null) {
                frameImage = findViewById(R.id.view_frame);
            }
            footerShape = findViewById(R.id.custom_shape_footer);
            counterItemsWrapper = findViewById(R.id.wrapper_counter_items);
            stickerWrapper = findViewById(R.id.wrapper_main_sticker_view);
            TextView daysLabel = findViewById(R.id.lbl_days);
            TextView hoursLabel = findViewById(R.id.lbl_hour);
            TextView minutesLabel = findViewById(R.id.lbl_minute);
            TextView secondsLabel = findViewById(R.id.lbl_second);
            settingsButton = findViewById(R.id.btn_settings);
            adContainer = findViewById(R.id.ad_view_container);
            quotesSwitcher = findViewById(R.id.txtQuotesSwitcher);
            drawerLayout = findViewById(R.id.drawer_layout);
            // Locked closed blocks the edge swipe, so the drawer opens only through the openDrawer
            // calls in onClick.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            loadingView = findViewById(R.id.loadingFunnelView);
            daysSwitcher = findViewById(R.id.txt_days_switcher);
            hoursSwitcher = findViewById(R.id.txt_hours_switcher);
            minutesSwitcher = findViewById(R.id.txt_minute_switcher);
            secondsSwitcher = findViewById(R.id.txt_second_switcher);
            navView = findViewById(R.id.nav_view);

            TextView colDays = findViewById(R.id.colon_txt_days);
            TextView colHours = findViewById(R.id.colon_txt_hour);
            TextView colMinutes = findViewById(R.id.colon_txt_minute);

            titleView = findViewById(R.id.txtTitleNames);
            countdownLabel = findViewById(R.id.lbl_countdown);
            dateView = findViewById(R.id.txtTitleDateView);
            messageView = findViewById(R.id.txt_msg);
            textsWrapper = findViewById(R.id.wrapper_texts);

            congratsView = findViewById(R.id.txt_congratz);

            countLabels.add(daysLabel);
            countLabels.add(hoursLabel);
            countLabels.add(minutesLabel);
            countLabels.add(secondsLabel);

            colonLabels.add(colDays);
            colonLabels.add(colHours);
            colonLabels.add(colMinutes);

            // The date line is the theme's prefix followed by the countdown's date and time,
            // parsed by BirthdayUtils and formatted in the device locale as full weekday,
            // two-digit day, full month name and four-digit year.
            if (birthdayModel.getDateOfBirthday() != null && !birthdayModel.getDateOfBirthday().trim().equals("")) {
                String dateStr = birthdayModel.getDateTime();
                Date date = BirthdayUtils.getInstance().parseDate(dateStr, true);
                SimpleDateFormat myFormat = new SimpleDateFormat("EEEE dd MMMM yyyy");
                String prettyDate = myFormat.format(date);
                dateView.setText(item.getTheme().getPreDateContent() + prettyDate);

                // Birthday is today: switch to the birthday song
                if (BirthdayUtils.getInstance().isBirthdayToday(birthdayModel.getDateOfBirthday())) {
                    isBirthday = true;
                    musicResId = R.raw.happy_bday;
                }
            }

            countdownLabel.setText(item.getTheme().getLblCountDown());

            titleView.setText(birthdayModel.getBirthdayTitle());

            settingsButton.setOnClickListener(this);

            // The stored music flag is the string 1 for on; anything else, including 0 written by
            // SaveSettingTask, means off.
            if (settingsModel.getMusicPlayFlag().equals("1")) {
                musicPlaying = true;
            } else {
                musicPlaying = false;
            }

            navView.setItemIconTintList(null);
            navView.setNavigationItemSelectedListener(this);

            // Hide Design Item
            if (!item.getTheme().getDesignEnabled()) {
                hideDesignItem();
            }

            // The drawer's mute entry carries a switch as its action view. The listener is set
            // before setChecked, so if setChecked changes the switch's state, onMuteToggled runs
            // and setMusicPlaying starts or pauses music and saves the flag.
            MenuItem menuItem = navView.getMenu().findItem(R.id.nav_mute);
            SwitchCompat drawer_switch = menuItem.getActionView().findViewById(R.id.drawer_switch);
            drawer_switch.setOnCheckedChangeListener(this::onMuteToggled);
            drawer_switch.setChecked(musicPlaying);
            counterItemsWrapper.setVisibility(View.GONE);

            titleView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            // Gives the background match-parent size with zero margins; backgroundImage comes from
            // loadBackgroundImage, which runs before this binding.
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            lp.setMargins(0, 0, 0, 0);

            backgroundImage.setLayoutParams(lp);
            backgroundImage.requestLayout();
            backgroundImage.setOnTouchListener(this::onCoverTouch);

            if (!item.getTheme().getPostContentTxt().trim().equals("")) {
                messageView.setText(item.getTheme().getPostContentTxt());
            }

            congratsView.setText(birthdayModel.getBirthdayTitle());
            String dateString = birthdayModel.getDateTime();

            BirthdayUtils.getInstance().updateDates(dateString);

            applyCountdownStyle(item);

            // getPaid holds the shown_msg_to_user pref read by LoadCountdownTask, so the help
            // tooltip keeps appearing until the user has clicked or dismissed it once; posting to
            // the button defers it until after this binding pass.
            boolean paid = item.getPaid();
            String slug = Boolean.toString(paid);
            if (slug.trim().equals("")) {
                paid = false;
            }
            if (!paid) {
                // Only if not paid
                settingsButton.post(() -> scheduleHelpBalloon());
            }
            // Without the birthday, the ticker runs at once and reposts itself each second; on the
            // birthday no ticker runs and the finished view shows straight away.
            handler = new Handler();
            if (!isBirthday) {
                if (tickerRunnable == null) {
                    tickerRunnable = new TickerRunnable(this);
                }
                handler.postDelayed(tickerRunnable, 0);
            } else {
                // For Birthday Message
                hideCounterViews();
            }

            // For layoutEleven the type 4 image loaded here is followed by a type 2 load into the
            // same view near the end of this method; Glide replaces an earlier request on a view
            // with the newer one, unless the type 2 path is blank and returns early.
            if (item.getTheme().getLayoutId().equalsIgnoreCase("layoutTen")) {
                // Load first image
                loadCounterImage(item, 2);
                // Load second image
                loadCounterImage(item, 3);
            } else if (item.getTheme().getLayoutId().equalsIgnoreCase("layoutEleven")) {
                loadCounterImage(item, 4);
            }

            // Remote values are refetched from the server at most once per 3600 seconds; until a
            // fetch succeeds the defaults in R.xml.remote_config_defaults apply.
            remoteConfig = FirebaseRemoteConfig.getInstance();
            com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);

            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // Listens to the appSettings node of the realtime database; every change reaches
            // onDataChange and each cancellation reaches onCancelled.
            FirebaseDatabase.getInstance().getReference().child(
                    "appSettings").addValueEventListener(this);

            // Purchase updates from the billing flow arrive in onPurchasesUpdated;
            // enablePendingPurchases allows purchases that complete later.
            billingClient = BillingClient.newBuilder(getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();

                    // Response code 0 is BillingResponseCode.OK.
                    if (responseCode == 0) { // Play Store is ready
                        queryPurchases();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });

            // getPremium holds the temporary ad-free state that LoadCountdownTask read through
            // isTempAdFree.
            adsDisabled = item.getPremium();

            // Ads load only when no purchase removed them (getLoaded holds isAdRemoved) and no
            // temporary ad-free period runs. A loaded interstitial is kept for showInterstitial
            // and triggers AdThresholdTask with prompting off; a failed load hands over to
            // PageLoadedEvent with the current frequency and switch.
            if (!item.getLoaded() && !adsDisabled) {
                // Show Interstitial
                initAds();
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                com.google.android.gms.ads.interstitial.InterstitialAd.load(getApplicationContext(), getString(R.string.countdown_interstitial), adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                        // Handle the error
                        interstitialAd = null;
                        logEvent("full_ad_failed_load", "countdown_full_screen_ad_open", "full_screen_ad_open");
                        new PageLoadedEvent(CountDownActivity.this, interstitialFrequency, interstitialEnabled)
                                .execute();
                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        CountDownActivity.this.interstitialAd = interstitialAd;
                        new AdThresholdTask(CountDownActivity.this, false)
                                .execute();
                    }
                });

                // The banner is added to its container hidden; BannerAdTask, here and in
                // onResumeTick, decides whether showBanner reveals it.
                bannerAd = new com.google.android.gms.ads.AdView(this);
                bannerAd.setAdUnitId(getString(R.string.banner_counter_footer));
                adContainer.addView(bannerAd);
                adContainer.setVisibility(View.GONE);

                loadBannerAd();
                // Ad removal activation ad
                loadRewardedAd();
            }

            // Runs after the views and models exist, because the dialogs it may open read
            // birthdayModel.
            handleIntentExtras();
            listenForRemoteConfig();
            new BannerAdTask(this).execute();
            new RatingPromptTask(this).execute();
            if (item.getTheme().getLayoutId().equalsIgnoreCase("layoutEleven")) {
                loadCounterImage(item, 2);
            }
            // From here on onResumeTick may resume music.
            countdownReady = true;
            if (musicPlaying == true) {
                // Play after settings are set up
                playBackgroundMusic();
            }
        }
    }

    /**
     * Copies the remote ad settings into the fields used by the ad tasks and stores the banner
     * switch as a true or false pref, which BannerAdTask reads. On an exception the fields keep
     * their previous values.
     */
    private void loadAdSettings() {
        try {
            interstitialEnabled = remoteConfig.getBoolean("key_interstitial_ad_enabled");
            interstitialFrequency = remoteConfig.getLong("key_interstitial_ad_frequency");
            boolean bannerEnabled = remoteConfig.getBoolean("key_banner_ad_enabled");
            adRemovalInterval = remoteConfig.getLong("key_ad_removal_prompt_interval");
            premiumInterval = remoteConfig.getLong("key_premium_prompt_interval");
            PrefStore.writePref("banner_ad_enabled",
                    String.valueOf(bannerEnabled),
                    getApplicationContext());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Quote view for the TextSwitcher: date font and color at the quote size, centered unless the
     * theme's text orientation is start, at most three lines with an ellipsis at the end.
     */
    private View createQuoteView(DisplayUtils displayUtils, ThemeStyler themeStyler, ThemeConfig item) {
        TextView textView = new TextView(getApplicationContext());

        displayUtils.applyFont(textView, ThemeStyler.dateFont, ThemeStyler.quotesTextSize, getApplicationContext());
        themeStyler.setTextSizeSp(textView, ThemeStyler.quotesTextSize);

        textView.setTextColor(Color.parseColor(ThemeStyler.dateTextColor));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (item.getTheme().getTextOrientation() != null && item.getTheme().getTextOrientation().trim().equalsIgnoreCase("start")) {
            textView.setGravity(Gravity.START);
        }
        textView.setPadding(5, 5, 5, 5);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Every object posted to the shared EventBus reaches onEvent on the main thread; the
     * subscription is kept in disposables.
     */
    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEvent));
    }

    /**
     * Days view: unlike the other units it uses dayTextSize, and a text orientation of bottom pins
     * the digits to the bottom while keeping them centered horizontally.
     */
    private View createDaysView(DisplayUtils displayUtils, ThemeConfig item, ThemeStyler themeStyler) {
        TextView textView = new TextView(getApplicationContext());

        displayUtils.applyFont(textView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (item.getTheme().getTextOrientation() != null && item.getTheme().getTextOrientation().trim().equalsIgnoreCase("bottom")) {
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        themeStyler.setTextSizeSp(textView, ThemeStyler.dayTextSize);

        themeStyler.applyTextColor(textView, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);

        return textView;
    }

    /**
     * Hours view: digit font, size, color and alpha from ThemeStyler, centered, without extra font
     * padding.
     */
    private View createHoursView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView textView = new TextView(getApplicationContext());

        displayUtils.applyFont(textView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        textView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(textView, ThemeStyler.digitTextSize);
        themeStyler.applyTextColor(textView, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }

    /**
     * Launches the billing flow for ad removal; if onSkuDetails has not supplied the product, for
     * example without a connection, it logs and shows a toast instead.
     */
    private void startAdRemovalPurchase() {
        if (isAlive()) {
            if (adRemovalSku != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(adRemovalSku)
                        .build();

                billingClient.launchBillingFlow(CountDownActivity.this, billingFlowParams);
            } else {
                logEvent("no_sku_ad_removal", "ad_removal", "no_sku_ad_removal");
                Toast.makeText(getApplicationContext(), R.string.no_internet_no_sku, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Minutes view, styled the same way as the hours view.
     */
    private View createMinutesView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView textView = new TextView(getApplicationContext());

        displayUtils.applyFont(textView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        textView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(textView, ThemeStyler.digitTextSize);
        themeStyler.applyTextColor(textView, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }

    /**
     * Hides the banner container, used when a rewarded ad grants the ad-free period.
     */
    private void hideBannerContainer() {
        if (isAlive()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Seconds view, styled the same way as the hours view.
     */
    private View createSecondsView(DisplayUtils displayUtils, ThemeStyler themeStyler) {
        TextView textView = new TextView(getApplicationContext());

        displayUtils.applyFont(textView, ThemeStyler.digitFont, ThemeStyler.digitTextSize, getApplicationContext());
        textView.setIncludeFontPadding(false);
        themeStyler.setTextSizeSp(textView, ThemeStyler.digitTextSize);
        themeStyler.applyTextColor(textView, ThemeStyler.digitTextColor, ThemeStyler.digitAlpha);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }

    /**
     * Positions the counter pieces absolutely after layout. For layoutOne, null or empty, the
     * sticker is centered and the other views sit at heights DisplayUtils derives from the screen
     * height. Other layouts hide the sticker and stack views around the person photo, each placed
     * from the Y of the view positioned before it, so reordering these calls changes the result.
     */
    private void layoutCounterViews(String layout) {
        Context context = getApplicationContext();
        DisplayUtils displayUtils = DisplayUtils.getInstance(context);
        ThemeStyler styler = ThemeStyler.getInstance();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int footerHeight = displayUtils.getDateOffset(context);

        // The title sits its own height plus 1 dp above the date; defMargin of 15 dp separates the
        // larger gaps.
        int titleMargin = (int) (titleView.getHeight() + displayUtils.dpToPx(getApplicationContext(), 1));
        int defMargin = (int) displayUtils.dpToPx(getApplicationContext(), 15);
        int defMargSmall = (int) displayUtils.dpToPx(getApplicationContext(), 1);

        if (layout != null && !layout.equals("") && !layout.equalsIgnoreCase("layoutOne")) { // Else layoutOne
            if (stickerWrapper != null) {
                stickerWrapper.setVisibility(View.GONE);
            }

            // measure(0, 0) measures with an unspecified spec, so getMeasuredHeight below gives
            // the natural height of the texts and message.
            textsWrapper.measure(0, 0);
            messageView.measure(0, 0);

            styler.setViewPosition(firstPersonImage, styler.getCenterOffset(context, width, firstPersonImage.getWidth()),
                    styler.getHalfDifference(context, height, firstPersonImage.getHeight()));
            styler.setViewPosition(congratsView, -1, styler.getHalfDifference(context, height, firstPersonImage.getHeight())
                    - (congratsView.getHeight() + defMargin));

            if (frameImage != null) {
                styler.setViewPosition(frameImage, styler.getCenterOffset(context, width, frameImage.getWidth()),
                        styler.getHalfDifference(context, height, frameImage.getHeight()));
            }
            // The date goes footerHeight above the top of the photo, and the title then sits above
            // the date.
            styler.setViewPosition(dateView, -1, (int) (firstPersonImage.getY()
                    - footerHeight));
            styler.setViewPosition(titleView, -1, (int) (dateView.getY() - titleMargin));

            // Below the photo the chain runs message, texts, quotes: with the photo at Y 400,
            // height 600 and a 45 px margin, the message lands at 1045 and the texts right under
            // its measured height plus 1 dp.
            styler.setViewPosition(messageView, -1, (int) (firstPersonImage.getY() + firstPersonImage.getHeight() + defMargin));
            styler.setViewPosition(textsWrapper, -1, (int) (messageView.getY() + messageView.getMeasuredHeight() + defMargSmall));
            styler.setViewPosition(quotesSwitcher, -1, (int) (textsWrapper.getY() + textsWrapper.getMeasuredHeight() + defMargin));
        } else {
            // layoutOne: sticker centered horizontally at the height DisplayUtils computes, date
            // and title stacked above it.
            styler.setViewPosition(stickerWrapper, styler.getHorizontalCenter(context, width), displayUtils.getStickerY(context, height));
            styler.setViewPosition(dateView, -1, (int) (stickerWrapper.getY() - footerHeight));
            styler.setViewPosition(titleView, -1, (int) (dateView.getY() - titleMargin));

            styler.setViewPosition(textsWrapper, -1, displayUtils.getTextsY(context, height));
            styler.setViewPosition(messageView, -1, displayUtils.getMessageY(context, height));
            styler.setViewPosition(quotesSwitcher, -1, displayUtils.getQuotesY(context, height));
        }
    }

    /**
     * Completion of the remote fetch; ad settings are reloaded whatever the outcome.
     */
    private void onRemoteConfig(final com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            ((Boolean) task.getResult()).booleanValue();
        }

        loadAdSettings();
    }

    /**
     * Asks for the notification permission with request code 15 only while it is denied;
     * onRequestPermissionsResult then opens the capture consent.
     */
    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 15);
        }
    }

    private static void acknowledgePurchase(BillingResult billingResult) {
        billingResult.getResponseCode();
        billingResult.getDebugMessage();
    }

    /**
     * Runs on CountdownEditedEvent and restores the normal screen state that captures and
     * recordings change.
     */
    private void refreshCountdown() {
        showSettingsButton();
        showCtaButtons();
        hideWatermark();
    }

    /**
     * Drawer mute switch: onOff true plays and saves the on state, false pauses and saves off.
     */
    private void onMuteToggled(CompoundButton compoundButton, boolean onOff) {
        if (activityRef.get() == null) {
            return;
        }
        setMusicPlaying(onOff);
    }

    /**
     * Stops any running import or export service, then starts ExportFService in the foreground
     * with the title, date and UUID on the same Intent, and shows the non-cancelable
     * ExportDialogFragment with the same values and no link text.
     */
    private void exportCountdown() {
        Intent importService = new Intent(getApplicationContext(), ImportFService.class);
        stopService(importService);

        Intent exportService = new Intent(getApplicationContext(), ExportFService.class);
        stopService(exportService);

        exportService.putExtra("ARG_TITLE_TEXT", birthdayModel.getBirthdayTitle());
        exportService.putExtra("ARG_DATE_OF_BIRTHDAY", birthdayModel.getDateOfBirthday());
        exportService.putExtra("ARG_UUID", getUuid());

        ContextCompat.startForegroundService(getApplicationContext(), exportService);

        DialogFragment dialog = ExportDialogFragment.newInstance(birthdayModel.getBirthdayTitle(), birthdayModel.getDateOfBirthday(), null, getUuid());
        dialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(dialog, "export_countdown_dialog").commit();
    }

    /**
     * Shares the store link as plain text through a chooser; exceptions from starting it are
     * ignored.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String sAux = getString(R.string.msg_share_playstore_link) + "https://share.example/app\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(intent, "Share Via"));
        } catch (Exception e) {
        }
    }

    /**
     * Shares a recorded MP4 with its title as text. A null or empty path returns at once, a
     * missing file skips the share, and with no app able to handle it nothing starts; the CTA bar
     * is restored in the latter two cases too.
     */
    private void shareVideo(String videoFilePath, String title) {
        if (videoFilePath == null) {
            return;
        }
        if (videoFilePath.isEmpty()) {
            return;
        }

        File videoFile = new File(videoFilePath);

        if (videoFile.exists()) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName(), videoFile);
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("video/mp4")
                    .setStream(uri)
                    .setText(title)
                    .getIntent();

            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
                returnedFromShare = true;
                logEvent("share", "Share Video", "Share Action");
            }
        }
        if (currentCountdown.getPreview() != null) {
            showCtaButtons();
        }
    }

    /**
     * Share target for code 7: the screenshot and text body go to a system chooser so the user
     * picks any app; the grant flag gives that app temporary read access to the content URI.
     */
    private void sharePlainImage(String screenshotFilePath) {
        String shareBody = birthdayModel.getBirthdayTitle();
        String countdownLink = PrefStore.readPref("key_d_share_link", getApplicationContext());
        if (countdownLink != null && countdownLink.trim().length() > 0) {
            shareBody = shareBody + " - " + countdownLink;
        } else {
            shareBody = shareBody + " - Create your own Birthday Countdown - https://share.example/app";
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        screenshotFilePath.startsWith("file:");
        File photoFile = new File(screenshotFilePath);
        Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName(), photoFile);
        if (photoUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app
            startActivity(Intent.createChooser(intent, "Share Screenshot"));
        }

        if (currentCountdown.getPreview() != null) {
            showCtaButtons();
        }
    }

    /**
     * Keeps the ad-removal product details from a successful query, leaving the premium product
     * aside, and then posts StatusHolderO whatever the result, which makes onEvent restore
     * purchases and run AdThresholdTask with prompting allowed.
     */
    private void onSkuDetails(BillingResult billingResult,
                              List<SkuDetails> skuDetailsList) {

        // Process the result.
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 0 && !skuDetailsList.isEmpty()) {
            for (int i = 0; i < skuDetailsList.size(); i++) {
                if (skuDetailsList.get(i).getSku().trim().equalsIgnoreCase("selvaria.adremoval")) {
                    // Ad Removal IAP
                    adRemovalSku = skuDetailsList.get(i);
                }
            }
        }
        EventBus.getInstance().post(new StatusHolderO(true));
    }

    /**
     * Ad-removal offer with buy, close and reward buttons. The buy button's label is a space plus
     * the product price, or Pay Now with a log event when no product or price is known. The reward
     * button shows only while a rewarded ad is loaded. Any exception is logged and the dialog is
     * skipped.
     */
    private void showAdRemovalDialog() {
        if (isAlive()) {
            try {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CountDownActivity.this);
                final View dialogView = getLayoutInflater().inflate(R.layout.alert_ad_removal, null);
                builder.setView(dialogView);

                // Find the button by its ID
                View buyButton = dialogView.findViewById(R.id.btnBigButtonToPay);
                View rewardAdBtn = dialogView.findViewById(R.id.btnRewardAd);


                TextView btnTitle = dialogView.findViewById(R.id.line_1);

                if (rewardedAd != null) {
                    rewardAdBtn.setVisibility(View.VISIBLE);
                }

                ImageButton btnClose = dialogView.findViewById(R.id.btn_close_view);

                String sAux = "";
                if (adRemovalSku != null) {
                    if (adRemovalSku.getPrice() != null && !adRemovalSku.getPrice().trim().equals("")) {
                        sAux = " " + adRemovalSku.getPrice();
                    }
                }
                if (sAux.trim().equals("")) {
                    sAux = "Pay Now";
                    logEvent("no_price_tag_found", "no_price_tag_found", "no_price_tag_found");
                }
                btnTitle.setText(sAux);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimated;
                dialog.show();
                buyButton.setOnClickListener(v -> onRemoveAdsClicked(dialog, v));
                // The close button is routed to onUpgradeClicked, which logs and dismisses.
                btnClose.setOnClickListener(v -> onUpgradeClicked(dialog, v));
                // Reward Ad Click
                rewardAdBtn.setOnClickListener(v -> onRewardAdClicked(dialog, v));
                logEvent("asked_remove_ads", "asked_ad_removal", "asked_ad_removal");
            } catch (Exception e) {
                logEvent("exception_ad_removal_pop", "popup_ad_removal_err", "popup_ad_removal_error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one second after each resume: restores the settings button and removes the watermark
     * left by a capture, rechecks the banner while its container is not shown, and resumes music
     * once binding is done and music is on.
     */
    private void onResumeTick(Long aLong) {
        showSettingsButton();
        hideWatermark();

        try {
            if (adContainer != null) {
                if (!adContainer.isShown()) {
                    // Check for banner load
                    new BannerAdTask(this).execute();
                }
            }

            // Play the music
            if (countdownReady && musicPlaying == true) {
                playBackgroundMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the banner container only after bindCounterViews created bannerAd.
     */
    private void showBanner() {
        if (isAlive()) {
            if (bannerAd != null) {
                adContainer.setVisibility(View.VISIBLE);
                bannerAd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The first call inflates the CTA stub; later calls find the stub gone and show the inflated
     * wrapper instead, and with neither present nothing is wired. Listeners are set again on each
     * call, replacing the earlier ones, and with the design tool on the design button is relabeled
     * for it.
     */
    private void showCtaButtons() {
        if (!isAlive()) {
            return;
        }
        ViewStub stub = findViewById(R.id.stub_cta_buttons_content);
        View buttonsWrap = findViewById(R.id.wrapper_cta_buttons);
        if (stub != null) {
            stub.setVisibility(View.VISIBLE);
        } else if (buttonsWrap != null) {
            buttonsWrap.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        View shareCta = findViewById(R.id.btn_cta_share);
        View shareCtaLbl = findViewById(R.id.lbl_cta_share_countdown);
        View closeCta = findViewById(R.id.btn_cta_close);
        ImageButton designCta = findViewById(R.id.btn_cta_design_change);
        TextView designCtaLbl = findViewById(R.id.lbl_cta_design_change);
        if (currentCountdown.getTheme().getDesignEnabled()) {
            designCtaLbl.setText(getString(R.string.btn_cta_design));
            designCta.setImageResource(R.drawable.ic_menu_design_countdown);
        }
        View moreCta = findViewById(R.id.btn_cta_more);

        shareCta.setOnClickListener(this);
        shareCtaLbl.setOnClickListener(this);
        closeCta.setOnClickListener(this);
        designCta.setOnClickListener(this);
        designCtaLbl.setOnClickListener(this);
        moreCta.setOnClickListener(this);
    }

    /**
     * Saves a screenshot of fullscreen_content and passes it to the target chosen by code: 3 SDK
     * dialog, 5, 6, 9 and 10 single apps, 7 chooser. Any other code saves the file and shares
     * nothing.
     */
    private void captureScreenshot(int itemValue, Long aLong) {
        DisplayUtils displayUtils = DisplayUtils.getInstance(getApplicationContext());
        // Main Content Shot for Main Post
        String filePath = displayUtils.saveScreenshot(findViewById(R.id.fullscreen_content), "screenshot", getApplicationContext());
        if (itemValue == 3) {
            shareImageViaSdk(filePath);
        } else if (itemValue == 5) {
            shareToInstagram(filePath);
        } else if (itemValue == 6) {
            shareToWhatsApp(filePath);
        } else if (itemValue == 9) {
            shareToTikTok(filePath);
        } else if (itemValue == 10) {
            shareToPinterest(filePath);
        } else if (itemValue == 7) {
            sharePlainImage(filePath);
        }
    }

    /**
     * Confetti from both top corners of fullscreen_content: two invisible 100 px anchor views, the
     * right one at width minus 100, e.g. 980 on a 1080 px screen. Each system holds up to 80
     * pieces living 10 s, emitted 8 per second, the right one at angle 180 and the left at 0 so
     * both drift inward while gravity-like acceleration pulls them down.
     */
    private void showConfetti() {
        if (congratsView != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // Emitter anchors in the top corners
            View leftView = new View(getApplicationContext());
            leftView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            leftView.setX(0f);
            leftView.setY(0f);
            // Add Left View to main container
            ViewGroup viewGroup = findViewById(R.id.fullscreen_content);
            viewGroup.addView(leftView);

            View rightView = new View(getApplicationContext());
            rightView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
            rightView.setY(0f);
            rightView.setX(width - 100);
            viewGroup.addView(rightView);

            viewGroup.requestLayout();

            com.plattysoft.leonids.ParticleSystem confetti_right = new com.plattysoft.leonids.ParticleSystem(this, 80, R.drawable.img_particle_confeti2, 10000)
                    .setSpeedModuleAndAngleRange(0f, 0.3f, 180, 180)
                    .setRotationSpeed(144)
                    .setAcceleration(0.00005f, 90);

            confetti_right.emit(rightView, 8);

            com.plattysoft.leonids.ParticleSystem confetti_left = new com.plattysoft.leonids.ParticleSystem(this, 80, R.drawable.img_particle_confeti3, 10000)
                    .setSpeedModuleAndAngleRange(0f, 0.3f, 0, 0)
                    .setRotationSpeed(144)
                    .setAcceleration(0.00005f, 90);

            confetti_left.emit(leftView, 8);
        }
    }

    /**
     * Central dispatcher for EventBus objects, picked by class. Settings, theme, design and id
     * events recreate the activity so LoadCountdownTask reloads everything; StatusHolderO, posted
     * by onSkuDetails, restores purchases and checks the ad thresholds.
     */
    private void onEvent(Object eventHolder) {
        if (eventHolder instanceof StatusSetting) {
            recreateActivity();
        } else if (eventHolder instanceof BlankModelO1) {
            hideRemoveAdsItem();
        } else if (eventHolder instanceof EditCountdownRequest) {
            openEditCountdown();
        } else if (eventHolder instanceof ReshareRequest) {
            reshareCountdown();
        } else if (eventHolder instanceof StatusHolderO) {
            new PurchaseRestoreTask(CountDownActivity.this, billingClient)
                    .execute();
            new AdThresholdTask(CountDownActivity.this, true)
                    .execute();
        } else if (eventHolder instanceof ThemesClosedEvent) {
            recreateActivity();
        } else if (eventHolder instanceof DesignClosedEvent) {
            recreateActivity();
        } else if (eventHolder instanceof IdHolder) {
            recreate();
        } else if (eventHolder instanceof AddCountdownRequest) {
            addNewCountdown();
        } else if (eventHolder instanceof TypeStartState) {
            TypeStartState holder = (TypeStartState) eventHolder;
            int shareType = holder.getType();
            boolean newOne = holder.getStart();

            logEvent("cta_share_opt_type_" + shareType, "cta_share_opt_type_" + shareType,
                    "cta_share_opt_type_" + shareType);

            // Share type 1 exports or reshares, 2 records (instructions for a new video or when no
            // saved one exists, otherwise the preview of the saved one), 3 opens the social app
            // picker.
            switch (shareType) {
                case 1:
                    showExportPrevDialog();
                    break;

                case 2:
                    if (newOne) {
                        showRecordInstructions();
                    } else if (FileStorage.getInstance().hasVideoFile()) {
                        showVideoDialog("existing_video");
                    } else {
                        showRecordInstructions();
                    }
                    break;

                case 3:
                    showSocialShareDialog();
            }
        } else if (eventHolder instanceof ShareReturnedEvent) {
            returnedFromShare = true;
        } else if (eventHolder instanceof AppNameHolder) {
            // Maps the chosen app label to the capture code that captureScreenshot understands:
            // facebook 3, instagram 5, whatsapp 6, tiktok 9, pinterest 10, and the literal other
            // 7.
            AppNameHolder appNameHolder = (AppNameHolder) eventHolder;

            if (appNameHolder.getAppName().equalsIgnoreCase(getString(R.string.meta_lbl_txt_facebook))) {
                scheduleCapture(3);
            } else if (appNameHolder.getAppName().equalsIgnoreCase(getString(R.string.meta_lbl_txt_instagram))) {
                scheduleCapture(5);
            } else if (appNameHolder.getAppName().equalsIgnoreCase(getString(R.string.meta_lbl_txt_whatsapp))) {
                scheduleCapture(6);
            } else if (appNameHolder.getAppName().equalsIgnoreCase(getString(R.string.meta_lbl_txt_tiktok))) {
                scheduleCapture(9);
            } else if (appNameHolder.getAppName().equalsIgnoreCase(getString(R.string.meta_lbl_txt_pinterest))) {
                scheduleCapture(10);
            } else if (appNameHolder.getAppName().equalsIgnoreCase("other")) {
                scheduleCapture(7);
            }
        } else if (eventHolder instanceof VideoRecordedEvent) {
            // A finished recording opens the preview dialog only while this activity is in the
            // foreground.
            if (isResumed) {
                showVideoDialog("new_video");
            }
        } else if (eventHolder instanceof VideoTitle) {
            VideoTitle holder = (VideoTitle) eventHolder;
            shareVideo(holder.getVideoPath(), holder.getTitle());
        } else if (eventHolder instanceof CountdownEditedEvent) {
            refreshCountdown();
        } else if (eventHolder instanceof VideoSource) {
            VideoSource holder = (VideoSource) eventHolder;
            openVideo(holder.getVideoPath());
        }
    }

    /**
     * Non-cancelable export dialog; handleIntentExtras passes the link_text extra as its third
     * argument.
     */
    private void showExportDialog(String videoFilePath) {
        if (isAlive()) {
            DialogFragment dialog = ExportDialogFragment.newInstance(birthdayModel.getBirthdayTitle(),
                    birthdayModel.getDateOfBirthday(), videoFilePath, getUuid());
            dialog.setCancelable(false);
            getSupportFragmentManager().beginTransaction().add(dialog, "export_countdown_dialog").commit();
        }
    }

    /**
     * Buy button of the ad-removal dialog: logs, starts the billing flow and closes the dialog.
     */
    private void onRemoveAdsClicked(AlertDialog dialog, View view) {
        logEvent("btn_click_remove_ads", "ad_removal_menu", "left_menu_click");
        startAdRemovalPurchase();
        dialog.dismiss();
    }

    /**
     * A loaded interstitial is shown once and dropped, so the next call finds none; without one,
     * PageLoadedEvent receives the current frequency and switch.
     */
    private void showInterstitial() {
        if (!isAlive()) {
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd = null;
        } else {
            new PageLoadedEvent(CountDownActivity.this, interstitialFrequency, interstitialEnabled)
                    .execute();
        }
    }

    /**
     * Glide success: the theme is applied only when a BitmapDrawable with a bitmap arrived;
     * returning false lets Glide still set the drawable on backgroundImage.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (!(resource instanceof BitmapDrawable)) {
            return false;
        }
        if (((BitmapDrawable) resource).getBitmap() == null) {
            return false;
        }
        if (currentCountdown != null) {
            applyCountdownTheme(currentCountdown);
        }
        return false;
    }

    /**
     * Close button of the ad-removal dialog: logs the event and dismisses.
     */
    private void onUpgradeClicked(AlertDialog dialog, View view) {
        logEvent("ad_remove_upgrade_premium", "premium_upgrade_ad_remove", "ad_remove_click");
        dialog.dismiss();
    }

    /**
     * Saves the checked state as a true or false string under dont_show_invite_privacy.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PrefStore.writePref("dont_show_invite_privacy", String.valueOf(b), this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Shows a notification message in a non-cancelable dialog: the agree button closes it, the
     * switch passes its state to onNotifySwitchChanged, and the change-time button goes through
     * postStatusAndDismiss to the edit screen.
     */
    private void showQuoteDialog(String quote) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_quote, null);

        builder.setView(dialogView);

        TextView content = DisplayUtils.getInstance(getApplicationContext()).asTextView(dialogView.findViewById(R.id.content), false);
        content.setText(quote);

        Button agreeBtn = dialogView.findViewById(R.id.agree_button);
        SwitchMaterial notifySwitch = dialogView.findViewById(R.id.switch_unsubscribe);
        MaterialButton btnChangeTime = dialogView.findViewById(R.id.btn_change_time);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimated;
        dialog.show();

        agreeBtn.setOnClickListener(v -> dismissQuoteDialog(dialog, v));
        notifySwitch.setOnCheckedChangeListener(this::onNotifySwitchChanged);
        btnChangeTime.setOnClickListener(v -> postStatusAndDismiss(dialog, v));
    }

    /**
     * Reward earned: the ad is used up, ads are disabled for the rest of this activity, the start
     * time in milliseconds is stored under temp_ad_removal_start_time, and the banner container is
     * hidden.
     */
    private void onTempAdFree(AlertDialog dialog, com.google.android.gms.ads.rewarded.RewardItem adReward) {
        rewardedAd = null;
        adsDisabled = true; // All Ads Removed for 24 hours
        PrefStore.writePref("temp_ad_removal_start_time", String.valueOf(System.currentTimeMillis()), getApplicationContext());
        hideBannerContainer();
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "All Ads Removed For 24 hours.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Analytics callback from an implemented listener interface, forwarded unchanged to logEvent.
     */
    @Override
    public void trackEvent(String traceName, String contentId, String itemCategory) {
        logEvent(traceName, contentId, itemCategory);
    }

    /**
     * Cancelled database reads are ignored, so the stored share templates keep their last values.
     */
    @Override
    public void onCancelled(com.google.firebase.database.DatabaseError message) {
    }

    /**
     * Code 1232 is the screen-capture consent. On OK the recording stub appears with an on-screen
     * countdown before startRecording; on cancel the CTA bar returns and the record service is
     * stopped. Other codes go to super and to the SDK callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1232) {
            if (resultCode == Activity.RESULT_OK) {
                ViewStub viewStub = findViewById(R.id.stub_countdown_record);
                if (viewStub != null) {
                    viewStub.setVisibility(View.VISIBLE);
                }
                MaterialTextView counter = findViewById(R.id.lbl_countdown_record);
                if (counter != null) {
                    counter.setVisibility(View.VISIBLE);
                    counter.setText("");
                    final Handler handler = new Handler();
                    // Countdown trace: each run shows the value and decrements; runs show 3, 2 and
                    // 1 while getAndDecrement returns 3, 2, 1, and the fourth run, about four
                    // seconds after consent, gets 0, hides the label and starts recording.
                    final AtomicInteger value = new AtomicInteger(3);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter.setText(Integer.toString(value.get()));
                            int decr = value.getAndDecrement();
                            if (decr < 1) {
                                counter.setVisibility(View.GONE);
                                // start recording straight
                                startRecording(resultCode, data);
                            } else {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // record permission cancelled
                showCtaButtons();
                stopRecordingService();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes an open drawer first; otherwise it goes to HomeActivity when launched from Home,
     * and to EditActivity in every other case.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (sourceActivity != null && sourceActivity.equals("Home")) {
            openActivity(new Intent(getApplicationContext(), HomeActivity.class), false, "Countdown");
        } else {
            openActivity(new Intent(getApplicationContext(), EditActivity.class), false, "Countdown");
        }
    }

    /**
     * Any click brings back the settings button hidden by captures. The settings and more buttons
     * open the drawer, share opens the share options, design opens the design tool or the editor
     * depending on whether the design tool is enabled, and close hides the CTA bar.
     */
    @Override
    public void onClick(View view) {
        if (!isAlive()) {
            return;
        }
        showSettingsButton();
        if (view.getId() == R.id.btn_settings) {
            logEvent("hamburger_menu_clicked", "hamburger_menu", "hamburger_menu_click");
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (view.getId() == R.id.btn_cta_share
                || view.getId() == R.id.lbl_cta_share_countdown) {
            showMainShareDialog();
            logEvent("CTA_click_main_share", "share_main_CTA", "CTA_main_share_click");
        } else if (view.getId() == R.id.btn_cta_design_change
                || view.getId() == R.id.lbl_cta_design_change) {
            if (currentCountdown.getTheme().getDesignEnabled()) {
                openDesignTool();
                logEvent("CTA_click_design", "design_CTA", "CTA_design_click");
            } else {
                openActivity(new Intent(getApplicationContext(), EditActivity.class), false, "Countdown");
                logEvent("CTA_click_edit", "edit_CTA", "CTA_edit_click");
            }
        } else if (view.getId() == R.id.btn_cta_more) {
            drawerLayout.openDrawer(GravityCompat.START);
            logEvent("CTA_click_More", "More_CTA", "CTA_More_click");
        } else if (view.getId() == R.id.btn_cta_close) {
            logEvent("CTA_click_close", "Close_CTA", "CTA_Close_click");
            hideCtaButtons();
        }
    }

    /**
     * Drawer menu actions, each logged; afterwards the item is unchecked so none stays highlighted
     * and the drawer closes.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_settings: {
                logEvent("menu_click_edit_countdown", "setup_menu", "left_menu_click");
                Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                openActivity(intent, false, "Countdown");
                break;
            }
            case R.id.nav_add_new_countdown: {
                logEvent("menu_click_add", "add_countdown", "left_menu_click");
                addNewCountdown();
                break;
            }
            case R.id.nav_design: {
                logEvent("menu_click_change_design", "design_tool_menu", "left_menu_click");
                // Launch Theme Browser
                openDesignTool();
                break;
            }
            case R.id.nav_switch_countdown: {
                logEvent("menu_click_switch", "switch_countdown", "left_menu_click");
                // Launch Home Activity
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                openActivity(intent, false, "Countdown");
                break;
            }
            case R.id.nav_share_app: {
                shareApp();
                logEvent("menu_click_share_app", "share_the_app_menu", "left_menu_click");
                break;
            }
            case R.id.nav_about_the_app: {
                logEvent("menu_click_about_app", "about_the_app_menu", "left_menu_click");
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                openActivity(intent, true, "Countdown");
                break;
            }
            case R.id.nav_share_countdown: {
                showMainShareDialog();
                logEvent("menu_click_share", "left_share_menu", "left_menu_share_click");
                break;
            }
            case R.id.nav_remove_ads:
                logEvent("menu_click_remove_ads", "ad_removal_menu", "left_menu_click");
                showAdRemovalDialog();
                break;
            default:
                break;
        }

        item.setChecked(false);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Removes the remove-ads menu entry and the banner; called after a successful purchase and on
     * BlankModelO1 events.
     */
    void hideRemoveAdsItem() {
        if (!isAlive()) {
            return;
        }
        MenuItem removeAdsItem = navView.getMenu().findItem(R.id.nav_remove_ads);
        removeAdsItem.setVisible(false);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the design entry when the theme has the design tool disabled.
     */
    void hideDesignItem() {
        if (isAlive()) {
            MenuItem designItem = navView.getMenu().findItem(R.id.nav_design);
            designItem.setVisible(false);
        }
    }

    /**
     * Non-cancelable rating dialog; a rating dialog still on screen is dismissed before the new
     * one replaces it. The rating starts at 4 and the submit button reads the current value
     * through onRatingSubmitted. Exceptions are printed and no dialog appears.
     */
    private void showRatingDialog() {
        try {
            final float[] ratingValue = {4f};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_app_rating, null);

            builder.setView(dialogView);

            RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(
                    (ratingBar1, rating, b) -> onRatingChanged(ratingValue, ratingBar1, rating, b));

            Button btnSettings = dialogView.findViewById(R.id.agree_button);
            Button btnCancel = dialogView.findViewById(R.id.cancel_button);
            if (ratingDialog != null) {
                if (ratingDialog.isShowing()) {
                    ratingDialog.dismiss();
                }
            }
            ratingDialog = builder.create();
            ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ratingDialog.setCancelable(false);
            ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimated;

            ratingDialog.show();
            btnSettings.setOnClickListener(view -> onRatingSubmitted(ratingValue, view));
            btnCancel.setOnClickListener(this::dismissRating);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reward button: logs and shows the loaded rewarded ad, and earning the reward calls
     * onTempAdFree; with no loaded ad nothing happens.
     */
    private void onRewardAdClicked(AlertDialog dialog, View view) {
        logEvent("btn_click_reward_ads", "btn_click_reward_ads", "btn_click_reward_ads");
        if (rewardedAd != null) {
            rewardedAd.show(CountDownActivity.this, adReward -> onTempAdFree(dialog, adReward));
        }
    }

    /**
     * Video preview dialog; the second argument tells it whether a new_video or existing_video is
     * shown.
     */
    private void showVideoDialog(String existingVideo) {
        if (isAlive()) {
            DialogFragment dialog = VideoPreviewDialog.newInstance(birthdayModel.getBirthdayTitle(), existingVideo);
            dialog.setCancelable(true);
            getSupportFragmentManager().beginTransaction().add(dialog, "view_video_dialog").commit();
        }
    }

    /**
     * Shows the menu tooltip next to the settings button once per activity instance; clicking or
     * dismissing it stores shown_msg_to_user, which stops later launches from scheduling it.
     * Construction failures are ignored.
     */
    private void showHelpBalloon() {
        if (helpBalloon != null) {
            return;
        }
        try {
            helpBalloon = new TooltipFactory().createMenuTooltip(this, this);
            helpBalloon.showAlignRight(settingsButton);
            helpBalloon.setOnBalloonClickListener(view -> markMessageShown(view));
            helpBalloon.setOnBalloonDismissListener(() -> markMessageShownAgain());
        } catch (Exception exp) {

        }
    }

    /**
     * Tooltip click: marks the help message as seen.
     */
    private void markMessageShown(View view) {
        PrefStore.writePref("shown_msg_to_user", "true",
                getApplicationContext());
    }

    /**
     * Tooltip dismissal: marks the help message as seen, like a click.
     */
    private void markMessageShownAgain() {
        PrefStore.writePref("shown_msg_to_user", "true",
                getApplicationContext());
    }

    /**
     * Passes the switch state to AlarmScheduleTask, true when turned on and false when off;
     * nothing happens before LoadCountdownTask has set settingsStore and birthdayId.
     */
    private void onNotifySwitchChanged(CompoundButton compoundButton, boolean b) {
        if (settingsStore != null && birthdayId != null) {
            if (b == true) {
                AlarmScheduleTask scheduleTask = new AlarmScheduleTask(this, true);
                scheduleTask.execute();
            } else {
                AlarmScheduleTask scheduleTask = new AlarmScheduleTask(this, false);
                scheduleTask.execute();
            }
        }
    }

    /**
     * Brings back the settings button hidden before captures and recordings.
     */
    private void showSettingsButton() {
        if (isAlive()) {
            if (settingsButton != null) {
                settingsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the appSettings node to RemoteConfig and stores the share title and message templates,
     * trimmed, only when they are non-blank, so an empty remote value keeps the previously stored
     * one.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        RemoteConfig config = dataSnapshot.getValue(RemoteConfig.class);
        if (config == null) {
            return;
        }

        if (config.cdShareTitleTemplate != null) {
            if (!config.cdShareTitleTemplate.trim().equals("")) {
                PrefStore.writePref("cd_share_title_template", config.cdShareTitleTemplate.trim(), getApplicationContext());
            }
        }
        if (config.cdShareMsgTemplate != null) {
            if (!config.cdShareMsgTemplate.trim().equals("")) {
                PrefStore.writePref("cd_share_msg_template", config.cdShareMsgTemplate.trim(), getApplicationContext());
            }
        }
    }

    /**
     * Setup order matters: activityRef exists before LoadCountdownTask, whose chain checks it, and
     * the event subscription is live before any dialog can post. The result is set to cancelled up
     * front, so a caller waiting for a result sees cancellation unless a later setResult replaces
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        returnedFromShare = false;

        activityRef = new WeakReference<>(CountDownActivity.this);

        if (getIntent() != null) {
            if (getIntent().getStringExtra("ARG_ACTIVITY_SOURCE") != null) {
                sourceActivity = getIntent().getStringExtra("ARG_ACTIVITY_SOURCE").trim();
            }
        }
        setResult(Activity.RESULT_CANCELED);
        readWidgetId();

        setContentView(R.layout.activity_countdown);

        // Keep screen on
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Subscribe to Events
        subscribeToEvents();

        // Load counter
        new LoadCountdownTask(this).execute();

        // Fetched after the load task starts; it is used only when the user asks to record, long
        // after onCreate returns.
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Releases what this activity owns: banner, pending ticks, music player and the service
     * binding, and clears the prompt flag so a late rewarded-ad callback does not open the dialog.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (handler != null && tickerRunnable != null) {
            handler.removeCallbacks(tickerRunnable);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (serviceBound) {
            unbindService(recordConnection);
            serviceBound = false;
        }

        showAdRemovalPrompt = false;
        super.onDestroy();
    }

    /**
     * setIntent makes getIntent return the new intent, so handleIntentExtras acts on its extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras();
    }

    /**
     * Pauses music and the banner; a rating dialog still showing is dismissed, ignoring
     * IllegalStateException.
     */
    @Override
    public void onPause() {
        isResumed = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }

        try {
            if (ratingDialog != null) {
                ratingDialog.dismiss();
            }
        } catch (IllegalStateException e) {
        }
        super.onPause();
    }

    /**
     * Permission answers: codes 3, 5, 6 and 7 take a fresh screenshot and share it to the same
     * targets as captureScreenshot, 4 starts the export, and any refusal shows a toast. Code 15
     * continues to the capture consent whether or not notifications were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    shareImageViaSdk(DisplayUtils.getInstance(getApplicationContext()).saveScreenshot(findViewById(R.id.fullscreen_content), "screenshot", getApplicationContext()));
                } else {
                    Toast.makeText(getApplicationContext(), "You did not accept the permission request and therefore cannot perform this action.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportCountdown();
                } else {
                    Toast.makeText(getApplicationContext(), "You didn't accept the permission request therefore you cannot share countdown.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    shareToInstagram(DisplayUtils.getInstance(getApplicationContext()).saveScreenshot(findViewById(R.id.fullscreen_content), "screenshot", getApplicationContext()));
                } else {
                    Toast.makeText(getApplicationContext(), "You did not accept the permission request and therefore cannot perform this action.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 6: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    shareToWhatsApp(DisplayUtils.getInstance(getApplicationContext()).saveScreenshot(findViewById(R.id.fullscreen_content), "screenshot", getApplicationContext()));
                } else {
                    Toast.makeText(getApplicationContext(), "You did not accept the permission request and therefore cannot perform this action.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 7: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    sharePlainImage(DisplayUtils.getInstance(getApplicationContext()).saveScreenshot(findViewById(R.id.fullscreen_content), "screenshot", getApplicationContext()));
                } else {
                    Toast.makeText(getApplicationContext(), "You did not accept the permission request and therefore cannot perform this action.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 15: {
                requestScreenCapture();
                break;
            }
        }
    }

    /**
     * Each resume schedules onResumeTick one second later and resumes the banner; returning from a
     * share runs InterstitialAdTask once.
     */
    @Override
    public void onResume() {
        isResumed = true;
        trackScreen("Countdown Page");
        disposables.add(Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onResumeTick(tick)));

        if (bannerAd != null) {
            bannerAd.resume();
        }

        if (returnedFromShare) {
            returnedFromShare = false;
            new InterstitialAdTask(this).execute();
        }
        super.onResume();
    }

    /**
     * Successful purchase updates are handled one by one; other response codes, such as a
     * cancelled flow, are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == 0) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * The lambda cannot reassign a local, so the rating goes into the shared one-element array
     * that onRatingSubmitted reads.
     */
    private static void onRatingChanged(float[] ratingValue, RatingBar ratingBar, float rating,
                                        boolean b) {
        ratingValue[0] = rating;
    }

    /**
     * Cancel button of the rating dialog; closes it without setting the asked flag, so
     * RatingPromptTask may offer it again.
     */
    private void dismissRating(View view) {
        ratingDialog.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Checks the permission through the application context.
     */
    private boolean hasPermission(String permissionCode) {
        return getApplicationContext().checkCallingOrSelfPermission(permissionCode)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Delayed step of applyCountdownStyle, run after the views have been laid out.
     */
    private void layoutAfterDelay(ThemeConfig item, Long aLong) {
        layoutCounterViews(item.getTheme().getLayoutId());
    }

    /**
     * Delayed step of handleCountdownReady.
     */
    private void loadBackgroundDelayed(ThemeConfig item, Long aLong) {
        loadBackgroundImage(item);
    }

    /**
     * Delayed step of scheduleAction; only code 4 starts an export.
     */
    private void exportAfterDelay(int itemValue, Long aLong) {
        if (itemValue == 4) {
            CountDownActivity.this.exportCountdown();
        }
    }

    /**
     * Posted from bindCounterViews so the tooltip is built after the binding pass.
     */
    private void scheduleHelpBalloon() {
        showHelpBalloon();
    }

    /**
     * Glide failure: the theme is still applied so the counter shows without a background image;
     * returning false lets Glide handle the failure its usual way.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        applyCountdownTheme(currentCountdown);
        return false;
    }

    private static void dismissQuoteDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }


    /**
     * Decides on a worker thread whether to reveal the banner: not when a purchase removed ads,
     * not when the banner_ad_enabled pref is the string false in any case, and not during a
     * temporary ad-free period. With a pref of false, for example, bannerEnabled ends false and
     * onPostExecute leaves the banner hidden.
     */
    private static class BannerAdTask extends AsyncTask<Void, Void, Boolean> {
        private boolean bannerEnabled = true;
        private boolean adRemoved = false;
        private boolean premium = false;
        private WeakReference<CountDownActivity> activityRef;

        BannerAdTask(final CountDownActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return bannerEnabled;
            }
            adRemoved = DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext());
            if (!adRemoved) {
                String bannerAddEnabled = PrefStore.readPref("banner_ad_enabled",
                        activityRef.get().getApplicationContext());
                if (bannerAddEnabled != null) {
                    if (bannerAddEnabled.trim().equalsIgnoreCase("false")) {
                        bannerEnabled = false;
                    }
                }
            } else {
                bannerEnabled = false;
            }

            premium = DesignService.getInstance().isPremium(activityRef.get().getApplicationContext());
            if (bannerEnabled && DesignService.getInstance().isTempAdFree(
                    activityRef.get().getApplicationContext())) {
                bannerEnabled = false;
            }

            return bannerEnabled;
        }

        @Override
        protected void onPostExecute(Boolean showBanner) {
            if (activityRef.get() == null) {
                // Context may be null
                return;
            }
            // Here you update the view
            if (showBanner) {
                activityRef.get().showBanner();
            }
        }
    }

    /**
     * Decides after a return from sharing whether to show an interstitial: the activity needs ads
     * not removed, interstitials enabled, no ad-free period, and a launch count above 1. A count
     * of 1 shows nothing; a count of 3 with the other conditions met calls showInterstitial.
     */
    private static class InterstitialAdTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CountDownActivity> activityRef;
        private boolean adRemoved = false;
        private boolean premium = false;

        private int promptCount = 0;

        InterstitialAdTask(final CountDownActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return false;
            }

            adRemoved = DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext());
            premium = DesignService.getInstance().isPremium(activityRef.get().getApplicationContext());

            if (!adRemoved) {
                promptCount = DesignService.getInstance().getLaunchCount(activityRef.get().getApplicationContext());
            }

            return adRemoved;
        }

        @Override
        protected void onPostExecute(Boolean adRemoved) {
            if (activityRef.get() == null) {
                // Context may be null
                return;
            }
            // Here you update the view
            if (adRemoved == false && activityRef.get().interstitialEnabled && !activityRef.get().adsDisabled && promptCount > 1) {
                activityRef.get().showInterstitial();
            }
        }
    }

    /**
     * Counts launches and decides whether to arm the ad-removal prompt. With adRemovalInterval 4,
     * a count of 8 gives 8 % 4 = 0 and sets showAdRemovalPrompt; with premiumInterval 9, a count
     * of 9 misses the first test (9 % 4 = 1) and only logs the premium threshold event.
     * allowPrompt false, used after an interstitial loads, skips both.
     */
    private static class AdThresholdTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
        private WeakReference<CountDownActivity> activityRef;
        private boolean adRemoved = false;
        private boolean premium = false;
        private boolean allowPrompt;

        AdThresholdTask(final CountDownActivity activity, Boolean value) {
            super();
            activityRef = new WeakReference<>(activity);
            allowPrompt = value;
        }

        @Override
        protected ArrayList<Integer> doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return null;
            }
            ArrayList<Integer> selectedValues = new ArrayList<>();
            adRemoved = DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext());
            premium = DesignService.getInstance().isPremium(activityRef.get().getApplicationContext());

            int promptCount = 0;
            int premiumPromptCount = 0;
            if (!adRemoved) {
                promptCount = DesignService.getInstance().getLaunchCount(activityRef.get().getApplicationContext());
                premiumPromptCount = DesignService.getInstance().getLaunchCount(activityRef.get().getApplicationContext());
            }

            selectedValues.clear();
            selectedValues.add(promptCount);
            selectedValues.add(premiumPromptCount);

            return selectedValues;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> selectedValues) {
            if (activityRef.get() == null || selectedValues == null) {
                // Context may be null
                return;
            }
            // Here you update the view
            int promptCount = selectedValues.get(0);
            int premiumPromptCount = selectedValues.get(1);

            Log.d("dasdsadas", "===" + promptCount + "===" + activityRef.get().adRemovalInterval);
            if (promptCount % activityRef.get().adRemovalInterval == 0 && adRemoved == false && promptCount > 0 && allowPrompt) {
                activityRef.get().showAdRemovalPrompt = true;
                Log.d("dasdsadas", "===true");
            } else if (promptCount % activityRef.get().premiumInterval == 0 && premium == false && promptCount > 0 && allowPrompt) {
                activityRef.get().logEvent("threshold_upgrade_premium", "premium_upgrade_menu", "left_menu_click");
            }
        }
    }

    /**
     * Offers the rating dialog on every tenth launch until the user has answered: counts 10 and 20
     * show it, 15 and 9 do not.
     */
    private static class RatingPromptTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CountDownActivity> activityRef;

        RatingPromptTask(final CountDownActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return false;
            }

            String ratingAsked = PrefStore.readPref("post_action_user_rating_ask",
                    activityRef.get().getApplicationContext());
            if (ratingAsked.trim().equalsIgnoreCase("true")) {
                return false;
            }

            int promptCount = DesignService.getInstance().getLaunchCount(activityRef.get().getApplicationContext());

            return promptCount >= 10
                    && promptCount % 10 == 0;
        }

        @Override
        protected void onPostExecute(Boolean showRating) {
            if (activityRef.get() == null) {
                // Context may be null
                return;
            }
            // Here you update the view
            if (showRating) {
                activityRef.get().showRatingDialog();
            }
        }
    }

    /**
     * Writes the music flag, 1 or 0, for one countdown on a worker thread; bindCounterViews reads
     * it back on the next start.
     */
    private static class SaveSettingTask extends AsyncTask<Void, Void, Boolean> {
        private final String birthdayId;
        private int musicFlag;
        private WeakReference<CountDownActivity> activityRef;

        SaveSettingTask(final CountDownActivity activity, int value, String id) {
            super();
            activityRef = new WeakReference<>(activity);
            birthdayId = id;
            musicFlag = value;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return true;
            }
            SettingsDao store = new SettingsDao(activityRef.get().getApplicationContext());
            store.updateMusicFlag(birthdayId, String.valueOf(musicFlag));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

        }
    }

    /**
     * Reads everything the countdown screen needs on a worker thread, assigns the models straight
     * onto the activity and returns a ThemeConfig that onPostExecute passes to
     * handleCountdownReady on the main thread.
     */
    private static class LoadCountdownTask extends AsyncTask<Void, Void, ThemeConfig> {
        private WeakReference<CountDownActivity> activityRef;

        LoadCountdownTask(final CountDownActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ThemeConfig doInBackground(Void... voids) {
            if (activityRef.get() == null) {
                // Context may be null
                return null;
            }

            // ThemeConfig is used as a carrier here: premium holds the temporary ad-free state,
            // tag the launch count text, paid whether the tooltip was seen, loaded whether ads
            // were removed, shareText, category, url and thumbnail image paths 1 to 4, enabled and
            // visible the blur and pan settings, preview the countdown id, published whether page2
            // is done.
            ThemeConfig item = new ThemeConfig();
            item.setPremium(false);

            PrefStore.writePref("counter_created", "yes",
                    activityRef.get().getApplicationContext());

            item.setPremium(DesignService.getInstance().isTempAdFree(activityRef.get().getApplicationContext()));
            String birthdayId = PrefStore.readPref("selected_bcd_id",
                    activityRef.get().getApplicationContext());
            String counterLaunchedCountStr = PrefStore.readPref("counter_launched", activityRef.get().getApplicationContext());
            String fullscreenAdShownCountStr = PrefStore.readPref("full_screen_ad_shown", activityRef.get().getApplicationContext());

            item.setTag(counterLaunchedCountStr);
            item.setPaid(Boolean.parseBoolean(PrefStore.readPref("shown_msg_to_user",
                    activityRef.get().getApplicationContext())));

            // Get Birthdays
            BirthdayRepository birthdaysStore = new BirthdayRepository(activityRef.get().getApplicationContext());
            CounterRepository counterStylesStore = new CounterRepository(activityRef.get().getApplicationContext());
            SettingsDao settingsStore = new SettingsDao(activityRef.get().getApplicationContext());
            PageDao pageStore = new PageDao(activityRef.get().getApplicationContext());
            DynamicUiDao uiElementStore = new DynamicUiDao(activityRef.get().getApplicationContext());
            BirthdaySettings settingsModel = settingsStore.getSettings(birthdayId);
            BirthdayEvent birthdayModel = birthdaysStore.getBirthday(birthdayId);
            CounterStyle counterModel = counterStylesStore.getCounterStyle(birthdayId);

            item.setLoaded(DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext()));

            item.setShareText(DesignService.getInstance().getImagePath(1, birthdayId));
            item.setCategory(DesignService.getInstance().getImagePath(2, birthdayId));
            item.setUrl(DesignService.getInstance().getImagePath(3, birthdayId));
            item.setThumbnail(DesignService.getInstance().getImagePath(4, birthdayId));

            // The settings store blur and pan flags as strings; only 1 turns them on, and a null
            // flag leaves the ThemeConfig default.
            if (settingsModel.getBgImageBlurEffect() != null) {
                item.setEnabled(settingsModel.getBgImageBlurEffect().equals("1"));
            }

            if (settingsModel.getBgImagePanEffectFlag() != null) {
                item.setVisible(settingsModel.getBgImagePanEffectFlag().equals("1"));
            }

            item.setPreview(birthdayId);

            // The models are assigned before the task returns; AsyncTask makes these writes
            // visible to onPostExecute and the main-thread code that runs after it.
            activityRef.get().birthdayModel = birthdayModel;
            activityRef.get().settingsModel = settingsModel;
            activityRef.get().settingsStore = settingsStore;
            activityRef.get().birthdayId = birthdayId;
            activityRef.get().counterModel = counterModel;
            activityRef.get().uiElements = uiElementStore.getItemsByBirthdayId(birthdayId);

            ThemeDao themeStore = new ThemeDao(activityRef.get().getApplicationContext());

            item.setTheme(themeStore.getTheme(birthdayId));

            // Both counters are stored as prefs and incremented from their text values; the launch
            // count becomes part of the log name, e.g. COUNTER_LAUNCHED_5_times.
            int launchCount = DesignService.getInstance().incrementCount("counter_launched",
                    counterLaunchedCountStr, activityRef.get().getApplicationContext());
            int noFullscreenAds = DesignService.getInstance().incrementCount("full_screen_ad_shown",
                    fullscreenAdShownCountStr, activityRef.get().getApplicationContext());

            activityRef.get().logEvent("view_item",
                    "COUNTER_LAUNCHED_" + launchCount + "_times", "Launch_Counter");

            // Demo flows
            if (birthdayModel.getBirthdayTitle() != null
                    && birthdayModel.getBirthdayTitle().trim().equalsIgnoreCase(
                    activityRef.get().getString(R.string.birthday_title))) {
                // Logged only when the countdown title equals the default birthday_title string.
                activityRef.get().logEvent("demo_checkout", "demo_counter_launch",
                        "Demo_Launch_Counter");
            }
            item.setPublished(pageStore.isPageDone(birthdayId,
                    "page2").booleanValue());

            return item;
        }

        /**
         * Publishes the loaded config to the activity, then starts the display chain on the main
         * thread.
         */
        @Override
        protected void onPostExecute(ThemeConfig item) {
            if (activityRef.get() == null || item == null) {
                // Context may be null
                return;
            }
            activityRef.get().currentCountdown = item;
            activityRef.get().handleCountdownReady(item);
        }
    }

    /**
     * Posts one counter update per second through the activity's handler. The weak reference keeps
     * a pending post from holding a destroyed activity, and each run reposts itself only while
     * updateCountdownTick returns true, so the chain ends when the countdown finishes or onDestroy
     * removes it.
     */
    private static class TickerRunnable implements Runnable {
        private final WeakReference<CountDownActivity> activityRef;

        TickerRunnable(final CountDownActivity countDownActivity) {
            super();
            this.activityRef = new WeakReference<>(countDownActivity);
        }

        @Override
        public void run() {
            if (activityRef.get() == null) {
                return;
            }
            boolean shouldContinue = activityRef.get().updateCountdownTick();
            if (shouldContinue) {
                activityRef.get().handler.postDelayed(this, 1000);
            }
        }
    }

}
