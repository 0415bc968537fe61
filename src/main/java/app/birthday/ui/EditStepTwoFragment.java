/*
 * Drives the second edit step for a birthday countdown: choosing a background image and background
 * music, switching music and a daily quotes notification on or off, setting the quotes time, and
 * saving. Clicks arrive through onClick, while activity results, permission results, rationale
 * requests and the EditUiHolder that fills the form arrive as EventBus events, delivered on the
 * main thread to onEventReceived. Permission requests and pickers go through the host's
 * ActivityListener. Fields such as bcdId, bgPath, bgmPath, hasBg and hasBgm are filled by
 * populateFromEntry and the pickers, then written by saveEntry to SettingsDao and PageDao before
 * the next screen is chosen.
 */
package app.birthday.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.database.BirthdayRepository;
import app.database.PageDao;
import app.database.SettingsDao;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.reactive.models.ActivityResultEvent;
import com.selvaria.app.reactive.models.BirthdayTodayEvent;
import com.selvaria.app.reactive.models.DeleteCounterEvent;
import com.selvaria.app.reactive.models.EditCounterEvent;
import com.selvaria.app.reactive.models.EditDoneEvent;
import com.selvaria.app.reactive.models.FlagState;
import com.selvaria.app.reactive.models.NavigationState;
import com.selvaria.app.reactive.models.PageNumber;
import com.selvaria.app.reactive.models.PermissionRequest;
import com.selvaria.app.reactive.models.PermissionResultEvent;
import com.selvaria.app.reactive.models.QuotesEnabledEvent;
import com.selvaria.app.reactive.models.EditUiHolder;
import com.selvaria.app.reactive.models.TargetPage;
import com.selvaria.app.reactive.models.TimeStatus;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.backup.BirthdayUtils;
import app.backup.ConnectivityUtil;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PageSelector;
import app.backup.PrefStore;
import app.backup.RandomId;

import listeners.ActivityListener;

import events.EventBus;

import base.BaseFragment;

import ui.EditUi;

import tasks.LoadSettingsTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Handles its own clicks: onCreateView registers this fragment on the buttons and read-only
 * fields, and onClick tells them apart by view id.
 */
public class EditStepTwoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view used as the Snackbar anchor for permission messages; null until onCreateView runs.
     */
    private View outerView;

    private EditText bgEdit;

    private EditText bgmEdit;
    private EditText quotesTimeEdit;

    private MaterialButton counterButton;
    private MaterialButton deleteButton;

    /**
     * Host activity cast in onAttach; permission requests, result launches, progress display and
     * analytics all go through it, and each use checks it for null.
     */
    private ActivityListener activityListener;

    /**
     * Id of the birthday being edited; onResume reads it from the "selected_bcd_id" preference and
     * populateFromEntry overwrites it from the EditUi.
     */
    private String bcdId;
    /**
     * Background path passed to saveEntry; copyBackgroundImage replaces it with the copied file,
     * and saveEntry blanks it when it is an android.resource: URI.
     */
    private String bgPath;
    private String bgmPath;
    private String bgmName;
    /**
     * hasBgm and hasBg record whether a music file and a background are in place; the pickers
     * reset them to false before picking, and saveEntry uses them only to clear and focus the
     * matching field.
     */
    private Boolean hasBgm = false;
    private Boolean hasBg = false;
    /**
     * Image to copy in as the background; refreshBackground sets it and onActivityCreated restores
     * it from the "final_path" state key.
     */
    private String finalPath;
    /**
     * Pan effect flag taken from the EditUi and stored by saveEntry as "1" or "0".
     */
    private boolean showOnEdit = true;

    private SwitchMaterial musicSwitch;

    private SwitchMaterial quotesSwitch;

    /**
     * Hour in 24-hour form used to seed the time picker, e.g. 19 for 7 pm; quotesHourOriginal
     * keeps the hour as it was given, for the label.
     */
    private int quotesHour;
    private int quotesHourOriginal;
    private int quotesMinute;
    private String amPmLabel;
    /**
     * Current state of the quotes switch, sent with QuotesEnabledEvent and TimeStatus and used to
     * pick the bell icon on the time field.
     */
    private boolean quotesEnabled = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores finalPath when the fragment is recreated from saved state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("media_path")) {
                savedInstanceState.getString("media_path");
            }
            if (savedInstanceState.containsKey("final_path")) {
                finalPath = savedInstanceState.getString("final_path");
            }
        }
    }

    /**
     * Requires the host to implement ActivityListener; a host that does not fails the cast, and
     * the rethrown exception names the requirement. A context that is not an Activity leaves
     * activityListener null, since casting null succeeds.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        try {
            activityListener = (ActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement activityListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Saves before posting EditCounterEvent, so the stored settings match the form when the
        // event is handled.
        if (view.getId() == R.id.input_edit_counter) {
            saveEntry();

            EventBus
                    .getInstance()
                    .post(new EditCounterEvent(true));
        } else if (view.getId() == R.id.input_bg) {
            showBackgroundPicker();
        } else if (view.getId() == R.id.input_bgm) {
            // Music needs media access: READ_MEDIA_AUDIO from Android 13 (TIRAMISU),
            // WRITE_EXTERNAL_STORAGE before it. If it is missing, the request goes out with code
            // 2123 and the picker opens later from handlePermissionResult.
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            boolean hasPermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            }

            if (
                    androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permission)
                            !=
                            PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(2123, new String[]{permission});
                hasPermission = false;
            }
            if (hasPermission) {
                launchAudioPicker();
            }
        } else if (view.getId() == R.id.btnQuotesTimeView) {
            openQuotesTimePicker();
        } else if (view.getId() == R.id.txt_quotes_time) {
            openQuotesTimePicker();
        } else if (view.getId() == R.id.btnDeleteView) {
            // Delete posts its event without saving the form first.
            EventBus
                    .getInstance()
                    .post(new DeleteCounterEvent(true));
        } else {
            // All Done
            saveEntry();

            // The only other registered view is the proceed button, which saves and moves on.
            // PageSelector returning -1 means no page was asked for, so the next screen is chosen
            // here; any other value is posted as a PageNumber.
            int pageSelection = (new PageSelector()).getPageSelection();
            if (pageSelection == -1) {
                //  check which screen to show as next

                // birthday today?
                BirthdayEvent birthdayEvent = (new BirthdayRepository(App.getAppContext()))
                        .getBirthday(PrefStore.readPref("selected_bcd_id", App.getAppContext()));

                // A birthday that falls today leads to BirthdayTodayEvent; otherwise the edit and
                // the network status are logged and EditDoneEvent is posted, but only while a host
                // listener is attached.
                if (BirthdayUtils.getInstance().isBirthdayToday(birthdayEvent.getDateOfBirthday())) {
                    EventBus
                            .getInstance()
                            .post(new BirthdayTodayEvent(true));
                } else {
                    if (activityListener != null) {
                        // The event name is "network_connect_" followed by whatever status
                        // ConnectivityUtil returns.
                        String networkConStatus
                                = "network_connect_" +
                                ConnectivityUtil.getInstance()
                                        .getConnectivityStatus(App.getAppContext());
                        activityListener.logEvent("countdown_edited", "completed_edit", "edit_done_click");
                        activityListener.logEvent(networkConStatus, "internet_status", "env_check");

                        EventBus
                                .getInstance()
                                .post(new EditDoneEvent(true));
                    }
                }

            } else {
                EventBus
                        .getInstance()
                        .post(new PageNumber(pageSelection));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form, wires clicks to this fragment and starts a LoadSettingsTask; the
        // fields are filled only when an EditUiHolder event reaches populateFromEntry.
        View view = inflater.inflate(R.layout.fragment_step2, container, false);
        this.outerView = view.findViewById(R.id.outer_view);
        bgEdit = view.findViewById(R.id.input_bg);
        bgmEdit = view.findViewById(R.id.input_bgm);
        quotesTimeEdit = view.findViewById(R.id.txt_quotes_time);

        counterButton = view.findViewById(R.id.input_edit_counter);
        deleteButton = view.findViewById(R.id.btnDeleteView);

        musicSwitch = view.findViewById(R.id.en_music);
        quotesSwitch = view.findViewById(R.id.switch_daily_quotes);
        ImageButton btnQuotesTimeView = view.findViewById(R.id.btnQuotesTimeView);

        counterButton.setKeyListener(null);
        counterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Removing the key listener stops typing into these fields while they still take clicks,
        // so they act as buttons that open pickers.
        bgEdit.setKeyListener(null);
        bgmEdit.setKeyListener(null);
        quotesTimeEdit.setKeyListener(null);
        bgmEdit.setOnClickListener(this);
        bgEdit.setOnClickListener(this);
        btnQuotesTimeView.setOnClickListener(this);
        quotesTimeEdit.setOnClickListener(this);

        Button nextButton = view.findViewById(R.id.btn_proceed);
        nextButton.setOnClickListener(this);

        (new LoadSettingsTask(getActivity())).execute();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to the bus as soon as the fragment is created, before any view exists; the
        // subscription is kept in the inherited disposables.
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        // Hides any progress indicator left up by an image copy before the fragment goes away.
        if (activityListener != null) {
            activityListener.hideProgress();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Re-reads the selected id on every resume and reloads the thumbnail, so it reflects the
        // stored image each time the screen comes back.
        this.bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        loadBackgroundPreview(this.bcdId);
    }

    /**
     * Offers two image sources; the choice is matched by its label text in onBrowseChoice. Does
     * nothing while the fragment is detached or being removed.
     */
    private void showBackgroundPicker() {
        if (isAdded() && !isRemoving()) {
            final String[] scopeStrings
                    = new String[]{
                    getString(R.string.menu_browse_phone_gallery),
                    getString(R.string.menu_browse_stock_images)
            };
            com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getContext());
            dialogBuilder
                    .setTitle("Browse Photo From")
                    .setItems(
                            scopeStrings,
                            (dialog, which) -> {
                                onBrowseChoice(scopeStrings, dialog, which);
                            }
                    )
                    .show();
        }
    }

    private void launchAudioPicker() {
        // Clears hasBgm before picking, so a cancelled or failed pick leaves no music recorded; a
        // result is handled in handleActivityResult under request code 2.
        hasBgm = false;
        Intent intent = new Intent();
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to audio that can be opened as
        // a stream, which the copy in handleActivityResult reads through the content resolver.
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (activityListener != null) {
            activityListener.launchForResult(intent, 2);
        }
    }

    /**
     * Background counterpart of the audio check: READ_MEDIA_IMAGES from Android 13,
     * WRITE_EXTERNAL_STORAGE before it, request code 2120; hasBg is cleared first.
     */
    private void requestBackgroundPermission() {
        if (isAdded() && !isRemoving()) {
            hasBg = false;

            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_IMAGES;
            }

            boolean hasPermission = true;
            if (androidx.core.content.ContextCompat
                    .checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(2120, new String[]{permission});
                hasPermission = false;
            }

            if (hasPermission) {
                prepareMediaStorage();
            }
        }
    }

    private void prepareMediaStorage() {
        if (isAdded() && !isRemoving()) {
            // Deletes miscellaneous files through FileStorage, then posts FlagState(true); no
            // picker is launched here.
            FileStorage.getInstance().deleteMiscFiles(App.getAppContext());

            EventBus
                    .getInstance()
                    .post(new FlagState(true));
        }
    }

    /**
     * Confirms turning the music switch off; the dialog's buttons decide the switch's final state.
     */
    private void showMusicOffDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder
                = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity());
        View alertView = getLayoutInflater()
                .inflate(R.layout.alert_confirmation, null);
        alertDialogBuilder.setView(alertView);
        // The id comes from the uCrop library's R class; resource ids of the same name share one
        // value in an app, so it finds the layout's content view.
        TextView titleTextView = alertView.findViewById(com.yalantis.ucrop.R.id.content);
        titleTextView.setText(R.string.msg_alert_confirm_music_off);

        Button agreeButton
                = alertView.findViewById(R.id.agree_button);
        Button cancelButton
                = alertView.findViewById(R.id.cancel_button);

        androidx.appcompat.app.AlertDialog confirmationDialog = alertDialogBuilder.create();
        // A transparent window lets the layout's own shape show instead of the dialog's default
        // frame.
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.show();

        // Listeners are attached after show and receive the dialog so they can dismiss it.
        agreeButton.setOnClickListener(v -> onMusicOffConfirmed(confirmationDialog, v));

        cancelButton.setOnClickListener(v -> onMusicOffCancelled(confirmationDialog, v));
    }

    /**
     * Same flow as showMusicOffDialog for turning quotes off, with its own layout and message.
     */
    private void showQuotesOffDialog() {
        com.google.android.material.dialog.MaterialAlertDialogBuilder alertDialogBuilder
                = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity());
        View alertView = getLayoutInflater()
                .inflate(R.layout.alert_confirmation_quotes_off, null);
        alertDialogBuilder.setView(alertView);
        TextView titleTextView = alertView.findViewById(com.yalantis.ucrop.R.id.content);
        titleTextView.setText(R.string.msg_alert_confirm_quotes_off);

        Button agreeButton
                = alertView.findViewById(R.id.agree_button);
        Button cancelButton
                = alertView.findViewById(R.id.cancel_button);

        androidx.appcompat.app.AlertDialog confirmationDialog = alertDialogBuilder.create();
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.show();

        agreeButton.setOnClickListener(v -> onQuotesOffConfirmed(confirmationDialog, v));

        cancelButton.setOnClickListener(v -> onQuotesOffCancelled(confirmationDialog, v));
    }

    private void onBrowseChoice(String[] scopeStrings, DialogInterface dialog, int which) {
        // Gallery first needs the image permission; the other choice posts
        // TargetPage("EditActivity").
        if (scopeStrings[which].equals(getString(R.string.menu_browse_phone_gallery))) {
            requestBackgroundPermission();
        } else {
            EventBus
                    .getInstance()
                    .post(new TargetPage("EditActivity"));
        }
    }

    private void onMusicOffConfirmed(androidx.appcompat.app.AlertDialog confirmationDialog, View v) {
        // The switch is already off, so setChecked(false) changes nothing and the listener is not
        // called again.
        confirmationDialog.dismiss();
        musicSwitch.setChecked(false);
    }

    private void onMusicOffCancelled(androidx.appcompat.app.AlertDialog confirmationDialog, View v) {
        // Turning the switch back on calls onMusicToggled with true, which does nothing.
        confirmationDialog.dismiss();
        musicSwitch.setChecked(true);
    }

    private void onQuotesOffConfirmed(androidx.appcompat.app.AlertDialog confirmationDialog, View v) {
        // quotesEnabled was already set to false by onQuotesToggled, so the event carries false
        // and the label is redrawn with the muted bell.
        confirmationDialog.dismiss();
        quotesSwitch.setChecked(false);
        updateQuotesTimeLabel(quotesHourOriginal);
        EventBus
                .getInstance()
                .post(new QuotesEnabledEvent(quotesEnabled));
    }

    private void onQuotesOffCancelled(androidx.appcompat.app.AlertDialog confirmationDialog, View v) {
        // Turning the switch back on re-enters onQuotesToggled with true, which restores
        // quotesEnabled, posts QuotesEnabledEvent(true) and redraws the label.
        confirmationDialog.dismiss();
        quotesSwitch.setChecked(true);
    }

    private void onQuotesToggled(CompoundButton buttonView, boolean isChecked) {
        // Records the new state at once; turning off waits for the dialog before posting the
        // event, turning on posts it straight away.
        quotesEnabled = isChecked;
        if (!isChecked) {
            showQuotesOffDialog();
        } else {
            EventBus
                    .getInstance()
                    .post(new QuotesEnabledEvent(quotesEnabled));
            updateQuotesTimeLabel(quotesHourOriginal);
        }
    }

    private void onMusicToggled(CompoundButton buttonView, boolean isChecked) {
        // Only turning music off needs confirmation; turning it on takes effect when saveEntry
        // reads the switch.
        if (!isChecked) {
            showMusicOffDialog();
        }
    }

    /**
     * Runs on the main thread through subscribeEvents; event types not listed here are ignored.
     */
    private void onEventReceived(Object event) {


        if (event instanceof ActivityResultEvent) {
            ActivityResultEvent activityResult
                    = (ActivityResultEvent) event;

            handleActivityResult(
                    activityResult.getRequestCode(),
                    activityResult.getResultCode(),
                    activityResult.getData()
            );
        } else if (event instanceof PermissionResultEvent) {
            PermissionResultEvent permissionResult
                    = (PermissionResultEvent) event;

            // Only the two codes requested by this fragment are handled, so permission results for
            // other codes on the same bus are left alone.
            if (
                    permissionResult.getRequestCode() == 2120
                            ||
                            permissionResult.getRequestCode() == 2123
            ) {
                handlePermissionResult(
                        permissionResult.getRequestCode(),
                        permissionResult.getPermissions(),
                        permissionResult.getGrantResults()
                );
            }

        } else if (event instanceof PermissionRequest) {

            // A PermissionRequest is shown as a persistent Snackbar whose OK action repeats the
            // request.
            PermissionRequest permissionRequest
                    = (PermissionRequest) event;
            showPermissionRationale(
                    permissionRequest.getRequestCode(),
                    permissionRequest.getPermission()
            );

        } else if (event instanceof EditUiHolder) {

            // Fills the form from the loaded entry; a NavigationState event instead reruns
            // LoadSettingsTask.
            EditUiHolder editUiHolder = (EditUiHolder) event;
            populateFromEntry(editUiHolder.getEditUI());

        } else if (event instanceof NavigationState) {
            (new LoadSettingsTask(getActivity())).execute();
        }
    }

    /**
     * Called when the time picker's positive button is pressed; picking a time also turns quotes
     * on.
     */
    private void onQuotesTimeSet(com.google.android.material.timepicker.MaterialTimePicker timePicker, View view) {

        int hour = timePicker.getHour();
        int min = timePicker.getMinute();
        // The picker hour is 0 to 23: 0 to 11 give "am", 12 to 23 "pm". For 19:05 this gives "pm",
        // quotesHour 19 and the label "07:05 pm"; 0:05 gives "am" and "00:05 am".
        String amPM = hour >= 12 ? "pm" : "am";

        quotesEnabled = true;
        // If the switch was off, this fires onQuotesToggled(true), which posts QuotesEnabledEvent
        // and draws the old time; the next lines then store and draw the new one.
        quotesSwitch.setChecked(true);

        setQuotesTime(hour, min, amPM);
        updateQuotesTimeLabel(hour);

        // TimeStatus carries the 24-hour hour and the minute, with quotesEnabled true.
        TimeStatus timeStatus = new TimeStatus(hour, min, quotesEnabled);
        EventBus
                .getInstance()
                .post(timeStatus);
    }

    private void applyBackground() {
        // Copies the image at finalPath into the birthday folder; refreshBackground sets finalPath
        // before posting this.
        EditStepTwoFragment.this.copyBackgroundImage(finalPath);
    }

    /**
     * Runs after an image result with code 9271. It points finalPath at bg.jpg in the birthday
     * folder and copies on the UI thread; since ".../bg.jpg" gives extension "jpg", source and
     * target are the same file, and copyBackgroundImage only records it.
     */
    private void refreshBackground() {
        String destinationLocation =
                FileStorage.getInstance().getBirthdayDir(this.bcdId).toString()
                        + File.separator
                        + "bg.jpg";

        finalPath = new File(destinationLocation).toString();
        requireActivity().runOnUiThread(EditStepTwoFragment.this::applyBackground);

        loadBackgroundPreview(bcdId);
    }

    /**
     * The subscription is set up on the io scheduler and delivers on the main thread, so handlers
     * may update views directly.
     */
    private void subscribeEvents() {
        // handle bus events on the main thread
        disposables
                .add(
                        EventBus
                                .getInstance()
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onEventReceived)
                );
    }

    private void requestPermissions(int requestCode, String[] permissions) {
        // With no listener attached the request is dropped, and neither picker opens afterwards.
        if (activityListener != null) {
            activityListener.askPermissions(requestCode, permissions);
        }
    }

    /**
     * quotesHour is the value given back to the time picker as its starting hour.
     * quotesHourOriginal keeps the raw hour for the label. For example, (7, 30, "pm") gives
     * quotesHour 19, quotesHourOriginal 7 and the label "07:30 pm"; an hour already in 24-hour
     * form, as (19, 30, "pm"), stays 19. amPm must not be null, and "PM" in any letter case counts.
     */
    private void setQuotesTime(int hour, int min, String amPm) {
        quotesHourOriginal = hour;
        quotesHour = hour;
        quotesMinute = min;
        amPmLabel = amPm;

        if (amPmLabel.equalsIgnoreCase("pm") && quotesHour < 12) {
            quotesHour += 12;
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 is the audio pick and 9271 the finished background image; for any other code, a
        // result that is neither OK nor cancelled shows a toast.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String filePath = uri.getPath();
                File newOgg;

                // The display name decides both the extension and the text shown in the music
                // field.
                bgmName = FileStorage.getInstance().getDisplayName(App.getAppContext(), uri);

                if (filePath != null) {
                    try {
                        String ext = "ogg";
                        // The extension is the text after the last dot of the name, e.g.
                        // "song.mp3" gives "mp3"; a name with no dot, or one starting with a dot
                        // such as ".track.mp3", keeps "ogg".
                        if (bgmName.indexOf(".") > 0) {
                            String splitName[] = bgmName.split("\\.");
                            ext = splitName[splitName.length - 1];
                        }


                        // Creates the folder on first use and places a .nomedia file in it, so
                        // media scanners skip the copied files.
                        final File localDir = FileStorage.getInstance().getBirthdayDir(this.bcdId);
                        if (!localDir.exists()) {
                            if (localDir.mkdirs()) {
                                try {
                                    File noMedia = new File(localDir, ".nomedia");
                                    noMedia.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The fixed name bgm.<ext> means each new pick with the same extension
                        // overwrites the previous file.
                        final String controlFilePath = (localDir + "/bgm." + ext);
                        newOgg = new File(controlFilePath);

                        FileStorage.getInstance().deleteBgmFiles();

                        int bytesRead = 0;
                        InputStream fromFileInputStream;
                        fromFileInputStream
                                = App.getAppContext()
                                .getContentResolver()
                                .openInputStream(uri);
                        if (fromFileInputStream != null) {
                            // Copies in 8 KB blocks; the output file is opened only after the
                            // first read returns data, so an empty stream writes nothing.
                            byte[] bytes = new byte[8192];
                            bytesRead = fromFileInputStream.read(bytes);
                            if (bytesRead > 0) {
                                OutputStream os = new FileOutputStream(newOgg);
                                for (; bytesRead > 0; bytesRead = fromFileInputStream.read(bytes))
                                    os.write(bytes, 0, bytesRead);
                                os.close();
                            }

                            fromFileInputStream.close();
                        }

                        // Only a file that now exists sets hasBgm, the saved path and the field
                        // text, and turns the music switch on; that setChecked(true) opens no
                        // dialog, since only turning off asks.
                        if (newOgg.exists()) {
                            hasBgm = true;
                            bgmPath = controlFilePath;

                            bgmEdit.setText(bgmName);
                            musicSwitch.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 9271 && resultCode == Activity.RESULT_OK) {
            if (this.activityListener != null) {
                this.activityListener.showProgress(
                        getString(R.string.msg_progress_processing_image),
                        false
                );
            }

            // The progress indicator stays up until copyBackgroundImage hides it.
            refreshBackground();
        } else if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            // Shows a toast when the picker reports neither success nor cancellation.
            Toast.makeText(
                    App.getAppContext(),
                    R.string.msg_cannot_access_file_from_location,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }


    /**
     * Each granted code resumes the step it blocked: 2120 goes to prepareMediaStorage, 2123 to the
     * audio picker. A denial or an empty result array shows a Snackbar on outerView.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2120) {
            // Received permission result for background permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Image permission has been granted.
                prepareMediaStorage();

            } else {
                // Permission was NOT granted.
                Snackbar.make(
                        this.outerView,
                        R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT
                ).show();
            }

        } else if (requestCode == 2123) {
            // Received permission result for background music permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Audio permission has been granted.
                launchAudioPicker();

            } else {
                // Permission was NOT granted.
                Snackbar.make(
                        this.outerView,
                        R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT
                ).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fills the form from a loaded entry, only while attached. Switch listeners are detached while
     * the switches are set, so restoring a saved "off" opens no confirmation dialog and posts no
     * QuotesEnabledEvent, then reattached at the end.
     */
    private void populateFromEntry(EditUi editUi) {

        if (isAdded() && !isRemoving()) {
            String bcdId = editUi.getBirthdayId();
            this.bcdId = bcdId;

            // With a null or blank id only the counter button and the quotes time and switch are
            // filled, and bcdId keeps that blank value.
            if (bcdId != null && !bcdId.trim().equals("")) {
                musicSwitch.setOnCheckedChangeListener(null);

                musicSwitch.setChecked(editUi.isMusicPlay());

                this.bgPath = editUi.getBgImagePath();
                this.bgmPath = editUi.getMusicFilePath();
                this.showOnEdit = editUi.isPanEffectEnabled();
                this.bgmName = editUi.getMusicDisplayName();

                this.loadBackgroundPreview(this.bcdId);

                // The background field shows the stored path, while the music field shows the
                // display name.
                bgEdit.setText(editUi.getBgImagePath());
                bgmEdit.setText(bgmName);

                // Non-blank stored paths count as present, so saveEntry leaves these fields as
                // they are.
                if (this.bgPath != null && !this.bgPath.trim().equals("")) {
                    hasBg = true;
                }
                if (this.bgmPath != null && !this.bgmPath.trim().equals("")) {
                    hasBgm = true;
                }

                // The delete button is shown only when the entry reports multiple birthdays;
                // nothing here hides it again.
                if (editUi.isMultipleBirthdays()) {
                    showDeleteButton();
                }
            }

            if (editUi.isDesignEnabled()) {
                showEditCounterButton();
            }

            // Time and state are set before the switch so the label and icon match the stored
            // values; e.g. 9, 0, "am" gives quotesHour 9 and the label "09:00 am".
            quotesSwitch.setOnCheckedChangeListener(null);
            quotesEnabled = editUi.isNotificationEnabled();
            setQuotesTime(
                    editUi.getHour(),
                    editUi.getMinute(),
                    editUi.getAmPm()
            );
            updateQuotesTimeLabel(editUi.getHour());
            quotesSwitch.setChecked(editUi.isNotificationEnabled());

            musicSwitch.setOnCheckedChangeListener(this::onMusicToggled);

            quotesSwitch.setOnCheckedChangeListener(this::onQuotesToggled);
        }
    }

    /**
     * Saves the form for the birthday in the "selected_bcd_id" preference, not the bcdId field.
     * Missing choices do not stop the save; they only clear and focus the empty field.
     */
    private void saveEntry() {

        if (isAdded() && !isRemoving()) {
            String bcdId = PrefStore.readPref("selected_bcd_id", App.getAppContext());

            PageDao pageDao = new PageDao(App.getAppContext());
            SettingsDao settingsDao = new SettingsDao(App.getAppContext());

            boolean bgmSwitchState = musicSwitch.isChecked();
            int musicEnabled = bgmSwitchState ? 1 : 0;

            View focusableView = null;

            // With music on but no file, the music field is cleared. The background check runs
            // after it, so when both are missing focus goes to the background field.
            if (musicEnabled == 1) {
                if (!hasBgm) {
                    bgmEdit.setText("");
                    focusableView = bgmEdit;
                }
            }

            if (!hasBg) {
                bgEdit.setText("");
                focusableView = bgEdit;
            }

            if (focusableView != null) {
                focusableView.requestFocus();
            }

            int showOnEdit = this.showOnEdit ? 1 : 0;

            // Auto-advance is saved as "1" on every save.
            int autoNext = 1;


            // Get the date today according to GMT time.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            // The calendar's GMT zone does not affect the output: the formatter uses its own
            // default zone and takes only the instant from c, which picks the offset in effect
            // now, e.g. across daylight-saving changes.
            SimpleDateFormat df = new SimpleDateFormat("Z");
            Date date = c.getTime();

            // Offset of the device time zone, e.g. +0100
            String selectedTimeZone = df.format(date);


            String androidId = Settings.Secure.getString(App.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            // A per-install id is built once from a RandomId value followed by ANDROID_ID and kept
            // in "unique_id"; null and blank stored values both count as missing.
            String uniqueId = PrefStore.readPref("unique_id", App.getAppContext());
            if (uniqueId == null) {
                uniqueId = "";
            }
            if (uniqueId.trim().length() == 0) {
                RandomId rndGen = new RandomId();
                uniqueId = rndGen.nextId() + androidId;

                PrefStore.writePref("unique_id", uniqueId, App.getAppContext());
            }

            // resource backgrounds are not stored
            if (
                    this.bgPath != null
                            &&
                            !this.bgPath.trim().isEmpty()
                            &&
                            this.bgPath.toLowerCase().trim().startsWith("android.resource:")
            ) {
                // The field itself is blanked, so later saves in this fragment also store "".
                this.bgPath = "";
            }

            // The device key from DesignService is stored as the design id with both the settings
            // and the page.
            String designId = DesignService.getInstance().getDeviceKey(App.getAppContext());

            Log.d(
                    "xxx_entry_vals",
                    ""
                            + "==="
                            + bcdId
                            + "|"
                            + designId
                            + "|"
                            + this.bgPath
                            + "|"
                            + 1
                            + "|"
                            + showOnEdit
                            + "|"
                            + musicEnabled
                            + "|"
                            + this.bgmPath
                            + "|"
                            + bgmName
                            + "|"
                            + selectedTimeZone
                            + "|"
                            + uniqueId
            );

            // Arguments are positional and the blank strings fill slots this step does not set, so
            // their order must match saveSettings exactly.
            settingsDao.saveSettings(
                    bcdId,
                    designId,
                    this.bgPath,
                    "",
                    "",
                    "",
                    String.valueOf(autoNext),
                    String.valueOf(showOnEdit),
                    String.valueOf(musicEnabled),
                    this.bgmPath,
                    bgmName,
                    "",
                    "",
                    "",
                    selectedTimeZone,
                    uniqueId
            );

            String layoutName = "page2";
            String pageProgress = "1";

            // Records this step as layout "page2" with progress "1" for the same design and
            // birthday.
            pageDao.savePage(designId, bcdId, layoutName, pageProgress);

            // The quotes state shown (the 7:00 default while none is saved) is saved and scheduled.
            EventBus.getInstance().post(new QuotesEnabledEvent(quotesEnabled));

        }
    }

    /**
     * Copies the file at bgPath into the folder of the selected birthday as bg.<ext>, with "jpeg"
     * and "jpg" both stored as "jpg", e.g. "/x/photo.JPEG" becomes bg.jpg. Any bg.jpeg already
     * there is deleted first, and the progress indicator is hidden whether or not the copy
     * succeeds.
     */
    private void copyBackgroundImage(String bgPath) {
        String bgId = PrefStore.readPref("selected_bcd_id", App.getAppContext());

        // The whole path is split on dots and the last piece taken, e.g. ".../photo.png" gives
        // "png".
        String[] splitPath = bgPath.split("\\.");
        final String ext = splitPath[splitPath.length - 1];
        final String ext2 = ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg") ? "jpg" : ext;

        try {
            File localDir = FileStorage.getInstance().getBirthdayDir(bgId);

            String bgPathExt = localDir + "/bg." + ext2;
            String bgPathJpeg = localDir + "/bg.jpeg";

            File sourceFile = new File(bgPath);
            File targetFile = new File(bgPathExt);
            File oldJpeg = new File(bgPathJpeg);

            if (oldJpeg.exists()) {
                oldJpeg.delete();
            }

            // A source that is already the destination is kept as it is: opening the output would
            // empty it before it is read.
            if (sourceFile.exists() && !sourceFile.equals(targetFile)) {
                FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
                FileChannel outChannel = new FileOutputStream(targetFile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            }

            // Success is judged by the target existing, so an earlier bg file at that path is also
            // recorded when no copy took place.
            if (targetFile.exists()) {
                hasBg = true;
                this.bgPath = bgPathExt;

                bgEdit.setText(bgPathExt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so a failed copy also clears the progress indicator.
        if (activityListener != null) {
            activityListener.hideProgress();
        }
    }

    private void showDeleteButton() {

        // Touches the button only while the fragment is attached and the view has been created.
        if (!isRemoving() && isAdded()) {
            if (deleteButton != null) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showEditCounterButton() {

        // Same guard as showDeleteButton for the edit-counter button.
        if (!isRemoving() && isAdded()) {
            if (counterButton != null) {
                counterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openQuotesTimePicker() {
        if (isAdded() && !isRemoving()) {
            // quotesHour is kept in 24-hour form because MaterialTimePicker.setHour takes 0 to 23
            // even when the clock is shown in 12-hour format.
            int hour = quotesHour;
            int min = quotesMinute;

            com.google.android.material.timepicker.MaterialTimePicker timePicker
                    = new com.google.android.material.timepicker.MaterialTimePicker.Builder()
                    .setTimeFormat(com.google.android.material.timepicker.TimeFormat.CLOCK_12H)
                    .setHour(hour)
                    .setMinute(min)
                    .setTitleText("Preferred Daily Quotes Time")
                    .build();

            // Only the positive button is handled, so dismissing the picker changes nothing.
            timePicker.addOnPositiveButtonClickListener(v -> onQuotesTimeSet(timePicker, v));

            timePicker.show(getChildFragmentManager(), "quotes_time_picker");
        }
    }

    private void showPermissionRationale(int reqCode, String[] permissions) {
        // The Snackbar stays until acted on; nothing is shown before the view exists.
        if (outerView != null) {
            Snackbar
                    .make(
                            outerView,
                            R.string.permission_storage_photo,
                            Snackbar.LENGTH_INDEFINITE
                    )
                    .setAction(
                            R.string.ok,
                            view -> retryPermissionRequest(permissions, reqCode, view)
                    )
                    .show();
        }
    }

    private void retryPermissionRequest(String[] permissions, int reqCode, View view) {
        // Repeats the request directly through ActivityCompat with the original code, rather than
        // through activityListener.
        androidx.core.app.ActivityCompat.requestPermissions(
                getActivity(),
                permissions,
                reqCode
        );
    }

    /**
     * Loads the thumbnail from DesignService.getImagePath(1, id), skipping empty paths and the
     * literal string "null". Both Glide caches are skipped, so a new image written to the same
     * bg.jpg path is reloaded instead of served from cache; it is center-cropped, rounded by 10 px
     * and sized to a 100 by 100 target.
     */
    private void loadBackgroundPreview(String birthdayId) {

        if (isAdded() && !isRemoving()) {
            String finalImageUrl
                    = DesignService
                    .getInstance()
                    .getImagePath(1, birthdayId);

            if (!finalImageUrl.trim().equals("") && !finalImageUrl.trim().equals("null")) {
                // rounded thumbnail shown at the start of the background field
                com.bumptech.glide.Glide.with(this)
                        .load(finalImageUrl)
                        .transform(
                                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10)
                        )
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .into(
                                new com.bumptech.glide.request.target.CustomTarget<Drawable>(100, 100) {
                                    // Places the loaded thumbnail at the start of the background
                                    // field.
                                    @Override
                                    public void onResourceReady(
                                            Drawable resource,
                                            com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation
                                    ) {
                                        if (bgEdit != null) {
                                            bgEdit.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                                        }
                                    }

                                    // Replaces the thumbnail with the placeholder Glide passes
                                    // when the request is cleared.
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        if (bgEdit != null) {
                                            bgEdit.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);
                                        }
                                    }

                                }
                        );
            }
        }
    }

    /**
     * Builds the label with amPmLabel, so setQuotesTime must run first. Hours above 12 drop by 12;
     * 12 and 0 stay as they are, e.g. 12:05 pm reads "12:05 pm" and 0:05 reads "00:05 am".
     */
    private void updateQuotesTimeLabel(int hour) {
        if (hour > 12) {
            hour -= 12;
        }

        String hourStr = String.valueOf(hour);
        String minStr = String.valueOf(quotesMinute);
        // Pads single digits, e.g. hour 7 gives "07" and minute 5 gives "05".
        if (hour <= 9) {
            hourStr = "0" + hourStr;
        }
        if (quotesMinute <= 9) {
            minStr = "0" + quotesMinute;
        }

        quotesTimeEdit.setText(hourStr
                + ":"
                + minStr
                + " "
                + amPmLabel
        );

        // The muted bell is set first and swapped for the active bell when quotesEnabled is true.
        quotesTimeEdit.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_baseline_notifications_off_24,
                0,
                0,
                0
        );
        if (quotesEnabled) {
            quotesTimeEdit.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_baseline_notifications_active_white,
                    0,
                    0,
                    0
            );
        }
    }

}
