/*
 * Lists birthday card themes in a pager whose tab strip is always hidden, and applies the theme
 * the user picks through ThemeSelectedListener. ApplyThemeTask refuses a paid theme that is still
 * locked. Otherwise it saves the theme's fields through ThemeDao under the stored personalized id
 * and reads the theme back. On success it opens DesignCountDownActivity for designable themes, or
 * posts ThemesClosedEvent and goes back. CheckBannerTask looks up premium status off the main
 * thread, and only non-premium users get the footer banner. Bus events drive the progress dialog,
 * permission snackbars and a full recreate on StatusSetting.
 */
package com.selvaria.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.reactive.models.HideProgressEvent;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.ShowLoadingEvent;
import com.selvaria.app.reactive.models.ThemesClosedEvent;
import com.selvaria.app.reactive.models.StatusSetting;
import com.selvaria.app.ui.countdown.DesignCountDownActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.backup.DesignService;
import app.backup.PrefStore;
import app.database.ThemeDao;
import app.themes.ThemesPagerAdapter;
import base.BaseActivity;
import events.EventBus;
import listeners.ThemeSelectedListener;
import tasks.PurchaseRestoreTask;

import java.lang.ref.WeakReference;
import java.util.List;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AppThemesActivity extends BaseActivity implements ThemeSelectedListener, com.android.billingclient.api.PurchasesUpdatedListener {

    private BillingClient billingClient;
    private View containerView;
    private boolean recreatePending = false;
    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_themes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ThemesPagerAdapter mSectionsPagerAdapter = new ThemesPagerAdapter(getApplicationContext(),getSupportFragmentManager());

        ViewPager mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);


        tabLayout.setupWithViewPager(mViewPager);
        // Hidden unconditionally, so the pager is only swiped, never tabbed.
        tabLayout.setVisibility(View.GONE);







        billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is the billing library's OK response code; only then is PurchaseRestoreTask
                // started.
                if (billingResult.getResponseCode() == 0) {

                    // The billing client is ready.
                    // You can query purchases here.
                    new PurchaseRestoreTask(AppThemesActivity.this,billingClient).execute();

                }


            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        subscribeEvents();

        // The banner and containerView are set up only after this check reports a non-premium
        // user.
        new CheckBannerTask(this).execute();





    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        // Pixels to dp for the adaptive size. Example: 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setupBannerAd(){

        if(isAlive()) {

            initAds();
            adContainer = findViewById(R.id.ad_view_container);
            // containerView is assigned only here, so for premium users it stays null and
            // permission snackbars are never shown.
            containerView = findViewById(R.id.container_view);

            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_themes_footer));
            adContainer.addView(adView);
            // Hidden only until requestBannerAd calls showBanner a few lines later.
            adContainer.setVisibility(View.GONE);


            requestBannerAd();





        }

    }


    private void requestBannerAd(){

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Start loading the ad in the background.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        // The container is made visible as soon as loading starts, not when the ad arrives.
        showBanner();

    }

    /**
     * Holds a weak reference so the lookup does not keep a closed activity alive.
     */
    private static class CheckBannerTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<AppThemesActivity> activityWeakReference;

        CheckBannerTask(AppThemesActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Defaults to false, so a collected activity reads as non-premium; onPostExecute then
            // finds the reference empty and does nothing.
            boolean isPremium = false;

            if (activityWeakReference.get() != null) {



                    isPremium = DesignService.getInstance().isPremium(activityWeakReference.get().getApplicationContext());


            }

            return isPremium;
        }

        @Override
        protected void onPostExecute(Boolean isPremium) {

            if (activityWeakReference.get() != null && isPremium!=null) {

                // The banner is shown only to non-premium users.
                if (!isPremium) {

                    activityWeakReference.get().setupBannerAd();

                }
            }
        }
    }

    /**
     * Result codes: 1 means saved and found again, and 2 means a paid theme is still locked. 0
     * covers everything else, including a collected activity or a save that can't be read back.
     */
    private static class ApplyThemeTask extends AsyncTask<Void, Void, Integer> {

        /**
         * The picked design; onThemeSelected never starts the task with null.
         */
        private BirthdayCardDesign theme;

        private WeakReference<AppThemesActivity> activityWeakReference;

        ApplyThemeTask(AppThemesActivity activity, BirthdayCardDesign selectedTheme) {
            activityWeakReference = new WeakReference<>(activity);

            theme = selectedTheme;
        }

        @Override
        protected Integer doInBackground(Void... voids) {





            int errCode = 0;


            if (activityWeakReference.get() != null) {

                // A free theme always goes on to be saved; a paid one needs the paid unlock.
                if (theme.getPaid() && !DesignService.getInstance().isPaidUnlocked(activityWeakReference.get().getApplicationContext())) {

                    errCode = 2;

                } else {



                    // The stored design id keys the saved theme. Example: "7" parses to 7, while a
                    // value that fails to parse, null included, leaves the default 1.
                    String lastPersonalizedId = PrefStore.readPref("selected_bcd_id",
                            activityWeakReference.get().getApplicationContext());

                    int personalizedIdInt = 1;

                    try {
                        personalizedIdInt = Integer.parseInt(lastPersonalizedId);

                    } catch (NumberFormatException ignored) {
                    }


                    ThemeDao themeDao = new ThemeDao(activityWeakReference.get().getApplicationContext());

                    // Boolean flags such as paid and designEnabled are stored as the strings
                    // "true" or "false" via String.valueOf, and several numeric values are
                    // narrowed with (int) casts.
                    themeDao.insertTheme(
                            (int) theme.getId(), personalizedIdInt,
                            (int) theme.getBgBlur(),
                            theme.getCenterShape(),
                            String.valueOf(theme.getCoverAnim()),
                            theme.getCoverImage(),
                            theme.getCoverMode(),
                            theme.getDateTextColor(),
                            (int) theme.getDateTextSize(),
                            (int) theme.getDayTextSize(),
                            String.valueOf(theme.getDesignEnabled()),
                            theme.getDigitBg(),
                            theme.getDigitBgColorAlpha(),
                            theme.getDigitColorAlpha(),
                            theme.getDigitFont(),
                            theme.getDateFont(),
                            theme.getDigitLabelColorAlpha(),
                            theme.getDigitLabelFont(),
                            theme.getDigitLabelTextColor(),
                            (int) theme.getDigitLabelTextSize(),
                            theme.getDigitOrientation(),
                            theme.getDigitParts(),
                            theme.getDigitTextColor(),
                            (int) theme.getDigitTextSize(),
                            String.valueOf(theme.getHasQuotesEnabled()),
                            theme.getLayoutId(),
                            theme.getLblCountDown(),
                            (int) theme.getNameLines(),
                            theme.getNameTextColor(),
                            (int) theme.getNameTextSize(),
                            String.valueOf(theme.getPaid()),
                            (int) theme.getPosition(),
                            theme.getPostContentTextColor(),
                            theme.getPostContentTextColorAlpha(),
                            theme.getPostContentTxt(),
                            (int) theme.getPostTextSize(),
                            theme.getPreDateContent(),
                            String.valueOf(theme.getPublished()),
                            (int) theme.getQuotesTextSize(),
                            String.valueOf(theme.getSupportIndividualPhoto()),
                            theme.getTextColorAlpha(),
                            theme.getTextOrientation(),
                            theme.getThemeBgColor(),
                            theme.getThemeColor(),
                            theme.getThemeFont(),
                            theme.getThemeMode(),
                            theme.getThemeName(),
                            theme.getThemeTextColor(),
                            theme.getThumbUrl(),
                            theme.getNameJoiner(),
                            String.valueOf(theme.getSupportSinglePhoto()),
                            theme.getNameFont(),
                            (int) theme.getDayLblTxtSize(),
                            theme.getSecondsTxtColor(),
                            theme.getCongratsTxt(),
                            theme.getCoverFilter()
                    );


                    // Success is decided by reading the theme back after the save, under the id
                    // it was saved with.
                    if( themeDao.themeExists(String.valueOf(personalizedIdInt), (int) theme.getId())){

                        errCode = 1;

                    }

                }

            }

            return errCode;
        }

        @Override
        protected void onPostExecute(Integer errCode) {

            if (activityWeakReference.get() != null) {

                // Codes 0 and 2 both end in the same error toast, so the user can't tell a locked
                // theme from a failed save.
                if (errCode == 1) {


                    // Themes with designEnabled go on to the designer screen; others close the
                    // picker.
                    if(theme.getDesignEnabled()){

                        activityWeakReference.get().openDesignCountDown();

                    }else {

                        activityWeakReference.get().finishWithTheme();
                    }

                    // Runs after the navigation call, on the same activity reference.
                    activityWeakReference.get().reportThemeEvent("theme_changed","theme_changed","theme_changed");

                } else {

                    Toast.makeText(activityWeakReference.get().getApplicationContext(),
                            R.string.error_activating_theme, Toast.LENGTH_SHORT).show();


                }


            }
        }
    }


    public void reportThemeEvent(String param, String value, String label) {

    }

    @Override
    public void onThemeSelected(BirthdayCardDesign theme) {

        // A null theme or a finishing activity means no task is started.
        if (isAlive() && theme != null) {

            new ApplyThemeTask(this, theme).execute();

        }

    }

    private void finishWithTheme() {
        if (isAlive()) {
            // The event carries the "Themes" label and is posted before onBackPressed closes the
            // screen.
            EventBus.getInstance().post(new ThemesClosedEvent("Themes"));
            onBackPressed();
        }
    }

    private void openDesignCountDown(){

        if(isAlive()){

            openActivity(new Intent(getApplicationContext(), DesignCountDownActivity.class),false,"Themes");

        }

    }

    private void subscribeEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((message) -> {

                    // Events are handled on the main thread; any that arrive while the activity is
                    // finishing are dropped.
                    if (isAlive()) {

                        if (message instanceof ShowLoadingEvent) {

                            showProgress(getString(R.string.loading), true);

                        } else if (message instanceof HideProgressEvent) {

                            hideProgress();

                        } else if (message instanceof PermissionRequest) {

                            PermissionRequest permissionRequest = (PermissionRequest) message;
                            showPermissionRationale(permissionRequest.getRequestCode(),permissionRequest.getPermission());



                        } else if (message instanceof StatusSetting) {

                            if(isAlive()) {

                                // Rebuilds the activity, which reruns onCreate and so the premium
                                // check with the new status.
                                recreate();
                            }

                        }


                    }

                }));


    }


    private void showBanner(){

        // Reached only from requestBannerAd, after adContainer and adView have been created.
        if(isAlive()) {

            adContainer.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);


        }

    }


    private void onRequestPermissionClicked(String[] permissions, int requestCode, View v){


        ActivityCompat.requestPermissions(this, permissions, requestCode);

    }

    private void showPermissionRationale(int requestCode, String[] permissions){

        if(isAlive()) {
            // Null when the banner was never set up, so premium users get no rationale snackbar.
            if (containerView != null) {
                Snackbar.make(containerView, R.string.permission_storage_import,Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.request, v -> onRequestPermissionClicked(permissions, requestCode, v))
                        .show();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back, and the superclass still receives the item.
        if(item.getItemId() == android.R.id.home) {

            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {


        // Null for premium users, whose banner was never built.
        if(adView!=null){

            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Resumed before super.onResume, and only when the banner was built.
        if(adView!=null){

            adView.resume();
        }

        super.onResume();
        trackScreen("App Themes Screen");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
             List<Purchase> purchases) {

    }
}
