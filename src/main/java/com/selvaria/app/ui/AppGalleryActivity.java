/*
 * Shows a tabbed pager of gallery backgrounds and reacts to events on the shared EventBus. Those
 * events open full-screen previews, download dialogs, permission snackbars and rewarded-ad
 * unlocks. The "nav_next" extra picks the mode: EditActivity or Design hides the tabs and lets
 * ContinueWithBackgroundEvent finish the screen, while the counter class name opens
 * CountDownActivity. The footer banner is built one second after onCreate and is shown only when
 * LoadBannerTask allows it. An unlock runs GalleryItem (store selectedImage, offer the sheet),
 * then ItemTypeRecord (show the rewarded ad), then the reward, which posts selectedImage as an
 * ImageSelectedEvent.
 */
package com.selvaria.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.selvaria.app.R;
import com.selvaria.app.models.CatalogItem;
import com.selvaria.app.reactive.models.FullScreenImageEvent;
import com.selvaria.app.reactive.models.GalleryItem;
import com.selvaria.app.reactive.models.HideProgressEvent;
import com.selvaria.app.reactive.models.ContinueWithBackgroundEvent;
import com.selvaria.app.reactive.models.ImageSelectedEvent;
import com.selvaria.app.reactive.models.ItemTypeRecord;
import com.selvaria.app.reactive.models.PageHolder;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.PermissionResultEvent;
import com.selvaria.app.reactive.models.ShowLoadingEvent;
import com.selvaria.app.reactive.models.StatusSetting;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.birthday.ui.UnlockOptionsSheet;
import app.gallery.DownloadBackgroundDialog;
import app.gallery.GalleryPagerAdapter;
import app.backup.DesignService;
import app.backup.PrefStore;
import base.BaseActivity;
import events.EventBus;
import listeners.ExportListener;
import tasks.PurchaseRestoreTask;

import java.lang.ref.WeakReference;
import java.util.List;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppGalleryActivity extends BaseActivity implements ExportListener, com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Destination from the "nav_next" extra. It starts as an empty string, so the trim and compare
     * calls below still work when the extra is missing, and then neither mode matches.
     */
    private String navNext = "";
    private BillingClient billingClient;
    private RewardedAd rewardedAd;
    /**
     * Item chosen for unlocking by a GalleryItem event; publishGalleryImage posts it once a reward
     * is earned.
     */
    private CatalogItem selectedImage;
    /**
     * Item from the last ImageSelectedEvent; showImageDownloadDialog reads its URL and type.
     */
    private CatalogItem galleryImage;
    private Handler handler;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Snackbar anchor, assigned only in the delayed setup, so permission snackbars need that setup
     * to have run first.
     */
    private View containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_gallery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        if(getIntent()!=null && getIntent().getStringExtra("nav_next")!=null){

            navNext = getIntent().getStringExtra("nav_next");

        }

        // 2 keeps the tabs and 1 hides them. Example: nav_next " design " trims to "design",
        // matches "Design" ignoring case, so listFor becomes 1 and the tab strip is hidden.
        int listFor = 2;

        if(navNext.trim().equalsIgnoreCase("EditActivity") || navNext.trim().equalsIgnoreCase("Design") ){

            listFor = 1;
        }

        // The adapter also gets navNext, so the pages see the same destination as this screen.
        GalleryPagerAdapter mSectionsPagerAdapter = new GalleryPagerAdapter(getApplicationContext(),getSupportFragmentManager(), navNext);

        ViewPager mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);



        tabLayout.setupWithViewPager(mViewPager);

        if(listFor == 1){

            tabLayout.setVisibility(View.GONE);

        }



        handler = new Handler();

        // The banner is set up a second after the screen is created.
        handler = new Handler(msg -> {

            // The message arrives a second after onCreate, when the activity may already be
            // finishing, so the whole setup is skipped then.
            if(isAlive()){

                initAds();
                adContainer = findViewById(R.id.ad_view_container);
                containerView = findViewById(R.id.container_view);

                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_gallery_footer));
                adContainer.addView(adView);
                // The container stays hidden while the ad loads; only LoadBannerTask, through
                // showBanner, reveals it.
                adContainer.setVisibility(View.GONE);
                loadBannerAd();


                new LoadBannerTask(this).execute();


            }

            return false;
        });

        // Message 0, delivered after 1000 ms, runs the setup callback above; onDestroy removes
        // pending messages, so a screen closed within that second skips the setup.
        handler.sendEmptyMessageDelayed(0, 1000);

        // Purchase updates come back to onPurchasesUpdated on this activity through setListener.
        billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the billing library's OK response code; on any other code, or on a
                // disconnect, no restore runs.
                if (billingResult.getResponseCode() == 0) {

                    // The billing client is ready.
                    // You can query purchases here.
                    new PurchaseRestoreTask(AppGalleryActivity.this,billingClient).execute();

                }


            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        // Loaded early so the unlock sheet can be offered; rewardedAd stays null until a load
        // succeeds.
        loadRewardedAd();
        subscribeEvents();



    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        // Converts pixels to dp for the adaptive size. Example: 1080 px at density 2.75 gives
        // 392.7, which the cast cuts to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadRewardedAd(){

        // Nothing is requested once the activity is finishing, so rewardedAd keeps whatever value
        // it had.
        if(isAlive()) {

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            RewardedAd.load(getApplicationContext(),
                    getString(R.string.reward_ad_gallery), adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A null rewardedAd stops GalleryItem events from opening the unlock
                            // sheet and makes showRewardAd only log.
                            rewardedAd = null;

                        }

                        @Override
                        public void onAdLoaded(RewardedAd mrewardedAd) {
                            super.onAdLoaded(mrewardedAd);
                            rewardedAd = mrewardedAd;

                        }
                    });

        }

    }

    private void subscribeEvents() {
        // Events are handled on the main thread so the handlers can touch views. The subscription
        // is held in the inherited disposables container.
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((message) -> {

                    // Events that arrive while the activity is finishing are dropped.
                    if (isAlive()) {

                        if (message instanceof ContinueWithBackgroundEvent) {

                            // PageHolder(1) is posted for every navNext value before any
                            // navigation; for any other destination it is the only effect.
                            EventBus.getInstance().post(new PageHolder(1));

                            if (navNext.trim().equalsIgnoreCase("EditActivity") || navNext.trim().equalsIgnoreCase("Design")) {
                                finish();
                            } else if (navNext.trim().equalsIgnoreCase("com.selvaria.app.ui.countdown.CounterActivity")) {



                                openActivity(new Intent(getApplicationContext(), CountDownActivity.class), false,"Gallery");
                            }

                        } else if (message instanceof ShowLoadingEvent) {

                            showProgress(getString(R.string.loading), true);

                        } else if (message instanceof HideProgressEvent) {

                            hideProgress();

                        } else if (message instanceof FullScreenImageEvent) {



                            FullScreenImageEvent fullScreenImageEvent = (FullScreenImageEvent) message;

                            // Each image field goes into its own extra, and nav_next is passed on
                            // so the preview screen keeps the same destination.
                            Intent viewImageIntent = new Intent(getApplicationContext(), ViewBGInFullScreenActivity.class);
                            viewImageIntent.putExtra("ARG_GALLERY_BG_URL", fullScreenImageEvent.getGalleryImage().getImgUrl());
                            viewImageIntent.putExtra("ARG_GALLERY_BG_THUMB_URL", fullScreenImageEvent.getGalleryImage().getThumbUrl());
                            viewImageIntent.putExtra("ARG_GALLERY_BG_TYPE", fullScreenImageEvent.getGalleryImage().getType());
                            viewImageIntent.putExtra("ARG_GALLERY_BG_PAID", fullScreenImageEvent.getGalleryImage().getPaid());
                            viewImageIntent.putExtra("ARG_GALLERY_BG_NAME", fullScreenImageEvent.getGalleryImage().getName());
                            viewImageIntent.putExtra("nav_next", navNext);
                            openActivity(viewImageIntent, true, "Gallery");

                        }else if (message instanceof ImageSelectedEvent) {

                            ImageSelectedEvent imageSelectedEvent = (ImageSelectedEvent) message;
                            // Kept so that a later grant for request code 2225 can reopen the
                            // dialog for the same item.
                            galleryImage = imageSelectedEvent.getGalleryImage();
                            onImageSelected();

                        } else if (message instanceof PermissionResultEvent) {

                            PermissionResultEvent permissionResultEvent = (PermissionResultEvent) message;

                            handlePermissionResult(permissionResultEvent.getRequestCode(),permissionResultEvent.getPermissions(),permissionResultEvent.getGrantResults());


                        } else if (message instanceof PermissionRequest) {

                            PermissionRequest permissionRequest = (PermissionRequest) message;
                            showPermissionRationale(permissionRequest.getRequestCode(),permissionRequest.getPermission());



                        } else if (message instanceof GalleryItem) {

                            GalleryItem galleryItem = (GalleryItem) message;

                            // Stored even when no ad is loaded; in that case no sheet appears and
                            // the tap has no visible effect.
                            selectedImage = galleryItem.getGalleryImage();

                            if (rewardedAd != null) {

                                UnlockOptionsSheet optionsSheet = UnlockOptionsSheet.newInstance(galleryItem.getPosition(),galleryItem.getItemType());
                                optionsSheet.show(getSupportFragmentManager(), "UnlockOptionsSheet");

                            }

                        }else if(message instanceof StatusSetting){

                            // A status change reruns the banner check; this path can only ever
                            // call showBanner.
                            new LoadBannerTask(this).execute();

                        }else if(message instanceof ItemTypeRecord){

                            ItemTypeRecord itemTypeRecord = (ItemTypeRecord) message;
                            // The item type is appended to the event name, so each type is logged
                            // under its own "unlock_by_ad" name.
                            logEvent("unlock_by_ad"+itemTypeRecord.getItemType(), "premium_page_entrance", "gallery_item_click");
                            showRewardAd();

                        }

                    }

                }));

    }

    // ads

    private void loadBannerAd() {
        // Called only from the delayed setup, after adView exists; the adaptive size is set before
        // loadAd.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    /**
     * Runs the premium and ad-removal lookups off the main thread. It holds only a weak reference,
     * so a finished activity can be collected.
     */
    private static class LoadBannerTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts true, and each of the three checks can only turn it off. If the activity is gone,
         * true is returned, but onPostExecute then finds the reference empty.
         */
        private boolean bannerEnabled = true;
        private WeakReference<AppGalleryActivity> activityWeakReference;

        LoadBannerTask(AppGalleryActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if (activityWeakReference.get() != null) {

                if(DesignService.getInstance().isPremium(activityWeakReference.get().getApplicationContext())){

                    bannerEnabled = false;

                }else{

                    String premium = PrefStore.readPref("banner_ad_enabled",
                            activityWeakReference.get().getApplicationContext());

                    // A missing pref leaves banners on; only "false", in any letter case and with
                    // surrounding spaces, turns them off.
                    if (premium != null && premium.trim().equalsIgnoreCase("false")) {

                        bannerEnabled = false;

                    }
                }

                // The ad-removal lookup is skipped once banners are already off.
                if(bannerEnabled) {
                    if (DesignService.getInstance().isAdRemoved(activityWeakReference.get().getApplicationContext())) {

                        bannerEnabled = false;
                    }
                }
            }

            return bannerEnabled;
        }

        @Override
        protected void onPostExecute(Boolean enabled) {

            // A false result leaves the container in the hidden state set by the delayed setup.
            if (activityWeakReference.get() != null && enabled) {

                activityWeakReference.get().showBanner();

            }

        }
    }

    private void showBanner(){

        // adContainer and adView must already exist; the delayed setup creates them before it
        // starts the first LoadBannerTask.
        if(isAlive()) {

            adContainer.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);


        }

    }

    private void showRewardAd() {
        if (isAlive()) {

            // Without a loaded ad the unlock request only writes a debug log; the user sees
            // nothing.
            if (rewardedAd != null) {


                // The callback is set before showing. A dismissal reloads so the next unlock has a
                // fresh ad. A failure shows a toast, clears the dead ad and loads a fresh one.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.


                        loadRewardedAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

                        Toast.makeText(getApplicationContext(), R.string.msg_reward_ad_failed_to_load, Toast.LENGTH_SHORT).show();
                        rewardedAd = null;
                        loadRewardedAd();


                    }


                });

                Activity activityContext = AppGalleryActivity.this;
                // The reward callback is this class's only path to publishGalleryImage.
                rewardedAd.show(activityContext, rewardItem -> {

                    onRewardEarned(rewardItem);


                });



            } else {
                Log.d("RewardAd", "The rewarded ad wasn't loaded yet.");
            }

        }

    }



    private void onRewardEarned(com.google.android.gms.ads.rewarded.RewardItem rewardItem){

        publishGalleryImage();
            //user can download gallery image


    }

    // end ads


    // permissions


    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults){

        // Only request code 2225 is handled here. An empty result array counts as a denial.
        if (requestCode == 2225) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onImageSelected();
            } else {
                // Anchored on containerView, which the delayed setup assigns.
                Snackbar.make(containerView, R.string.permissions_not_granted,Snackbar.LENGTH_SHORT).show();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    private void onImageSelected() {
        showImageDownloadDialog();
    }

    @Override
    public void logEvent(String object, String name, String content_type) {
        super.logEvent(object, name, content_type);
    }

    private void showImageDownloadDialog(){

        // Both guards skip silently: no dialog while finishing, and none before an
        // ImageSelectedEvent has stored an item.
        if(isAlive()){

            if(galleryImage!=null){

                DialogFragment downloadDialog =
                        DownloadBackgroundDialog.newInstance(galleryImage.getImgUrl(),galleryImage.getType());
                // Not cancelable, so back and outside touches don't dismiss it.
                downloadDialog.setCancelable(false);
                downloadDialog.show(getSupportFragmentManager(), "download_background_image");



            }

        }

    }


    private void publishGalleryImage(){

        if(isAlive()) {
            // Nothing is posted or logged until a GalleryItem event has set selectedImage.
            if (selectedImage != null) {

                ImageSelectedEvent imageSelectedEvent = new ImageSelectedEvent();
                imageSelectedEvent.setGalleryImage(selectedImage);

                EventBus.getInstance().post(imageSelectedEvent);

                // Example: type "t" and name "n" give the parameter "gallery_g_set_for_t" and the
                // value "gallery_thumb_set_n".
                String param = "gallery_g_set_for_"+selectedImage.getType();
                String value = "gallery_thumb_set_"+selectedImage.getName();

                logEvent(param,value,"gallery_thumb_set_click");


            }

        }
    }
    private void showPermissionRationale(int requestCode, String[] permissions){

        if(isAlive()) {
            // containerView is null until the delayed setup, so rationale requests in the first
            // second are dropped.
            if (containerView != null) {
                // The indefinite snackbar stays until the user taps Request, which passes the same
                // permissions and request code to the system.
                Snackbar.make(containerView, R.string.permission_storage_import,Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.request, v -> onRequestPermissionClicked(permissions, requestCode, v))
                        .show();
            }
        }

    }

    private void onRequestPermissionClicked(String[] permissions, int requestCode, View v){


        ActivityCompat.requestPermissions(this, permissions, requestCode);

    }


    // end permissions



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is routed to back, and the item still goes on to the superclass handler.
        if(item.getItemId() == android.R.id.home) {

            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {


        // Also drops the delayed setup message if it has not fired yet.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
        }


        // adView is null when the screen closed before the delayed setup ran.
        if(adView!=null){

            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Resumed before super.onResume; it is null until the delayed setup has run.
        if(adView!=null){

            adView.resume();
        }

        super.onResume();
        trackScreen("App Gallery Page");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
             List<Purchase> purchases) {

    }
}
