/*
 * Edits one countdown in a two-step pager, using the countdown id stored under the
 * "selected_bcd_id" preference. onCreate starts LoadBirthdayTask, which reads the title, the
 * page-done flags and the page selection off the main thread. It then passes an EditUi to
 * setupViewPager, which builds the adapter and paints the step indicators. After that, events from
 * the shared EventBus drive most behaviour: handleEvent runs them on the main thread and maps each
 * to a dialog, a background task, the image picker or a navigation. Deleting runs
 * DeleteCountDownTask, whose returned id decides between opening the countdown list and recreating
 * this screen.
 */
package com.selvaria.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PageSelector;
import app.backup.PrefStore;
import app.birthday.ui.BirthdayStep1Fragment;
import app.birthday.ui.EditStepTwoFragment;
import app.database.BirthdayDao;
import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.database.ThemeDao;

import base.BaseActivity;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.reactive.models.QuotesEnabledEvent;
import com.selvaria.app.reactive.models.CloseRequest;
import com.selvaria.app.reactive.models.BirthdayTodayEvent;
import com.selvaria.app.reactive.models.DeleteCounterEvent;
import com.selvaria.app.reactive.models.FlagState;
import com.selvaria.app.reactive.models.EditDoneEvent;
import com.selvaria.app.reactive.models.EditCounterEvent;
import com.selvaria.app.reactive.models.PageHolder;
import com.selvaria.app.reactive.models.PageNumber;
import com.selvaria.app.reactive.models.PageNumberRequest;
import com.selvaria.app.reactive.models.TargetPage;
import com.selvaria.app.reactive.models.TimeStatus;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.selvaria.app.ui.countdown.DesignCountDownActivity;
import com.google.android.gms.ads.MobileAds;

import events.EventBus;

import ui.EditUi;

import tasks.AlarmScheduleTask;
import tasks.AlarmUpdateTask;
import tasks.CounterSaveTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from EditUi in setupViewPager; onExitConfirmed treats null or blank as a bounce exit.
     */
    private String title = "";
    /**
     * Page requested by the launching intent, or -1 when none was given; when above -1 it
     * overrides the EditUi selection on first layout in updateIndicators.
     */
    private int selectedPage = -1;
    /**
     * Trimmed ARG_ACTIVITY_SOURCE extra; only the value "Home" changes back-press handling.
     */
    private String activitySource = "";
    private TextView messageView, circle1, circle2;
    private ImageView lineConnector;
    private ViewPager viewPager;
    private BirthdayStep1Fragment birthdayDetailsFragment;
    private EditStepTwoFragment moreDetailsFragment;
    private Handler handler;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Receives the result of the image chooser started by launchImagePicker and routes it to
     * onImagePicked.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> imagePickerLauncher;

    {
        // Registered in an instance initializer so it runs at construction, since an activity
        // result launcher must be registered before the activity is started.
        imagePickerLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onImagePicked);
    }

    /**
     * Deletes every stored record of the selected countdown in the background, then reports the id
     * of whatever countdown remains so onPostExecute can choose the next screen.
     */
    private static class DeleteCountDownTask extends AsyncTask<Void, Void, Long> {
        /**
         * Held weakly so a task that outlives the activity does not keep it in memory; each use
         * re-reads the reference.
         */
        private WeakReference<EditActivity> activityRef;

        DeleteCountDownTask(EditActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Long doInBackground(Void... strings) {
            // Stays 0 when the activity is already gone, which onPostExecute then ignores because
            // its own reference check also fails.
            long postId = 0;
            if (activityRef.get() != null) {
                // Read before any deletion, because the same preference is overwritten with a new
                // id at the end of this block.
                String birthdayId = PrefStore.readPref("selected_bcd_id", activityRef.get().getApplicationContext());
                PageDao pageDao = new PageDao(activityRef.get().getApplicationContext());
                BirthdayRepository birthdayRepository = new BirthdayRepository(activityRef.get().getApplicationContext());
                BirthdayDao birthdayDao = new BirthdayDao(activityRef.get().getApplicationContext());
                CounterRepository counterRepository = new CounterRepository(activityRef.get().getApplicationContext());
                DynamicUiDao        dynamicUiDao = new DynamicUiDao(activityRef.get().getApplicationContext());
                SettingsDao         settingsDao = new SettingsDao(activityRef.get().getApplicationContext());
                ThemeDao            themeDao = new ThemeDao(activityRef.get().getApplicationContext());
                // Removes the countdown from each store in turn, keyed by the same id, and then
                // removes its exported files from storage.
                birthdayRepository.deleteById(birthdayId);
                settingsDao.deleteByBirthdayId(birthdayId);
                dynamicUiDao.deleteByBirthdayId(birthdayId);
                counterRepository.deleteByBirthdayId(birthdayId);
                pageDao.deleteByBirthdayId(birthdayId);
                themeDao.removeThemes(birthdayId);
                birthdayDao.deleteByBirthdayId(birthdayId);
                FileStorage.getInstance().deleteExportedFiles(birthdayId);
                // After the deletions, the last remaining id picks the countdown that becomes
                // selected; a result of 0 or less stores an empty id.
                postId = birthdayRepository.getLastId();
                String bcdId = (postId > 0) ? String.valueOf(birthdayRepository.getLastId()) : "";
                PrefStore.writePref("selected_bcd_id", bcdId, activityRef.get().getApplicationContext());
            }
            return postId;
        }

        @Override
        protected void onPostExecute(Long rowId) {
            // Runs on the main thread. It skips the callbacks if the activity was collected or is
            // no longer alive.
            if(activityRef.get() != null && activityRef.get().isAlive()) {
                // A positive id means another countdown remains, so the list screen opens; 0 means
                // the deleted one was the last, so this screen is recreated. A negative value
                // triggers neither.
                if (rowId > 0) {
                    activityRef.get().onCountDownDeleted();
                } else  if (rowId == 0) {
                    activityRef.get().onLastCountDownDeleted();
                }
            }
        }
    }

    /**
     * Opens any app that can return content of image type; the chosen item comes back through
     * imagePickerLauncher.
     */
    private void launchImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        imagePickerLauncher.launch(intent);
    }

    /**
     * Shown on a BirthdayTodayEvent. Yes saves and opens the countdown screen; No dismisses and
     * sends the pager back to the first page.
     */
    private void showDateConfirmationDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        View agreeView = getLayoutInflater().inflate(R.layout.alert_date_confirmation, null);
        builder.setView(agreeView);
        Button yesButton = agreeView.findViewById(R.id.agree_button);
        Button noButton = agreeView.findViewById(R.id.cancel_button);
        final androidx.appcompat.app.AlertDialog dateConfirmationDialog  = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dateConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateConfirmationDialog.show();
        // Listeners are attached after show(); both receive the dialog so they can dismiss it.
        yesButton.setOnClickListener(v ->  onDateConfirmed(dateConfirmationDialog, v));
        noButton.setOnClickListener(v ->  onDateCancelled(dateConfirmationDialog, v));
    }

    /**
     * Shown on a DeleteCounterEvent. Only the Yes button starts the background delete.
     */
    private void showDeleteDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        View deleteView = getLayoutInflater().inflate(R.layout.alert_delete_confirmation, null);
        builder.setView(deleteView);
        Button yesButton = deleteView.findViewById(R.id.agree_button);
        Button noButton = deleteView.findViewById(R.id.cancel_button);
        final androidx.appcompat.app.AlertDialog deleteConfirmationDialog = builder.create();
        deleteConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteConfirmationDialog.show();
        yesButton.setOnClickListener(v ->  onDeleteConfirmed(deleteConfirmationDialog, v));
        noButton.setOnClickListener(v ->  onDeleteCancelled(deleteConfirmationDialog, v));
    }

    /**
     * Shown on back press unless the screen was opened from Home; Yes closes this activity.
     */
    private void showExitDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this);
        View agreeView = getLayoutInflater().inflate(R.layout.alert_app_close_confirmation, null);
        builder.setView(agreeView);
        Button yesButton = agreeView.findViewById(R.id.agree_button);
        Button noButton = agreeView.findViewById(R.id.cancel_button);
        final androidx.appcompat.app.AlertDialog exitAppConfirmationDialog  = builder.create();
        exitAppConfirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        exitAppConfirmationDialog.show();
        yesButton.setOnClickListener(v ->  onExitConfirmed(exitAppConfirmationDialog, v));
        noButton.setOnClickListener(v ->  onExitCancelled(exitAppConfirmationDialog, v));
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        float adWidth = widthPixels / density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidth);
    }

    /**
     * Called from DeleteCountDownTask when another countdown is still stored; it confirms the
     * deletion and moves to the countdown list.
     */
    private void onCountDownDeleted() {
        if(isAlive()) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_countdown_deleted), Toast.LENGTH_SHORT).show();
            openActivity(new Intent(App.getAppContext(), CountDownActivity.class), false, "EditActivity");
        }
    }

    /**
     * Dismisses first so the dialog does not outlive the activity if it closes. The delete only
     * starts while the activity is alive.
     */
    private void onDeleteConfirmed(final androidx.appcompat.app.AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        if(isAlive()) {
            logEvent("countdown_deleted", "deleted_event", "delete_confirm_click");
            new EditActivity.DeleteCountDownTask(this).execute();
        }
    }

    private static void onDeleteCancelled(final androidx.appcompat.app.AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The exit is logged as a bounce only when no title was loaded, for example when
     * LoadBirthdayTask has not yet finished or the countdown has no title.
     */
    private void onExitConfirmed(final androidx.appcompat.app.AlertDialog dialog, View v) {
        boolean isBounce = (title == null || title.trim().isEmpty());
        if(isBounce) {
            logEvent("exit_edit_page_bounce", "exit_app_bounce", "bounce_app_back_press");
        }

        dialog.dismiss();
        finish();
    }

    private static void onExitCancelled(final androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Confirming today's date follows the same path as an EditDoneEvent: save, then open the
     * countdown screen.
     */
    private void onDateConfirmed(final androidx.appcompat.app.AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        if(isAlive()) {
            logEvent("countdown_edited_for_today", "completed_setup", "date_confirm_click");
            openCountDown();
        }
    }

    /**
     * Static, so it cannot touch the pager directly; it posts PageNumber(0), which this activity's
     * own subscription turns into selectPage(0).
     */
    private static void onDateCancelled(final androidx.appcompat.app.AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
        EventBus.getInstance().post(new PageNumber(0));
    }

    /**
     * The progress toast appears even when the chooser was cancelled, because it is shown before
     * the result code is checked.
     */
    private void onImagePicked(androidx.activity.result.ActivityResult result) {
        Toast.makeText(getApplicationContext(), getString(R.string.msg_progress_processing_image), Toast.LENGTH_SHORT).show();
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getData() != null) {
                try {
                    // Decodes the full image first; a failure here falls to the outer catch, which
                    // shows the browse-error toast.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                    // Reduce the image size if it's too large
                    Bitmap resizedBitmap = null;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int maxSize = 1920; // Set a maximum size for the image

                    // Scales so the longer side becomes 1920 and keeps the aspect ratio. For
                    // example, 4000x3000 has a ratio of 1.333 and becomes 1920x1440, while
                    // 3000x4000 has a ratio of 0.75 and becomes 1440x1920.
                    if (width > maxSize || height > maxSize) {
                        float aspectRatio = (float) width / (float) height;
                        int newWidth;
                        int newHeight;

                        // A square image (ratio exactly 1) takes the else branch, so 2500x2500
                        // becomes 1920x1920.
                        if (aspectRatio > 1) {
                            newWidth = maxSize;
                            newHeight = (int) ((float) maxSize / aspectRatio);
                        } else {
                            newHeight = maxSize;
                            newWidth = (int) ((float) maxSize * aspectRatio);
                        }

                        resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        // After recycling, bitmap must not be drawn again; the save step below
                        // uses resizedBitmap whenever it is non-null, which is exactly when this
                        // line ran.
                        bitmap.recycle(); // Free the memory of the original bitmap
                    }

                    // Get the orientation of the image
                    int orientation = 1;
                    // The stream is opened a second time because the decoded bitmap carries no
                    // EXIF data. A read failure keeps orientation at 1, which means no rotation.
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
                        orientation = new androidx.exifinterface.media.ExifInterface(inputStream).getAttributeInt("Orientation", 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Determine the rotation angle based on the EXIF orientation value
                    int rotationAngle = 0;
                    // Maps the EXIF rotate values 6, 3 and 8 to clockwise angles. Every other
                    // value, including the mirrored orientations, leaves the image unrotated.
                    if (orientation == 6) {
                        rotationAngle = 90;
                    } else if (orientation == 3) {
                        rotationAngle = 180;
                    } else if (orientation == 8) {
                        rotationAngle = 270;
                    }

                    // Rotate the bitmap and save it to the selected file path
                    String birthDayId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
                    // The background is always written as bg.jpg in the countdown's own directory,
                    // replacing any earlier picked image.
                    String filePath = FileStorage.getInstance().getBirthdayDir(birthDayId) + "/bg.jpg";
                    File file = new File(filePath);
                    boolean saved = true;
                    // Rotating by 0 still makes a copy through createBitmap. The copy is written
                    // as JPEG at quality 100.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        if (resizedBitmap != null) {
                            Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } else {
                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                    } catch (FileNotFoundException e) {
                        // Only a missing or unopenable target file clears saved and shows the
                        // error toast; an IOException while writing or closing is only logged.
                        saved = false;
                        Log.d("xx_wdc_log", "File not found: " + e.getMessage());
                    } catch (IOException e) {
                        Log.d("xx_wdc_log", "Error accessing file: " + e.getMessage());
                    }
                    if (!saved) {
                        Toast.makeText(getApplicationContext(), R.string.msg_error_browse_image, Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), R.string.msg_error_browse_image, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on the main thread for each bus event; the first matching type wins, and unknown
     * event types are ignored.
     */
    private void handleEvent(Object event) {
        if(event instanceof PageNumber) {
            selectPage(((PageNumber) event).getPageNumber());
        } else if(event instanceof TargetPage) {
            // Only a target named "EditActivity" opens the gallery here; other targets are left to
            // other subscribers.
            String targetPage = ((TargetPage) event).getTargetPage().trim();
            if(targetPage.equalsIgnoreCase("EditActivity")) {
                openGallery();
            }
        } else if(event instanceof PageHolder) {
            PageHolder pageHolder = (PageHolder)event;
            // Reloads the data and rebuilds the pager. A page above 0 in the holder replaces the
            // stored page selection.
            new EditActivity.LoadBirthdayTask(this, pageHolder.getPage()).execute();
        } else if(event instanceof DeleteCounterEvent) {
            showDeleteDialog();
        } else if(event instanceof BirthdayTodayEvent) {
            showDateConfirmationDialog();
        }  // alarm enable toggle button
        else if(event instanceof QuotesEnabledEvent) {
            QuotesEnabledEvent status = (QuotesEnabledEvent) event;
            // Schedules or cancels the reminder according to the toggled status.
            new AlarmScheduleTask(this, status.getStatus()).execute();
        } // update alarm time update
        else if(event instanceof TimeStatus) {
            TimeStatus status = (TimeStatus) event;
            // Reschedules the reminder with the chosen hour and minute.
            new AlarmUpdateTask(this, status.getStatus(), status.getHrs(), status.getMins()).execute();
        } else if(event instanceof EditDoneEvent) {
            openCountDown();
        } else if(event instanceof EditCounterEvent) {
            openDesignCountDown();
        } else if(event instanceof FlagState) {
            // FlagState carries no checked value here; any FlagState event opens the image
            // chooser.
            launchImagePicker();
        } else if(event instanceof CloseRequest) {
            finish();
        }
    }

    private static void onAdInitialized(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {

    }

    /**
     * adView must already be created and attached, as onCreate does just before calling this.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Ignored until setupViewPager has run, because viewPager only gets an adapter there; an index
     * outside the adapter's range is left to ViewPager to handle.
     */
    private void selectPage(int page) {
        if(isAlive()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(page);
            }
        }
    }

    /**
     * Runs each time LoadBirthdayTask finishes, so a PageHolder event replaces both fragments and
     * the adapter. Each call also adds another page-change listener.
     */
    private void setupViewPager(EditUi editUi) {
        if(isAlive()) {
            title = editUi.getTitle();
            birthdayDetailsFragment = new BirthdayStep1Fragment();
            moreDetailsFragment = new EditStepTwoFragment();
            PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
            adapter.addFragment(birthdayDetailsFragment, "Birthday Details");
            adapter.addFragment(moreDetailsFragment, "More Details");
            // With only two pages, a limit of 2 keeps both fragments alive, so switching pages
            // never recreates either one.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int position) {}

                @Override
                public void onPageSelected(int position) {
                    if(isAlive()) {
                        if(position == 1) {
                            // Entering the second page asks for both pages' states, page 0 first
                            // and then page 1.
                            EventBus.getInstance().post(new PageNumberRequest(0));
                            EventBus.getInstance().post(new PageNumberRequest(1));
                        }
                        // Uses the done flags captured at load time, so those do not change while
                        // swiping; the hint follows the page now shown.
                        editUi.setSelectedPage(position);
                        updateIndicators(false, editUi);
                    }
                }
            });
            // The first paint also moves the pager to the starting page, which swipes do not do
            // because they pass false.
            updateIndicators(true, editUi);
        }
    }

    /**
     * Passes "EditActivity" as nav_next, and the gallery's TargetPage event with that name routes
     * back here to reopen the gallery.
     */
    private void openGallery() {
        if(isAlive()) {
            Intent intent = new Intent(getApplicationContext(), AppGalleryActivity.class);
            intent.putExtra("nav_next", "EditActivity");
            intent.putExtra("tab_to_open", 0);
            openActivity(intent, true,"EditActivity");
        }
    }

    /**
     * Starts the save in the background, then opens the design screen at once without waiting for
     * the save to finish.
     */
    private void openDesignCountDown() {
        if(isAlive()) {
            new CounterSaveTask(this).execute();
            logEvent("design_link_2_click", "design_setup", "design_link_2_click");
            Intent intent = new Intent(App.getAppContext(), DesignCountDownActivity.class);
            openActivity(intent, true, "EditActivity");
        }
    }

    /**
     * Clears the stored share link and marks that a countdown was created before saving. The
     * countdown screen opens right after the save task starts.
     */
    private void openCountDown() {
        if(isAlive()) {
            PrefStore.writePref("key_d_share_link", "", App.getAppContext());
            PrefStore.writePref("counter_created", "yes", App.getAppContext());
            new CounterSaveTask(this).execute();
            openActivity(new Intent(App.getAppContext(), CountDownActivity.class), false, "EditActivity");
        }
    }

    /**
     * The subscription goes into the base activity's disposables, and observeOn ensures
     * handleEvent always touches views on the main thread.
     */
    private void subscribeEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEvent));
    }

    /**
     * When no countdown remains, recreating restarts the screen, and LoadBirthdayTask then reads
     * whatever id the delete task stored.
     */
    private void onLastCountDownDeleted() {
        if(isAlive()) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_countdown_deleted), Toast.LENGTH_SHORT).show();
            recreate();
        }
    }

    /**
     * Fills each step circle and picks the hint text from the done flags captured in editUi. The
     * second circle's flag also switches the connector between solid and dotted.
     */
    private void updateIndicators(Boolean shouldSelectPage, EditUi editUi) {
        if(isAlive()) {
            boolean isPage1 = editUi.isPage1Done();
            boolean isPage2 = editUi.isPage2Done();
            boolean isDetailsComplete = false;
            boolean isCustomizationComplete = false;
            if (isPage1) {
                circle1.setBackgroundResource(R.drawable.bg_circle_filled);
                circle1.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
                isDetailsComplete = true;
            } else {
                circle1.setBackgroundResource(R.drawable.bg_circle_border);
                circle1.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                isDetailsComplete = false;
            }
            if (isPage2) {
                circle2.setBackgroundResource(R.drawable.bg_circle_filled);
                circle2.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.white));
                lineConnector.setImageResource(R.drawable.h_line_steps_solid_connector);
                isCustomizationComplete = true;
            } else {
                circle2.setBackgroundResource(R.drawable.bg_circle_border);
                circle2.setTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
                lineConnector.setImageResource(R.drawable.h_line_steps_dot_connector);
                isCustomizationComplete = false;
            }

            // A selected page of -1 shows a hint only for completed steps. If both are complete,
            // the page 2 text wins because it is set last; if neither is, the previous text stays.
            if (editUi.getSelectedPage() == 0) {
                if (isDetailsComplete) {
                    messageView.setText(R.string.settings_msg_page_1_second_time);
                } else {
                    messageView.setText(R.string.settings_msg_page_1_first_time);
                }
            } else if (editUi.getSelectedPage() == 1) {
                if (isCustomizationComplete) {
                    messageView.setText(R.string.settings_msg_page_2_second_time);
                } else {
                    messageView.setText(R.string.settings_msg_page_2_first_time);
                }
            } else if (editUi.getSelectedPage() == -1) {
                if (isDetailsComplete) {
                    messageView.setText(R.string.settings_msg_page_1_second_time);
                }
                if (isCustomizationComplete) {
                    messageView.setText(R.string.settings_msg_page_2_second_time);
                }
            }
            // Any running breath animation is cleared first, so it pulses only while page 1 is
            // shown, details are done and customization is not.
            circle2.clearAnimation();
            if (editUi.getSelectedPage() == 1) {
                if (isDetailsComplete && !isCustomizationComplete) {
                    Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.indicator_breath);
                    circle2.startAnimation(myAnim);
                }
            }
            // An intent-provided page takes priority. For example, ARG_SELECTED_PAGE 1 opens the
            // second page even if the stored selection is 0.
            if (shouldSelectPage) {
                if (selectedPage > -1) {
                    selectPage(selectedPage);
                } else {
                    selectPage(editUi.getSelectedPage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from Home, back returns there without confirmation; from anywhere else it asks
        // before closing.
        if(activitySource.equals("Home")) {
            finish();
            openActivity(new Intent(App.getAppContext(), HomeActivity.class), false,"EditActivity");
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if(isAlive()) {
            // The step circles act as tabs: circle 1 jumps to page 0 and circle 2 to page 1.
            if (v.getId() == circle1.getId()) {
                selectPage(0);
            } else if (v.getId() == circle2.getId()) {
                selectPage(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        if(getIntent() != null) {
            // Defaults to -1 when the extra is absent, which leaves page choice to the stored
            // selection.
            selectedPage = getIntent().getIntExtra("ARG_SELECTED_PAGE", -1);
        }

        if(getIntent() != null && getIntent().getStringExtra("ARG_ACTIVITY_SOURCE") != null) {
            activitySource = getIntent().getStringExtra("ARG_ACTIVITY_SOURCE").trim();
        }

        messageView = findViewById(R.id.message);
        circle1 = findViewById(R.id.circle_1);
        circle2 = findViewById(R.id.circle_2);

        circle1.setOnClickListener(this);
        circle2.setOnClickListener(this);
        viewPager = findViewById(R.id.container);
        lineConnector = findViewById(R.id.line_connector_view);
        adContainer = findViewById(R.id.ad_view_container);
        handler = new Handler();

        // Page 0 keeps the selection from PageSelector, since LoadBirthdayTask only overrides it
        // for pages above 0.
        new EditActivity.LoadBirthdayTask(this, 0).execute();

        // The subscription starts before the load finishes, so events such as PageNumber may
        // arrive while viewPager has no adapter yet; selectPage tolerates that.
        subscribeEvents();

        boolean isPremium = DesignService.getInstance().isPremium(getApplicationContext());
        int premiumDays = DesignService.getInstance().getLaunchCount(getApplicationContext());

        // The banner is built only when the user is not premium and the launch count is positive;
        // otherwise adView stays null and the container keeps its layout visibility.
        if(!isPremium) {
            if(premiumDays > 0) {
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                // Marks the listed device as a test device for every ad request before the SDK is
                // initialized.
                com.google.android.gms.ads.RequestConfiguration configuration = new com.google.android.gms.ads.RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                MobileAds.initialize(getApplicationContext(), status -> onAdInitialized(status));
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.banner_edit_page));
                // The view is attached and made visible before loading, so the adaptive size is
                // set on a view that is already in the layout.
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
                loadBannerAd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Edit Page");
    }

    @Override
    public void onDestroy() {
        // Handler is created in onCreate, so the null check only matters if creation failed before
        // that point.
        if(handler != null) {
            handler.removeCallbacks(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Starts a sync whenever the screen stops, including each time another screen is opened on
        // top of it.
        new tasks.SyncTask().execute();
        super.onStop();
    }

    /**
     * Builds the EditUi off the main thread from storage and the page selection. onPostExecute
     * hands it to setupViewPager only if the activity is still alive.
     */
    private static class LoadBirthdayTask extends AsyncTask<Void, Void, EditUi> {
        private WeakReference<EditActivity> activityRef;
        /**
         * A value above 0 replaces the stored page selection; 0 leaves it unchanged.
         */
        int page = 0;

        LoadBirthdayTask(EditActivity context, int page) {
            activityRef = new WeakReference<>(context);
            this.page = page;
        }

        @Override
        protected EditUi doInBackground(Void... strings) {
            EditUi editUi = null;
            if(activityRef.get() != null) {
                editUi = new EditUi();
                PageDao pageDao = new PageDao(activityRef.get().getApplicationContext());
                String birthdayId = PrefStore.readPref("selected_bcd_id", activityRef.get().getApplicationContext());
                editUi.setBirthdayId(birthdayId);
                com.selvaria.app.models.BirthdayEvent birthday = new BirthdayRepository(activityRef.get().getApplicationContext()).getBirthday(birthdayId);
                // A missing countdown gives an empty title, which onExitConfirmed then logs as a
                // bounce.
                editUi.setTitle(birthday != null ? birthday.getBirthdayTitle() : "");
                Boolean isPage1 = pageDao.isPageDone(birthdayId, "page1");
                Boolean isPage2 = pageDao.isPageDone(birthdayId, "page2");
                editUi.setPage1Done(isPage1);
                editUi.setPage2Done(isPage2);
                PageSelector ps = new PageSelector();
                // The stored selection is applied first, so a requested page above 0 can overwrite
                // it on the next lines.
                int selPage  = ps.getPageSelection();
                editUi.setSelectedPage(selPage);
                if(page > 0) {
                    editUi.setSelectedPage(page);
                }
            }
            return  editUi;
        }

        @Override
        protected void onPostExecute(EditUi editUi) {
            if(activityRef.get() != null && editUi != null) {
                if(activityRef.get().isAlive()) {
                    activityRef.get().setupViewPager(editUi);
                }
            }
        }
    }

    /**
     * Inner, not static, because getItem returns the activity's two fragment fields rather than
     * the list entries; addFragment only feeds getCount and getPageTitle.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        PagerAdapter(androidx.fragment.app.FragmentManager fragment_manager) {
            super(fragment_manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, which only stays out of reach while
            // exactly two fragments are added.
            if(position == 0) {
                return birthdayDetailsFragment;
            } else if(position == 1) {
                return moreDetailsFragment;
            }
            return null;
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, which is two after setupViewPager.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are kept in the order they were added, so the index matches the page
            // position.
            return titles.get(position);
        }
    }
}
