/*
 * Shows the home screen's list of saved birthday countdowns and routes the user to the detail,
 * edit, about, share and rating flows. Resuming the screen and every search-box change start a
 * LoadCountdownsTask. The task reads thumbnails, birthdays and pages off the main thread and
 * filters them through BirthdayUtils.searchBirthdays with the current query. Its result is
 * installed on the main thread as a new adapter, and the count label is updated. Tapping a
 * countdown stores its id under "selected_bcd_id" before opening CountDownActivity. Rx
 * subscriptions are collected in disposables and disposed in onDestroy.
 */
package com.selvaria.app.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CountdownListAdapter;
import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.backup.PrefStore;
import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.SettingsDao;

import com.selvaria.app.R;
import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayPage;
import com.selvaria.app.reactive.models.BlankModel;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.google.android.material.textview.MaterialTextView;

import app.listeners.CountdownActions;

import events.EventBus;

import base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class HomeActivity extends BaseActivity implements CountdownActions, View.OnClickListener {

    private MaterialTextView infoView;
    /**
     * Refreshed from the "selected_bcd_id" preference by each LoadCountdownsTask before it
     * queries, then handed to the adapter by showCountdowns.
     */
    private String selectedBcdId;
    private Menu menu;
    private SearchView searchView = null;
    /**
     * Held so that onPause and the rating buttons can dismiss it; showRatingDialog replaces it
     * each time it runs.
     */
    private AlertDialog ratingDialog;
    private RecyclerView countdownList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        findViewById(R.id.btn_add_new).setOnClickListener(this);
        countdownList = findViewById(R.id.listView);
        infoView = findViewById(R.id.txtInfoView);
        // A null text returns early in setInfoText, so the label keeps its layout text until the
        // first load finishes.
        setInfoText(null);
        // Short start-up delay; the tick itself does nothing.
        disposables.add(Observable.timer(800L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onStartupTick(tick)));
        // Bus events are delivered to onReactiveEvent on the main thread until onDestroy disposes
        // the subscription.
        observeEvents();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen by itself; only the dialog's agree
        // button calls finish().
        showExitConfirmation();
    }

    private void showExitConfirmation() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        @SuppressLint("InflateParams")
        View viewGroup = getLayoutInflater().inflate(R.layout.alert_app_close_confirmation, null);
        builder.setView(viewGroup);
        Button agreeBtn = viewGroup.findViewById(R.id.agree_button);
        Button cancelBtn = viewGroup.findViewById(R.id.cancel_button);
        AlertDialog dialog = builder.create();
        // The window background is cleared so that only the inflated layout's own background is
        // visible; getWindow() is used after create(), once the dialog has a window.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        // Both lambdas capture this dialog instance, so each button acts only on the dialog it was
        // built with.
        agreeBtn.setOnClickListener(v -> onExitConfirmed(dialog, v));
        cancelBtn.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.home_options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.menu_item_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Closing the search view reloads the unfiltered list through search(null).
        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and typing both trigger a reload, so each keystroke starts a new
                // background task. AsyncTask.execute runs tasks one after another, so the last
                // query's result is the last one shown.
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        // Disposing stops the start-up timer and the event-bus subscription so they cannot call
        // into a destroyed activity.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button goes through the same exit confirmation as Back. Because this branch
            // returns nothing itself, it still falls through to super.
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_item_add_event) {
            openAddEvent();
            logEvent("home_menu_add_new", "Home Menu Add", "Home Menu Add");
            return true;
        } else if (item.getItemId() == R.id.menu_item_share_app) {
            shareApp();
            logEvent("home_menu_share_app", "Home Menu Share", "Menu Share Click");
            return true;
        } else if (item.getItemId() == R.id.menu_item_rate) {
            showRatingDialog();
            logEvent("home_menu_rate_app", "Home Menu Rate Click", "Home Menu Rate Click");
            return true;
        } else if (item.getItemId() == R.id.menu_item_about) {
            openAbout();
            logEvent("home_menu_about_app", "Home Menu About Click", "Home Menu About Click");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The dialog is closed on pause; an IllegalStateException from dismissing is swallowed so
        // pausing always reaches super.onPause().
        if (ratingDialog != null) {
            try {
                ratingDialog.dismiss();
            } catch (IllegalStateException ignored) {
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("App Home Page");
        // A null query reloads the full list each time the screen returns to the foreground, even
        // if the search box still holds text.
        LoadCountdownsTask loadCountdownsTask = new LoadCountdownsTask(this, null);
        loadCountdownsTask.execute();
    }

    private void search(String query) {
        loadCountdowns(query);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onStartupTick(Long tick) {
    }

    private void onExitConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    private boolean onSearchClosed() {
        search(null);
        return false;
    }

    /**
     * Ratings of 4.0 or more open the store rating page; lower ones only show a thank-you toast.
     * For example, 4.0 opens the store, while 3.5 shows the toast and logs "rated_3.5". The
     * feedback preference is written for either outcome.
     */
    private void onRatingSubmitted(float[] userRating, View v) {
        if (userRating[0] >= 4.0) {
            DesignService.getInstance().openStoreRating(getApplicationContext());
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.msg_thank_you_for_the_feedback, Toast.LENGTH_SHORT).show();
        }
        String milestone = "rated_" + userRating[0];
        logEvent(milestone, "rating_response", "rating_by_user");
        String PREF_USER_FEEDBACK = "post_action_user_rating_ask";
        PrefStore.writePref(PREF_USER_FEEDBACK, "true", getApplicationContext());
        ratingDialog.dismiss();
    }

    /**
     * The rating goes into a one-element array because lambdas can only capture effectively final
     * locals; the array lets the submit handler read the latest value.
     */
    private static void onRatingChanged(float[] userRating, RatingBar ratingBar, float rating, boolean fromUser) {
        userRating[0] = rating;
    }

    private void onRatingCancelled(View v) {
        ratingDialog.dismiss();
    }

    private void onReactiveEvent(Object event) {
        // Events that arrive after the activity stops being alive are dropped.
        if (!isAlive()) {
            return;
        }
        if (event instanceof BlankModel) {
        }
    }

    private void loadCountdowns(String query) {
        LoadCountdownsTask loadCountdownsTask = new LoadCountdownsTask(this, query);
        loadCountdownsTask.execute();
    }

    private void observeEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReactiveEvent));
    }

    /**
     * Static, with a weak reference, so a pending load does not keep the activity alive. If the
     * activity is collected, doInBackground returns null and onPostExecute does nothing.
     */
    private static class LoadCountdownsTask extends AsyncTask<Void, Void, ArrayList<Birthday>> {
        private WeakReference<HomeActivity> activityRef;
        private String query;

        LoadCountdownsTask(HomeActivity activity, String query) {
            activityRef = new WeakReference<>(activity);
            this.query = query;
        }

        @Override
        protected ArrayList<Birthday> doInBackground(Void... voids) {
            if(activityRef.get() != null) {
                final BirthdayRepository eventsRepo = new BirthdayRepository(activityRef.get().getApplicationContext());
                final SettingsDao settingsDao = new SettingsDao(activityRef.get().getApplicationContext());
                final PageDao pageDao = new PageDao(activityRef.get().getApplicationContext());
                // Written from the background thread; showCountdowns reads it on the main thread
                // only after this task has finished.
                activityRef.get().selectedBcdId = PrefStore.readPref("selected_bcd_id", activityRef.get().getApplicationContext());
                ArrayList<Birthday> thumbnails = settingsDao.getAllThumbnails();
                ArrayList<Birthday> savedEvents = eventsRepo.getAllBirthdays();
                ArrayList<BirthdayPage> savedPages = pageDao.getAllPages();
                // The query is passed through unchanged, including null for a full reload.
                return BirthdayUtils.getInstance().searchBirthdays(thumbnails, savedEvents, savedPages, query);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Birthday> thumbnails) {
            // A null result, from a lost activity or from the search, leaves the current list as
            // it is.
            if (activityRef.get() != null && thumbnails != null) {
                activityRef.get().showCountdowns(thumbnails);
            }
        }

    }

    private void shareApp() {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage = getString(R.string.msg_share_playstore_link);
            // The link and two newlines are appended after the localized share message.
            shareMessage = shareMessage
                    + "https://share.example/app"
                    + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
        } catch (Exception e) {
            // Sharing is optional; failures are ignored.
        }
    }

    private void setInfoText(String text) {
        // Null or empty text leaves the label's current text untouched.
        if (text == null || text.isEmpty()) {
            return;
        }
        infoView.setText(text);
    }

    private void showCountdowns(ArrayList<Birthday> thumbnails) {
        // Each load builds a fresh adapter rather than updating the old one, so the list always
        // shows exactly the latest result.
        CountdownListAdapter adapter = new CountdownListAdapter(thumbnails, selectedBcdId, getApplicationContext(), this);
        countdownList.setAdapter(adapter);
        // Only a count of exactly 1 uses the singular, for example "Total 1 Countdown"; 0 gives
        // "Total 0 Countdowns" and 3 gives "Total 3 Countdowns".
        String text = "Total " + thumbnails.size() + " Countdowns";
        if (thumbnails.size() == 1) {
            text = "Total " + thumbnails.size() + " Countdown";
        }
        setInfoText(text);
    }

    @Override
    public void onCountdownSelected(long id) {
        // The id is stored as a decimal string under the same key that LoadCountdownsTask reads
        // back on the next load.
        PrefStore.writePref("selected_bcd_id", String.valueOf(id), getApplicationContext());
        final Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
        openActivity(intent, false, "Home");
    }

    public void openAddEvent() {
        if (isAlive()) {
            // The stored selection is overwritten before EditActivity opens. The isAlive() check
            // keeps a late call from starting it on a finished activity.
            PrefStore.writePref("selected_bcd_id", "", getApplicationContext());
            final Intent intent = new Intent(getApplicationContext(), EditActivity.class);
            openActivity(intent, false, "Home");
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_add_new registers this listener, and clicks from any other view are ignored.
        if (v.getId() == R.id.btn_add_new) {
            logEvent("fab_menu_add_new", "FAB Menu Add", "FAB Menu Add");
            openAddEvent();
        }
    }

    private void openAbout() {
        logEvent("home_menu_click_about_app", "home_about_the_app_menu", "home_menu_click");
        final Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
        openActivity(aboutIntent, true, "Home");
    }

    private void showRatingDialog() {
        // Starts at 4.0, so submitting without touching the bar counts as 4.0 and opens the store
        // rating page.
        float[] userRating = {4.0f};
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        @SuppressLint("InflateParams")
        View viewGroup = getLayoutInflater().inflate(R.layout.alert_app_rating, null);
        builder.setView(viewGroup);
        RatingBar ratingBar = viewGroup.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> onRatingChanged(userRating, bar, rating, fromUser));
        Button agreeBtn = viewGroup.findViewById(R.id.agree_button);
        Button cancelBtn = viewGroup.findViewById(R.id.cancel_button);
        // A dialog that is still showing is dismissed before the reference is replaced, so it is
        // not left orphaned on screen.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        ratingDialog = builder.create();
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so only the two buttons or onPause can close it.
        ratingDialog.setCancelable(false);
        // The enter and exit animation style is set through the window attributes after create()
        // and before show().
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimated;
        ratingDialog.show();
        agreeBtn.setOnClickListener(v -> onRatingSubmitted(userRating, v));
        cancelBtn.setOnClickListener(this::onRatingCancelled);
    }
}
