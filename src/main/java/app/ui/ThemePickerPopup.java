/*
 * Shows a full-screen popup grid of published card designs read from the Realtime Database node
 * themes_master, and applies a chosen design to the local database for the selected countdown.
 * show inflates the views, checks connectivity and, when online, attaches a listener whose every
 * update refills the shared themes list and rebuilds the adapter; 500 ms later it blurs the anchor
 * view into the background. Applying a theme runs ThemeActivationTask off the main thread and
 * reports through the event bus or a toast. dispose, reached through dismiss or any popup
 * dismissal, stops the timer, detaches the listener and drops the anchor view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import app.database.DynamicUiDao;
import app.database.ThemeDao;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.AddCountdownRequest;
import com.selvaria.app.reactive.models.IdHolder;
import com.selvaria.app.reactive.models.ThemeChangedEvent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.listeners.CountdownActions;
import app.listeners.ThemeActions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import events.EventBus;

import io.reactivex.disposables.Disposable;

import app.adapters.ThemeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.backup.BlurKit;
import app.backup.ConnectivityUtil;
import app.backup.DesignService;
import app.backup.PrefStore;

/**
 * One shared popup. Each show call replaces the context, views, popup window and subscription
 * held from the previous call.
 */
public class ThemePickerPopup implements View.OnClickListener, CountdownActions, ThemeActions{

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ThemePickerPopup instance = null;
    /**
     * Set by each show call and handed to every adapter built afterwards.
     */
    private long bcdId;
    private View anchorView;
    private PopupWindow popup;
    private View popupView;
    private Context context;
    /**
     * Created once and reused: each database update clears and refills it in place, and
     * onApplyTheme indexes into it by adapter position.
     */
    private ArrayList<BirthdayCardDesign> themes;
    private View noInternetView;
    private ProgressBar progressView;
    private RecyclerView recyclerView;
    /**
     * Root database reference, fetched once in the constructor.
     */
    private DatabaseReference rootRef;
    private ThemeAdapter adapter;
    /**
     * The one-shot blur timer started by show; null before the first show.
     */
    private Disposable debounceSubscription;
    private DatabaseReference themesRef;
    /**
     * Holds only the listener from the latest subscribeThemes call, which is the one
     * removeListener detaches.
     */
    private ValueEventListener themesListener;

    private ThemePickerPopup(){
        // The constructor refuses to run once an instance is set, so getInstance is the only way
        // to obtain one.
        if(instance == null) {
            themes = new ArrayList<>();
            rootRef = FirebaseDatabase.getInstance().getReference();
        } else {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * A value listener receives the node's current children once and again after every change, so
     * the list is rebuilt on each update for as long as the listener stays attached.
     */
    private void subscribeThemes() {
        themesRef = rootRef.child("themes_master");
        themesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                themes.clear();
                // Children arrive ordered by their position child, because the query below sorts
                // by it.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    BirthdayCardDesign design = postSnapshot.getValue(BirthdayCardDesign.class);
                    // Entries that yield no design object are skipped; of the rest, only published
                    // ones enter the list.
                    if(design != null) {
                        // If published, then add to the theme positions
                        if(design.getPublished()) {
                            themes.add(design);
                        }
                    }
                }

                // Each update builds a new adapter from the refilled list instead of notifying the
                // previous one.
                setupAdapter();
                hideProgress();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read only hides the spinner; the list keeps its previous contents
                // and the no-internet view is not shown.
                hideProgress();
            }
        };

        themesRef.orderByChild("position").addValueEventListener(themesListener);
    }

    private void showNoInternetView() {
        if(noInternetView != null)
            noInternetView.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        if(progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the recyclerView looked up in show. The adapter gets the themes list, this popup as
     * its listener, the paid-unlock status from DesignService and the current bcdId.
     */
    private void setupAdapter() {
        adapter = new ThemeAdapter(themes, getContext(), this, DesignService.getInstance().isPaidUnlocked(App.getAppContext()), bcdId);
        adapter.setPaidUnlocked(DesignService.getInstance().isPaidUnlocked(App.getAppContext()));
        recyclerView.setAdapter(adapter);
    }

    private void applyBlur() {
        try {
            BlurKit.init(context);
            // Renders the anchor view blurred with radius 25; any exception is swallowed and
            // leaves the background image unchanged.
            Bitmap blurredBitmap = BlurKit.getInstance().blurView(this.anchorView, 25);
            ImageView imageView = popupView.findViewById(R.id.blurView);
            imageView.setImageBitmap(blurredBitmap);
        } catch (Exception ignored) {

        }
    }

    /**
     * The outer check skips locking once the instance exists; the inner check, under the class
     * lock, stops two threads that both saw null from constructing twice.
     */
    public static ThemePickerPopup getInstance() {
        if (instance == null) {
            synchronized (ThemePickerPopup.class) {
                if (instance == null) {
                    instance = new ThemePickerPopup();
                }
            }
        }
        return instance;
    }

    private void hideNoInternetView() {
        if(noInternetView != null)
            noInternetView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if(progressView != null)
            progressView.setVisibility(View.GONE);
    }

    private void refreshState() {
        // Does nothing until show has set a context. When connected, it starts a new subscription
        // and shows the spinner until data or cancellation arrives.
        if(context != null) {
            // Connectivity is checked through the application context rather than the context
            // passed to show.
            if (ConnectivityUtil.getInstance().isConnected(App.getAppContext())) {
                hideNoInternetView();
                showProgress();
                subscribeThemes();
            } else {
                showNoInternetView();
                hideProgress();
            }
        }
    }

    @Override
    public void onCountdownSelected(long id) {
        // Stored as a string under selected_bcd_id, the key ThemeActivationTask reads back to
        // choose the countdown a theme is written for.
        PrefStore.writePref("selected_bcd_id", String.valueOf(id), getContext());
        EventBus.getInstance().post(new IdHolder(id));
    }

    /**
     * Context, anchor view and bcdId are stored, and the views looked up, before refreshState
     * runs, since refreshState does nothing without a context and the listener it attaches fills
     * those views.
     */
    public void show(View parentView, View anchorView, long bcdId, Context context) {
        this.bcdId = bcdId;
        this.context = context;
        this.anchorView = anchorView;
        anchorView.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.popup_theme_picker, null);
        // The last argument makes the popup focusable, and MATCH_PARENT in both directions placed
        // with Gravity.START at offset 0,0 makes it fill the parent view.
        popup = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Back and an outside touch close the popup too, and release it the same way.
        popup.setOnDismissListener(this::dispose);
        popup.showAtLocation(parentView, Gravity.START, 0,0);
        progressView = popupView.findViewById(R.id.progressView);
        this.noInternetView = popupView.findViewById(R.id.view_no_internet);
        Button btnRetry = popupView.findViewById(R.id.btn_view_retry);
        btnRetry.setOnClickListener(this);
        recyclerView = popupView.findViewById(R.id.listView);
        recyclerView.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ImageButton closeButton = popupView.findViewById(R.id.btnCloseView);
        closeButton.setOnClickListener(this);
        refreshState();
        // Emits once after 500 ms; observeOn moves the blur to the main thread because it reads
        // and changes views.
        debounceSubscription = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> applyBlurDelayed(t));
    }

    /* ------- Interface Implementation Start -------- */

    @Override
    public void onClick(View view) {
        // Clicks arriving before show has set a context are ignored.
        if(context == null)
            return;

        if (view.getId() == R.id.btnCloseView) {
            dismiss();
        } else if(view.getId() == R.id.addNewView) {
            openAddNew();
        } else if(view.getId() == R.id.btn_view_retry) {
            // Retry checks connectivity again and, if online, subscribes again.
            refreshState();
        }
    }

    /* ------- Interface Implementation End -------- */


    public void removeListener() {
        // themesRef stays null until the first subscription, for instance when show ran while
        // offline.
        if(themesRef != null) {
            themesRef.removeEventListener(themesListener);
        }
    }

    public void dispose() {
        // Requires show to have run; before that, debounceSubscription is null.
        debounceSubscription.dispose();
        removeListener();
        hideProgress();
        // The shared instance outlives the screen, so it lets go of the screen's view.
        anchorView = null;
    }

    @Override
    public void onThemeSelected(int fromIndex) {

    }

    public void dismiss() {
        // Before the first show there is no popup, so nothing happens. popup.dismiss also fires
        // the dismiss listener set in show, which calls dispose a second time.
        if(popup != null) {
            dispose();
            popup.dismiss();
        }
    }

    @Override
    public void onApplyTheme(int position) {
        if(context == null)
            return;

        // position must be a valid index into themes, the list the current adapter was built from.
        BirthdayCardDesign theme = themes.get(position);
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread.
        ThemeActivationTask activationTask = new ThemeActivationTask(theme, context);
        activationTask.execute();
    }

    /* ------- Helpers -------- */

    private Context getContext() {
        return context;
    }

    private void applyBlurDelayed(Long tick) {
        applyBlur();
    }

    /**
     * Posts an add-countdown request on the event bus for whichever subscriber handles it.
     */
    public void openAddNew() {
        EventBus.getInstance().post(new AddCountdownRequest(true));
    }

    /**
     * Static and holding only a weak reference to the context, so a running task keeps neither the
     * popup nor the context alive.
     */
    private static class ThemeActivationTask extends AsyncTask<Void, Void, Integer> {

        private BirthdayCardDesign theme;
        private WeakReference<Context> contextRef;

        ThemeActivationTask(BirthdayCardDesign theme, Context context){
            contextRef = new WeakReference<>(context);
            this.theme = theme;
        }

        // Result: 0 = failed, 1 = activated, 2 = paid theme not unlocked
        @Override
        protected Integer doInBackground(Void... voids) {
            int result = 0;
            // If the context has been collected, the result stays 0 and nothing is written.
            if(contextRef.get() != null) {
                // A paid theme without the paid unlock returns 2 without touching the database.
                if(theme.getPaid() && !DesignService.getInstance().isPaidUnlocked(contextRef.get().getApplicationContext())) {
                    result = 2;
                } else {
                    String savedId = PrefStore.readPref("selected_bcd_id", contextRef.get().getApplicationContext());
                    int bcdId;
                    try {
                        // A missing or non-numeric stored id throws NumberFormatException, since
                        // parseInt rejects null as well, and falls back to countdown 1.
                        bcdId = Integer.parseInt(savedId);
                    } catch (NumberFormatException e) {
                        bcdId = 1;
                    }

                    ThemeDao dao = new ThemeDao(contextRef.get().getApplicationContext());
                    // Writes every design attribute for this countdown: Boolean flags are stored
                    // as text through String.valueOf, and several numeric values are narrowed with
                    // int casts.
                    dao.insertTheme((int) theme.getId(), bcdId, (int) theme.getBgBlur(), theme.getCenterShape(),
                            String.valueOf(theme.getCoverAnim()), theme.getCoverImage(), theme.getCoverMode(),
                            theme.getDateTextColor(), (int) theme.getDateTextSize(), (int) theme.getDayTextSize(),
                            String.valueOf(theme.getDesignEnabled()), theme.getDigitBg(), theme.getDigitBgColorAlpha(),
                            theme.getDigitColorAlpha(), theme.getDigitFont(), theme.getDateFont(),
                            theme.getDigitLabelColorAlpha(), theme.getDigitLabelFont(), theme.getDigitLabelTextColor(), (int) theme.getDigitLabelTextSize(),
                            theme.getDigitOrientation(), theme.getDigitParts(), theme.getDigitTextColor(), (int) theme.getDigitTextSize(),
                            String.valueOf(theme.getHasQuotesEnabled()), theme.getLayoutId(), theme.getLblCountDown(), (int) theme.getNameLines(),
                            theme.getNameTextColor(), (int) theme.getNameTextSize(), String.valueOf(theme.getPaid()), (int) theme.getPosition(), theme.getPostContentTextColor(),
                            theme.getPostContentTextColorAlpha(), theme.getPostContentTxt(), (int) theme.getPostTextSize(), theme.getPreDateContent(), String.valueOf(theme.getPublished()),
                            (int) theme.getQuotesTextSize(), String.valueOf(theme.getSupportIndividualPhoto()), theme.getTextColorAlpha(),
                            theme.getTextOrientation(), theme.getThemeBgColor(), theme.getThemeColor(), theme.getThemeFont(),
                            theme.getThemeMode(), theme.getThemeName(), theme.getThemeTextColor(), theme.getThumbUrl(),
                            theme.getNameJoiner(), String.valueOf(theme.getSupportSinglePhoto()), theme.getNameFont(),
                            (int) theme.getDayLblTxtSize(), theme.getSecondsTxtColor(), theme.getCongratsTxt(), theme.getCoverFilter());
                    // Success is decided by reading the row back for this countdown and theme id,
                    // not by the insert call.
                    if(dao.themeExists(String.valueOf(bcdId), (int) theme.getId())) {
                        result = 1;

                        // Adjust text-color
                        DynamicUiDao uiDao = new DynamicUiDao(contextRef.get().getApplicationContext());
                        // The digit and bottom text colors are updated to the theme's only when UI
                        // rows already exist for this countdown.
                        if(uiDao.exists(bcdId)) {
                            uiDao.updateFgColor(String.valueOf(bcdId),  UiElement.META_DIGIT_TAG, UiElement.META_UI_TYPE_TEXT, theme.getDigitTextColor());
                            uiDao.updateFgColor(String.valueOf(bcdId),  UiElement.META_BOTTOM_TAG, UiElement.META_UI_TYPE_TEXT, theme.getPostContentTextColor());
                        }
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(contextRef.get() != null) {
                // Only 1 counts as success; 0 and 2 both show the same error toast, and nothing is
                // shown if the context was collected in the meantime.
                if(result == 1) {
                    EventBus.getInstance().post(new ThemeChangedEvent());
                }
                else {
                    Toast.makeText(contextRef.get().getApplicationContext(), R.string.error_activating_theme, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
