/*
 * Shows one gallery background or card background full screen and lets the user apply it. onCreate
 * reads the intent extras, picks the view for the image type, resolves the Firebase Storage path
 * to a download URL and hands it to Glide. CheckStateTask reads the premium and ad-removed flags
 * off the main thread; unless ads were removed, loadInterstitialAd fetches remote ad settings and
 * loads an interstitial, and AdFrequencyTask then decides from the launch count whether to show
 * it. Events from the shared bus drive permission prompts, re-checks of premium status and the
 * move to the next screen once a background is applied.
 */
package com.selvaria.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ContinueWithBackgroundEvent;
import com.selvaria.app.reactive.models.PageHolder;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.PermissionResultEvent;
import com.selvaria.app.reactive.models.StatusSetting;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.backup.ConnectivityUtil;
import app.backup.DesignService;

import base.BaseActivity;

import events.EventBus;

import app.gallery.DownloadBackgroundDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import tasks.PageLoadedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewBGInFullScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows backgrounds of type "bg", while cardImageView shows every other type; once the URL
     * extra is present, onCreate hides the unused one.
     */
    private KenBurnsView kenBurnsView;
    private ImageView cardImageView;
    /**
     * premiumUser stays false until CheckStateTask delivers its result, so a paid background
     * cannot be applied before that check finishes.
     */
    private boolean premiumUser = false, bgPaid = false;
    private String bgUrl;
    private ProgressBar progressBar;
    /**
     * nextScreen picks where ContinueWithBackgroundEvent leads; the empty default makes that event
     * finish this activity.
     */
    private String bgType, bgName, nextScreen = "";
    StorageReference storage;
    private InterstitialAd interstitialAd;
    /**
     * Defaults used until readAdConfig overwrites them from remote config; with adFrequency 11,
     * launch counts 11, 22 and 33 can show an ad while 12 cannot.
     */
    private boolean adEnabled = true;
    private long adFrequency = 11;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_full_screen_bg_view);

        // Root reference; bgUrl is resolved as a child path under it, not used as a full URL.
        storage = FirebaseStorage.getInstance().getReference();


        kenBurnsView = (KenBurnsView) findViewById(R.id.imgView);
        ImageView noInternetView = (ImageView) findViewById(R.id.noImg);
        ImageView premiumBadge = (ImageView) findViewById(R.id.imgPremiumBadgeView);
        cardImageView = (ImageView) findViewById(R.id.cardImageView);
        Button btnSetAsBG = (MaterialButton) findViewById(R.id.btnSetAsBg);


        // All image extras are read only when ARG_GALLERY_BG_URL is present.
        if (getIntent() != null) {

            if (getIntent().getStringExtra("ARG_GALLERY_BG_URL") != null) {
                bgUrl = getIntent().getStringExtra("ARG_GALLERY_BG_URL").trim();
                bgType = getIntent().getStringExtra("ARG_GALLERY_BG_TYPE").trim();
                bgPaid = getIntent().getBooleanExtra("ARG_GALLERY_BG_PAID", false);
                bgName = getIntent().getStringExtra("ARG_GALLERY_BG_NAME").trim();
                nextScreen = getIntent().getStringExtra("nav_next").trim();

                // Type matching ignores case; "bg" keeps the Ken Burns view, and any other value,
                // such as "card_bg", keeps the card view.
                if (bgType.trim().equalsIgnoreCase("bg"))
                    cardImageView.setVisibility(View.GONE);
                else {
                    kenBurnsView.setVisibility(View.GONE);
                }

                if (bgPaid)
                    premiumBadge.setVisibility(View.VISIBLE);
                else
                    premiumBadge.setVisibility(View.GONE);

                if (!bgUrl.isEmpty()) {
                    // Two asynchronous steps: the storage path is first resolved to a download
                    // Uri, which then goes to loadBackgroundImage; a failed resolution goes to
                    // onImageLoadFailed instead.
                    storage.child(bgUrl)
                            .getDownloadUrl()
                            .addOnSuccessListener(this::loadBackgroundImage)
                            .addOnFailureListener(this::onImageLoadFailed);
                }
            }
            // Only "bg" and "card_bg" change the button label; any other type keeps the label from
            // the layout.
            if (getIntent().getStringExtra("ARG_GALLERY_BG_TYPE").trim().equalsIgnoreCase("bg")) {
                btnSetAsBG.setText(getString(R.string.btn_set_as_background));
            } else if (getIntent().getStringExtra("ARG_GALLERY_BG_TYPE").trim().equalsIgnoreCase("card_bg")) {
                btnSetAsBG.setText(getString(R.string.btn_set_as_card_background));
            }

        }

        findViewById(R.id.btnSetAsBg).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBarView);
        // Shown only while a fetch runs; the Glide listener or onImageLoadFailed hides it again.
        // Both null-check the bar.
        progressBar.setVisibility(bgUrl != null && !bgUrl.isEmpty() ? View.VISIBLE : View.GONE);


        // Runs the premium and ad check in the background; clicks before it completes treat the
        // user as non-premium.
        new CheckStateTask(this).execute();


        subscribeEvents();

        // Only swaps the placeholder image; the storage fetch above is still attempted while
        // offline.
        if (!ConnectivityUtil.getInstance().isConnected(getApplicationContext())) {
            noInternetView.setImageResource(R.drawable.ic_no_internet);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {


        if (!isAlive())
            return;

        if (v.getId() == R.id.btnSetAsBg) {

            if (bgUrl != null) {

                // Free backgrounds or premium users open the download dialog; for a paid
                // background and a non-premium user nothing opens, but the event below is still
                // logged.
                if (!bgPaid || premiumUser)
                    applyBackground();
                logEvent("full_view_set_for_" + bgName, "gal_full_view_" + bgName, "gal_full_view_" + bgType);

            }

        } else if (v.getId() == R.id.btn_cancel) {
            onBackPressed();
        }

    }


    /**
     * Opens the dialog directly; storage permission is handled separately through
     * PermissionRequest and PermissionResultEvent on the bus.
     */
    private void applyBackground() {


        showDownloadDialog();


    }

    private void requestPermissions(String[] requestedPermissions, final int requestCode, View view) {
        ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
    }


    /**
     * Checks the premium status and whether ads should be loaded.
     */
    private static class CheckStateTask extends AsyncTask<Void, Void, ArrayList<Boolean>> {

        private WeakReference<ViewBGInFullScreenActivity> activityRef;

        CheckStateTask(ViewBGInFullScreenActivity context) {
            activityRef = new WeakReference<ViewBGInFullScreenActivity>(context);
        }

        @Override
        protected ArrayList<Boolean> doInBackground(Void... params) {
            boolean premium = false;
            boolean adsDisabled = false;

            if (activityRef.get() != null) {
                // Both flags use the application context; if the activity is already gone, both
                // stay false and onPostExecute returns early.
                premium = DesignService.getInstance().isPremium(activityRef.get().getApplicationContext());
                adsDisabled = DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext());
            }
            // onPostExecute reads by position: index 0 is the premium flag and index 1 is the
            // isAdRemoved result. Keep this order.
            ArrayList<Boolean> bool = new ArrayList<>();
            bool.clear();
            bool.add(premium);
            bool.add(adsDisabled);

            return bool;
        }

        @Override
        protected void onPostExecute(ArrayList<Boolean> bool) {
            if (activityRef.get() == null) return;


            if (bool.get(0) != null)
                activityRef.get().setPremiumUser((bool.get(0)));

            // Ads are loaded only when isAdRemoved returned false; the premium flag plays no part
            // in this decision.
            if (bool.get(1) != null && !bool.get(1))
                activityRef.get().loadInterstitialAd();

        }
    }


    private void loadBackgroundImage(Uri uri) {
        if (!isAlive())
            return;

        ImageView target = kenBurnsView;


        // Same type test as onCreate, so the image lands in whichever view was left visible.
        if (!(bgType.trim().equalsIgnoreCase("bg")))
            target = cardImageView;


        // Memory and disk caching are both off, so each open downloads the image again.
        RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                .load(uri.toString())
                .transition(DrawableTransitionOptions.withCrossFade())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        request.listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Returning false lets Glide continue its normal handling, so the crossfade into
                // the target still happens on success.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                return false;
            }
        })
                .into(target);
    }

    /**
     * Handles failure of the download-URL lookup only; Glide load failures hide the bar but show
     * no toast.
     */
    private void onImageLoadFailed(Exception exception) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(getApplicationContext(), R.string.msg_download_bg_failed, Toast.LENGTH_SHORT).show();
    }

    // ─────────────────────────────────────────────────────────────
    // Reactive event handling
    // ─────────────────────────────────────────────────────────────

    private void subscribeEvents() {
        // Bus events are observed on the main thread, so handleEvent can touch views and start
        // dialogs directly.
        disposables.add(EventBus.getInstance()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    /**
     * Every bus event reaches this method, including the PageHolder this activity posts itself;
     * types not listed are ignored.
     */
    private void handleEvent(Object event) {
        if (!isAlive())
            return;

        if (event instanceof PermissionResultEvent) {
            PermissionResultEvent result = (PermissionResultEvent) event;
            handlePermissionResult(result.getRequestCode(), result.getPermissions(), result.getGrantResults());
        } else if (event instanceof PermissionRequest) {
            PermissionRequest request = (PermissionRequest) event;
            requestStoragePermission(request.getRequestCode(), request.getPermission());
        } else if (event instanceof StatusSetting) {
            // Re-checking status may also load a new interstitial if ads are not removed.
            new CheckStateTask(this).execute();


        } else if (event instanceof ContinueWithBackgroundEvent) {
            // PageHolder(1) is posted before navigating, so the next screen can read it on the
            // bus.
            EventBus.getInstance().post(new PageHolder(1));

            // nextScreen is compared case-insensitively; the second string opens
            // CountDownActivity, and any other value, including the empty default, finishes this
            // activity.
            if (nextScreen.trim().equalsIgnoreCase("EditActivity")) {
                Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                openActivity(intent, false, "ViewBG");
            } else if (nextScreen.trim().equalsIgnoreCase("com.selvaria.app.ui.countdown.CounterActivity")) {
                Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
                openActivity(intent, false, "ViewBG");
            } else
                finish();
        }
    }

    /**
     * Only request code 2225 is handled here, and only the first grant result is checked; other
     * codes go to the superclass handler.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2225) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted – trigger the download
                showDownloadDialog();
            } else {
                Snackbar.make(kenBurnsView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestStoragePermission(int requestCode, final String[] permissions) {
        if (!isAlive())
            return;

        if (kenBurnsView != null) {
            // The Snackbar stays until dismissed, and the permission dialog appears only when the
            // user taps its action; nothing is shown if kenBurnsView is null.
            Snackbar.make(kenBurnsView, R.string.permission_storage_import, Snackbar.LENGTH_INDEFINITE).setAction(R.string.request, view -> requestPermissions(permissions, requestCode, view)).show();
        }
    }

    private void setPremiumUser(boolean premium) {
        if (!isAlive())
            return;
        this.premiumUser = premium;

    }


    /**
     * With a loaded ad it is shown and logged with the launch count; otherwise a PageLoadedEvent
     * task runs with the current frequency and enabled flag.
     */
    private void showInterstitialAd(int openCount, Context context) {
        if (!isAlive())
            return;
        if (interstitialAd != null) {
            interstitialAd.show(this);
            logEvent("full_ad_view_BG", "FULL AD LAUNCHED " + openCount + " times", "Launch Full Ad");
        } else {
            new PageLoadedEvent(this, adFrequency, adEnabled).execute();

        }

    }


    private void showDownloadDialog() {
        if (!isAlive())
            return;
        // Both the path and the type are needed by the dialog; setCancelable(false) stops back
        // presses and outside taps from dismissing it.
        if (bgUrl != null && bgType != null) {
            DialogFragment downloadDialog = DownloadBackgroundDialog.newInstance(bgUrl, bgType);
            downloadDialog.setCancelable(false);
            downloadDialog.show(getSupportFragmentManager(), "download_background_image");
        }
    }

    /**
     * Checks open count and decide to load interstitial ads.
     */
    private static class AdFrequencyTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<ViewBGInFullScreenActivity> activityRef;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes values written in the
         * background visible to onPostExecute.
         */
        private boolean adsDisabled = false;

        AdFrequencyTask(ViewBGInFullScreenActivity context) {
            activityRef = new WeakReference<ViewBGInFullScreenActivity>(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            int openCount = 0;
            if (activityRef.get() != null) {
                openCount = DesignService.getInstance().getLaunchCount(activityRef.get().getApplicationContext());

                adsDisabled = DesignService.getInstance().isAdRemoved(activityRef.get().getApplicationContext());
            }
            return openCount;
        }

        @Override
        protected void onPostExecute(Integer openCount) {

            if (activityRef.get() == null)
                return;


            if (openCount == null)
                return;

            // Count 0 never shows an ad; for example with adFrequency 11, a count of 22 shows the
            // loaded ad and 23 does not.
            if (openCount > 0 && !adsDisabled && openCount % activityRef.get().adFrequency == 0 && activityRef.get().adEnabled)
                activityRef.get().showInterstitialAd(openCount, activityRef.get().getApplicationContext());

        }
    }

    private void loadInterstitialAd() {

        if (!isAlive())
            return;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // The XML defaults apply until a fetched config is activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch is asynchronous, so the ad load below starts at once and adFrequency may still
        // hold the earlier value when AdFrequencyTask checks it.
        fetchRemoteConfig();
        initAds();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), getString(R.string.countdown_interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field makes a later showInterstitialAd take its
                        // PageLoadedEvent branch instead of showing an ad.
                        interstitialAd = null;
                        logEvent("full_ad_failed_load_BG", "countdown_full_screen_ad_open_BG", "full_screen_ad_open_BG");
                        new PageLoadedEvent(ViewBGInFullScreenActivity.this, adFrequency, adEnabled).execute();


                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Runs on the thread pool so it does not queue behind other AsyncTasks on
                        // the default serial executor.
                        new AdFrequencyTask(ViewBGInFullScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
    }

    private void fetchRemoteConfig() {
        // The listener is tied to this activity, so Play services drops it when the activity
        // stops.
        remoteConfig.fetchAndActivate().addOnCompleteListener(ViewBGInFullScreenActivity.this, this::onRemoteConfigFetched);
    }

    private void onRemoteConfigFetched(Task<Boolean> task) {
        boolean updated = false;
        if (task.isSuccessful()) {
            updated = task.getResult();
        }
        // Runs whether or not the fetch succeeded; on failure it reads the previously activated
        // values or the XML defaults.
        readAdConfig();

    }

    private void readAdConfig() {
        try {
            // If the first read succeeds and the second throws, adEnabled keeps its new value
            // while adFrequency keeps the old one.
            adEnabled = remoteConfig.getBoolean("key_interstitial_ad_enabled");

            adFrequency = remoteConfig.getLong("key_interstitial_ad_frequency");


        } catch (Exception t) {
            t.printStackTrace();
        }

    }
}
