/*
 * Runs one export of the selected countdown as a foreground service. A start intent without an
 * action sets the title, date and share key, then a background task writes data.json and builds a
 * backup file. The backup path becomes fileUri, and each true report from the Firebase connection
 * listener restarts the storage upload. A finished upload asks for its download URL, and a
 * non-null URL leads to a short link that is saved in preferences and posted as a LinkHolder. Each
 * step reports through EventBus and through one notification, whose buttons come back to
 * onStartCommand as CLOSE, CANCEL or SHARE.
 */
package com.selvaria.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import events.EventBus;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.models.BirthdayCardSettings;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.CounterStyle;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.ConnectedEvent;
import com.selvaria.app.reactive.models.ConnectionStatus;
import com.selvaria.app.reactive.models.LinkHolder;
import com.selvaria.app.reactive.models.ProgressMessage;
import com.selvaria.app.reactive.models.RefreshStatusHolder;
import com.selvaria.app.reactive.models.UploadStatus;
import com.selvaria.app.ui.countdown.CountDownActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.UploadTask;

import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.SettingsDao;
import app.database.ThemeDao;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

import app.backup.BackupManager;
import app.backup.ConnectivityUtil;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;

/**
 * Foreground service for one export. It writes data.json, builds a backup, waits for the
 * connection listener, runs startUpload under shared_countdowns/shareKey, then builds a share
 * link. Progress is shown in a single notification and sent over the EventBus.
 */
public class ExportFService extends Service {
    /**
     * Backup location as a URI string, set by observeConnection. resumeExport starts an upload
     * only while this is non-null and non-empty, so connection reports that arrive before the
     * backup exists do nothing.
     */
    private String fileUri = null;
    /**
     * Built in onStartCommand from the date with slashes turned to underscores, an underscore,
     * then the caller's ARG_UUID or a random UUID. For example 12/05/1990 with abc gives
     * 12_05_1990_abc. The same key names the storage object and ends the import link.
     */
    private String shareKey;
    /**
     * Raw ARG_DATE_OF_BIRTHDAY extra, read by the backup task through getDateOfBirth and by
     * buildThumbnailUrl.
     */
    private String dateOfBirth;
    /**
     * Set true in onStartCommand just before the background task starts. onDestroy clears it,
     * which silences every callback guarded by it.
     */
    boolean exporting = false;
    /**
     * Title shown in the social preview of the share link.
     */
    private String titleText;
    /**
     * Short link stored by onDynamicLinkCreated and handed to CountDownActivity by the SHARE
     * action. It stays null until a link has been created.
     */
    private String shareLink;
    /**
     * The current upload. startUpload compares it with the task each callback captured, so reports
     * from a replaced upload are dropped.
     */
    private UploadTask uploadTask;
    /**
     * Assigned in observeConnection. Until then removeConnectionListener does nothing.
     */
    private com.google.firebase.database.DatabaseReference connectionRef;
    // Reacts to changes of the Firebase connection state
    ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                // Each true report, including one after a drop and reconnect, goes through
                // resumeExport. That call cancels any running upload and starts a fresh one.
                if (dataSnapshot.getValue(Boolean.class)) {
                    resumeExport();
                    EventBus.getInstance().post(new ConnectedEvent());
                } else {
                    // A false report counts as a failure only when the device itself has no
                    // network. Then the notification turns to its failed form. Otherwise the
                    // export waits for the next true report.
                    if (!ConnectivityUtil.getInstance().isConnected(getApplicationContext())) {
                        EventBus.getInstance().post(new ConnectionStatus(false));
                        updateNotification(0, 0);
                    }
                }
            }
        }

        // Cancellation is ignored, so no status is posted for it.
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

        }
    };

    /**
     * Loads every stored part of the selected birthday, copies it into one BirthdayCardSettings
     * and writes that as JSON to data.json in the birthday's folder. It must finish before
     * createBackup runs. The id comes from the selected_bcd_id preference and is parsed as a long,
     * so it has to be numeric.
     */
    private void exportDataJson() {
        String birthdayId = PrefStore.readPref("selected_bcd_id", getApplicationContext());
        String path = FileStorage.getInstance().getBirthdayDir(birthdayId) + File.separator + "data.json";
        File datafile = new File(path);
        // An existing file is kept and overwritten below. If creating it fails, the error is only
        // logged, and FileWriter tries to create it again.
        if (!datafile.exists()) {
            try {
                datafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each store loads one part of the same birthday by id. Event, settings and style are read
        // below without checks, so the code expects all three to exist for the id.
        BirthdayRepository birthdayRepository = new BirthdayRepository(getApplicationContext());
        SettingsDao settingsDao = new SettingsDao(getApplicationContext());
        CounterRepository counterRepository = new CounterRepository(getApplicationContext());
        DynamicUiDao dynamicUiDao = new DynamicUiDao(getApplicationContext());

        ThemeDao themeDao = new ThemeDao(App.getAppContext());
        BirthdayCardDesign theme = themeDao.getTheme(birthdayId);
        BirthdayEvent event = birthdayRepository.getBirthday(birthdayId);
        BirthdaySettings settings = settingsDao.getSettings(birthdayId);
        CounterStyle style = counterRepository.getCounterStyle(birthdayId);

        // The layout's UI elements. Each role below is picked out by its META tag, and a role with
        // no element leaves its fields in the settings unset.
        ArrayList<UiElement> elements = dynamicUiDao.getItemsByBirthdayId(birthdayId);
        BirthdayCardSettings birthdayCardSettings = new BirthdayCardSettings();
        birthdayCardSettings.setBirthdayId(Long.parseLong(birthdayId));
        birthdayCardSettings.setDob(event.getDateOfBirthday());
        birthdayCardSettings.setTitle(event.getBirthdayTitle());
        birthdayCardSettings.setDobTime(event.getTimeOfBirthday());
        birthdayCardSettings.setDateTime(event.getDateTime());
        birthdayCardSettings.setBg(settings.getBgImagePath());
        birthdayCardSettings.setBgm(settings.getMusicFilePath());
        birthdayCardSettings.setBgmFlag(settings.getMusicPlayFlag());
        birthdayCardSettings.setBgBlur(style.getCounterBlur());
        birthdayCardSettings.setBgAnim(settings.getBgImagePanEffectFlag());
        birthdayCardSettings.setHeadingText(style.getBottomText());

        UiElement titleviewItem = DesignService.getInstance().getElement(elements, UiElement.META_TITLE_TAG);
        UiElement dateviewItem = DesignService.getInstance().getElement(elements, UiElement.META_DATE_TAG);
        UiElement countdownDigitItem = DesignService.getInstance().getElement(elements, UiElement.META_DIGIT_TAG);
        UiElement countdownLabelItem = DesignService.getInstance().getElement(elements, UiElement.META_BOTTOM_TAG);
        UiElement quotesViewItem = DesignService.getInstance().getElement(elements, UiElement.META_QUOTES_TAG);
        UiElement stickerItem = DesignService.getInstance().getElement(elements, UiElement.META_DP_TAG);

        // Sticker image, size and alpha come from the counter style, not from a UI element.
        birthdayCardSettings.setStickerImage(style.getBgImageResourceName());
        birthdayCardSettings.setStickerSize(style.getBgImageSize());
        birthdayCardSettings.setStickerAlpha(style.getBgImageAlphaValue());

        // For each text role that is present, colours, opacities, font and size are copied. The
        // element tagged as bottom fills the heading fields, beside the heading text taken from
        // the style.
        if (titleviewItem != null) {
            birthdayCardSettings.setTitleTextColor(titleviewItem.getFgColor());
            birthdayCardSettings.setTitleBgColor(titleviewItem.getBgColor());
            birthdayCardSettings.setTitleBgColorAlpha(titleviewItem.getBgOpacity());
            birthdayCardSettings.setTitleColorAlpha(titleviewItem.getFgOpacity());
            birthdayCardSettings.setTitleFont(titleviewItem.getFont());
            birthdayCardSettings.setTitleTextSize(titleviewItem.getTextSize());
        }

        if (dateviewItem != null) {
            birthdayCardSettings.setDateTextColor(dateviewItem.getFgColor());
            birthdayCardSettings.setDateBgColor(dateviewItem.getBgColor());
            birthdayCardSettings.setDateBgColorAlpha(dateviewItem.getBgOpacity());
            birthdayCardSettings.setDateColorAlpha(dateviewItem.getFgOpacity());
            birthdayCardSettings.setDateFont(dateviewItem.getFont());
            birthdayCardSettings.setDateTextSize(dateviewItem.getTextSize());
        }

        if (countdownLabelItem != null) {
            birthdayCardSettings.setHeadingTextColor(countdownLabelItem.getFgColor());
            birthdayCardSettings.setHeadingBgColor(countdownLabelItem.getBgColor());
            birthdayCardSettings.setHeadingBgColorAlpha(countdownLabelItem.getBgOpacity());
            birthdayCardSettings.setHeadingColorAlpha(countdownLabelItem.getFgOpacity());
            birthdayCardSettings.setHeadingFont(countdownLabelItem.getFont());
            birthdayCardSettings.setHeadingTextSize(countdownLabelItem.getTextSize());
        }
        if (countdownDigitItem != null) {
            birthdayCardSettings.setCountdownTextColor(countdownDigitItem.getFgColor());
            birthdayCardSettings.setCountdownBgColor(countdownDigitItem.getBgColor());
            birthdayCardSettings.setCountdownBgColorAlpha(countdownDigitItem.getBgOpacity());
            birthdayCardSettings.setCountdownColorAlpha(countdownDigitItem.getFgOpacity());
            birthdayCardSettings.setCountdownFont(countdownDigitItem.getFont());
            birthdayCardSettings.setCountdownTextSize(countdownDigitItem.getTextSize());
        }

        if (quotesViewItem != null) {
            birthdayCardSettings.setQuotesTextColor(quotesViewItem.getFgColor());
            birthdayCardSettings.setQuotesBgColor(quotesViewItem.getBgColor());
            birthdayCardSettings.setQuotesBgColorAlpha(quotesViewItem.getBgOpacity());
            birthdayCardSettings.setQuotesColorAlpha(quotesViewItem.getFgOpacity());
            birthdayCardSettings.setQuotesFont(quotesViewItem.getFont());
            birthdayCardSettings.setQuotesTextSize(quotesViewItem.getTextSize());
        }

        // A frame is used only when the sticker element has a birthday id above zero and an image
        // path. Its text size serves as the frame size.
        if (stickerItem != null && stickerItem.getBirthdayId() > 0 && stickerItem.getImagePath() != null) {
            birthdayCardSettings.setSelectedFrame(stickerItem.getImagePath());
            birthdayCardSettings.setSelectedFrameSize(stickerItem.getTextSize());
        }

        // Theme values are copied only for a stored theme with a positive id. The casts cut float
        // sizes and blur to int, so 18.7 becomes 18.
        if (theme != null && theme.getId() > 0) {
            birthdayCardSettings.setThemeId(theme.getId());
            birthdayCardSettings.setThemeName(theme.getThemeName());
            birthdayCardSettings.setLayoutId(theme.getLayoutId());
            birthdayCardSettings.setThemeTblthemeTextColor(theme.getThemeTextColor());
            birthdayCardSettings.setThemeTblDateTextColor(theme.getDateTextColor());
            birthdayCardSettings.setThemeTblDigitTextColor(theme.getDigitTextColor());
            birthdayCardSettings.setThemeTblDigitLabelTextColor(theme.getDigitLabelTextColor());
            birthdayCardSettings.setThemeTblPostContentTextColor(theme.getPostContentTextColor());
            birthdayCardSettings.setThemeTblNameTextColor(theme.getNameTextColor());
            birthdayCardSettings.setThemeTblSecondsTxtColor(theme.getSecondsTxtColor());
            birthdayCardSettings.setThemeTblTextColorAlpha(theme.getTextColorAlpha());
            birthdayCardSettings.setThemeTblDigitLabelColorAlpha(theme.getDigitLabelColorAlpha());
            birthdayCardSettings.setThemeTblDigitColorAlpha(theme.getDigitColorAlpha());
            birthdayCardSettings.setThemeTblPostContentTextColorAlpha(theme.getPostContentTextColorAlpha());
            birthdayCardSettings.setThemeTblDateTextColorAlpha(theme.getDateTextColorAlpha());
            birthdayCardSettings.setThemeTblThemeTextBgColor(theme.getThemeTextBgColor());
            birthdayCardSettings.setThemeTblDateTextBgColor(theme.getDateTextBgColor());
            birthdayCardSettings.setThemeTblDigitTextBgColor(theme.getDigitTextBgColor());
            birthdayCardSettings.setThemeTblDigitLabelTextBgColor(theme.getDigitLabelTextBgColor());
            birthdayCardSettings.setThemeTblPostContentTextBgColor(theme.getPostContentTextBgColor());
            birthdayCardSettings.setThemeTblNameTextBgColor(theme.getNameTextBgColor());
            birthdayCardSettings.setThemeTblNameTextBgColorAlpha(theme.getNameTextBgColorAlpha());
            birthdayCardSettings.setThemeTblDigitLabelBgColorAlpha(theme.getDigitLabelBgColorAlpha());
            birthdayCardSettings.setThemeTblDigitBgColorAlpha(theme.getDigitBgColorAlpha());
            birthdayCardSettings.setThemeTblPostContentTextBgColorAlpha(theme.getPostContentTextBgColorAlpha());
            birthdayCardSettings.setThemeTblDateTextBgColorAlpha(theme.getDateTextBgColorAlpha());
            birthdayCardSettings.setThemeTblThemeFont(theme.getThemeFont());
            birthdayCardSettings.setThemeTblDigitFont(theme.getDigitFont());
            birthdayCardSettings.setThemeTblDigitLabelFont(theme.getDigitLabelFont());
            birthdayCardSettings.setThemeTblNameFont(theme.getNameFont());
            birthdayCardSettings.setThemeTblPostContentFont(theme.getPostContentFont());
            birthdayCardSettings.setThemeTblDateFont(theme.getDateFont());
            birthdayCardSettings.setThemeTblNameTextSize((int) theme.getNameTextSize());
            birthdayCardSettings.setThemeTblDateTextSize((int) theme.getDateTextSize());
            birthdayCardSettings.setThemeTblDigitTextSize((int) theme.getDigitTextSize());
            birthdayCardSettings.setThemeTblDigitLabelTextSize((int) theme.getDigitLabelTextSize());
            birthdayCardSettings.setThemeTblPostTextSize((int) theme.getPostTextSize());
            birthdayCardSettings.setThemeTblQuotesTextSize((int) theme.getQuotesTextSize());
            birthdayCardSettings.setThemeTblDayTextSize((int) theme.getDayTextSize());
            birthdayCardSettings.setThemeTblDayLblTxtSize((int) theme.getDayLblTxtSize());
            birthdayCardSettings.setThemeTblBgBlur((int) theme.getBgBlur());
        }

        try {
            // The text from Gson is parsed and written back out through JSONObject. On
            // JSONException nothing is written, so a freshly created file stays empty.
            String json = new Gson().toJson(birthdayCardSettings);
            JSONObject dataSettingsObj = new JSONObject(json);

            try {
                // FileWriter without append truncates the file, so this JSON replaces whatever an
                // earlier export left there.
                FileWriter file = new FileWriter(datafile);
                file.write(dataSettingsObj.toString());
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The link is built from the title, the share description, the buildThumbnailUrl thumbnail and an
     * import link ending in shareKey. The result goes to onDynamicLinkCreated.
     */
    private void shareExportLink() {
        // Runs only from onUploadResult, after an upload that returned a non-null download URI.
        String thumbnailUrl = buildThumbnailUrl(dateOfBirth);
        // The request runs asynchronously. Its completion, successful or not, is the only path to
        // the completed notification and the release of the connection listener.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink().setSocialMetaTagParameters(new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(titleText)
                .setDescription(getString(R.string.msg_meta_share_description))
                .setImageUrl(Uri.parse(thumbnailUrl)).build())
                .setLink(Uri.parse("https://party-timer.example/import/" + shareKey))
                .setDomainUriPrefix("https://links.party-timer.example")
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder().build())
                .setAndroidParameters(new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(getApplicationContext().getPackageName()).setMinimumVersion(5).build())
                .setGoogleAnalyticsParameters(new com.google.firebase.dynamiclinks.DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("BCD App DL")
                        .setMedium("Social")
                        .setCampaign("Countdown-Share").build())
                .buildShortDynamicLink(2)
                .addOnCompleteListener(task -> onDynamicLinkCreated(task));
    }

    /**
     * Notification channels exist only from Android O on. Re-creating an existing channel leaves
     * it in place, so updateNotification can call this before every update.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Countdown Export Notification",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Rebuilds the single foreground notification. Type 1 is the completed form with CLOSE and
     * SHARE actions and can be dismissed. Type 0 is the failed form, still ongoing, with CANCEL.
     * Type 2 shows a bar at percentage out of 100. Any other type keeps the plain exporting text.
     */
    private void updateNotification(int type, int percentage) {
        createNotificationChannel();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "ForegroundServiceChannel")
                        .setContentTitle(getString(R.string.title_notification_exporting))
                        .setContentText(getString(R.string.content_notification_exporting))
                        .setSmallIcon(R.drawable.ic_noti_export)
                        .setOngoing(true);
        // The button sends CANCEL while the export runs and CLOSE once it has completed.
        // onStartCommand stops the service for either.
        Intent cancelIntent = new Intent(getApplicationContext(), ExportFService.class);
        cancelIntent.setAction("CANCEL");
        if (type == 1) {
            cancelIntent.setAction("CLOSE");
        }
        // From Android 12 on, each PendingIntent needs a mutability flag. The cancel and share
        // intents use different request codes.
        PendingIntent cancelPendingIntent = PendingIntent.getService(getApplicationContext(), 4, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_close, "Cancel", cancelPendingIntent));
        if (type == 1) {
            // setProgress(0, 0, false) removes a bar left by earlier progress updates, and
            // clearing ongoing lets the user swipe the notification away.
            mBuilder.setContentTitle(getString(R.string.title_notification_export_completed)).
                    setContentText(getString(R.string.content_notification_exported))
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            Intent shareIntent = new Intent(getApplicationContext(), ExportFService.class);
            shareIntent.setAction("SHARE");
            PendingIntent sharePendingIntent = PendingIntent.getService(getApplicationContext(), 5, shareIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_share, "Share", sharePendingIntent));
        } else if (type == 0) {
            mBuilder.setContentTitle(getString(R.string.title_notification_export_failed))
                    .setContentText(getString(R.string.content_notification_export_failed));
        } else if (type == 2) {
            mBuilder.setProgress(100, percentage, false);
        }
        // Every call posts through startForeground with the same id, which replaces the previous
        // notification instead of adding another.
        startForeground(1001, mBuilder.build());
    }

    /**
     * Runs the file work off the main thread. It holds the service through a weak reference, so a
     * destroyed service can be collected, and every step checks the reference again.
     */
    private static class ExportTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ExportFService> serviceRef;

        ExportTask(ExportFService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // exportDataJson runs before createBackup, which gets the birthday date and returns
            // the backup path or null.
            if (serviceRef.get() != null && serviceRef.get().getApplicationContext() != null) {
                serviceRef.get().exportDataJson();
                return BackupManager.getInstance().createBackup(Objects.requireNonNull(serviceRef.get().getApplicationContext()), serviceRef.get().getDateOfBirth());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            // A null path means the service was gone or no backup was made; a live export then
            // reports the failure.
            if (serviceRef.get() != null && path != null) {
                // onPostExecute runs on the main thread, so the listener is registered there.
                serviceRef.get().observeConnection(path);
            } else if (serviceRef.get() != null && serviceRef.get().exporting) {
                EventBus.getInstance().post(new UploadStatus(false));
                serviceRef.get().updateNotification(0, 0);
            }
        }
    }

    /**
     * Runs on each true connection report. Nothing happens once exporting is cleared or before
     * observeConnection has set fileUri. The refresh status is posted as false before the upload
     * restarts.
     */
    private void resumeExport() {
        if (exporting) {
            EventBus.getInstance().post(new ProgressMessage(getString(R.string.msg_dialog_exporting_event)));
            EventBus.getInstance().post(new RefreshStatusHolder(false));
            if (fileUri != null && !fileUri.equals("")) {
                String progressText = getResources().getString(R.string.msg_dialog_exporting_event);
                EventBus.getInstance().post(new ProgressMessage(progressText));
                startUpload();
            }
        }
    }

    /**
     * Picks a preview image from the second slash-separated part of the date, read as an integer.
     * 12/05/1990 gives 05, parsed to 5, so the bcd_5 logo. A null or empty date, no slash, a date
     * like 12/ whose split leaves one part, or a non-numeric part such as ab all fall back to the
     * generic thumbnail.
     */
    private String buildThumbnailUrl(String dob) {
        String logoName = null;

        if (dob != null && !dob.isEmpty() && dob.contains("/")) {
            String[] dobParts = dob.split("/");
            if (dobParts.length > 1) {
                logoName = dobParts[1];
            }
        }

        if (logoName != null) {
            try {
                logoName = "https://party-timer.example/public/bcd_logos/bcd_" + Integer.parseInt(logoName) + ".png";
            } catch (NumberFormatException nfe) {
                logoName = null;
            }
        }

        if (logoName == null) {
            logoName = "https://party-timer.example/public/share_thumbnail.png";
        }

        return logoName;
    }

    /**
     * Final step, not guarded by exporting. On success the link is stored in shareLink, saved
     * under key_d_share_link and posted, and the notification turns to the completed form. Both
     * branches remove the connection listener, so a later reconnect cannot restart the upload.
     */
    private void onDynamicLinkCreated(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            Uri shortLink = ((com.google.firebase.dynamiclinks.ShortDynamicLink) task.getResult()).getShortLink();
            shareLink = shortLink.toString();
            PrefStore.writePref("key_d_share_link", shareLink, getApplicationContext());
            EventBus.getInstance().post(new LinkHolder(shortLink.toString()));
            updateNotification(1, 0);
            removeConnectionListener();
        } else {
            EventBus.getInstance().post(new ProgressMessage(getString(R.string.msg_failed_to_create_dynamic_link)));
            updateNotification(0, 0);
            removeConnectionListener();
        }
    }

    /**
     * Failure is reported here whether or not exporting is set. shareRef.getDownloadUrl() is returned on both
     * paths and becomes the task passed to onUploadResult.
     */
    private com.google.android.gms.tasks.Task onUploadComplete(com.google.firebase.storage.StorageReference shareRef, com.google.android.gms.tasks.Task task) {
        // The success message is posted only while exporting. The failure branch also drops the
        // connection listener so no reconnect starts another upload.
        if (task.isSuccessful()) {
            if (exporting) {
                EventBus.getInstance().post(new ProgressMessage(getString(R.string.msg_dialog_upload_completed)));
            }
        } else {
            EventBus.getInstance().post(new UploadStatus(false));
            updateNotification(0, 0);
            removeConnectionListener();
        }
        return shareRef.getDownloadUrl();
    }

    /**
     * Receives the download-URL task that follows onUploadComplete. Old data files are deleted and
     * the share link is built only while exporting and only when the URI is non-null. Every other
     * outcome while exporting marks the export failed and drops the listener.
     */
    private void onUploadResult(com.google.android.gms.tasks.Task task) {
        if (task.isSuccessful()) {
            Uri downloadUri = (Uri) task.getResult();
            if (exporting) {
                if (downloadUri != null) {
                    FileStorage.getInstance().deleteOldDataFiles();
                    shareExportLink();
                } else {
                    EventBus.getInstance().post(new UploadStatus(false));
                    updateNotification(0, 0);
                    removeConnectionListener();
                }
            }
        } else if (exporting) {
            EventBus.getInstance().post(new UploadStatus(false));
            updateNotification(0, 0);
            removeConnectionListener();
        }
    }

    private void onUploadProgress(String curMsg, UploadTask.TaskSnapshot progress) {
        // Percent is 100 * transferred / total; 512 of 2048 gives 25.
        double uploaded = (100.0 * progress.getBytesTransferred()) / progress.getTotalByteCount();
        if (exporting) {
            // Two integer divisions by 1024. A total of 3,500,000 gives 3417, then 3, shown as "(3MB)".
            // Anything under 1,048,576 gives 0 and no size suffix.
            long totalSize = progress.getTotalByteCount() / 1024;
            totalSize = totalSize / 1024;
            // For 25 percent of a 3,500,000-byte file the text is the message, a blank line, then
            // Upload is 25% done (3MB).
            String progressText = String.format("%s\n\nUpload is %s%% done ", curMsg, (int) uploaded);
            if (totalSize > 0) {
                progressText = progressText + "(" + totalSize + "MB)";
            }
            EventBus.getInstance().post(new ProgressMessage(progressText));
            // The bar does not drop to zero while uploading: 0.4 percent casts to 0 and is raised
            // to 1.
            int updateValue = (int) uploaded > 0 ? (int) uploaded : 1;
            updateNotification(2, updateValue);
        }
    }

    /**
     * Only the dialog text changes. The notification keeps its last progress value.
     */
    private void onUploadPaused(String curMsg, UploadTask.TaskSnapshot progress) {
        if (exporting) {
            String progressText = String.format("%s\n\nUpload is paused", curMsg);
            EventBus.getInstance().post(new ProgressMessage(progressText));
        }
    }

    /**
     * Reached from the SHARE button. A service context needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity. The link travels as link_text, and nothing opens once exporting has been cleared.
     */
    private void openCountdownScreen() {
        if (exporting) {
            Intent ci = new Intent(getApplicationContext(), CountDownActivity.class);
            ci.putExtra("source_event", "export_completed");
            ci.putExtra("link_text", shareLink);
            ci.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ci);
        }
    }

    /**
     * The service is only started, never bound. A null binder refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * No setup happens here. All export state comes from onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        // A trim level is only a hint, so the current export goes on.
        super.onTrimMemory(level);
    }

    /**
     * Called on every terminal path and from onDestroy. Before observeConnection has set
     * connectionRef it does nothing.
     */
    private void removeConnectionListener() {
        if (connectionRef != null && connectionListener != null) {
            connectionRef.removeEventListener(connectionListener);
        }
    }

    private void observeConnection(String dataFile) {
        if (!dataFile.startsWith("file:") && !dataFile.startsWith("android.resource:")) {
            dataFile = "file://" + dataFile;
        }
        fileUri = dataFile;
        // The upload starts once Firebase reports a live connection
        connectionRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/connected");
        // The listener gets the current state right away and again on every change until it is
        // removed.
        connectionRef.addValueEventListener(connectionListener);
    }

    private void startUpload() {
        // Any earlier task is cancelled before it is replaced, since resumeExport can call
        // this again after each reconnect.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        com.google.firebase.storage.StorageReference rootRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
        Uri file = Uri.parse(fileUri);
        // The object path is shared_countdowns followed by shareKey, so a restarted upload writes
        // to the same object again.
        com.google.firebase.storage.StorageReference shareRef = rootRef.child("shared_countdowns").child(shareKey);
        uploadTask = shareRef.putFile(file);
        UploadTask upload = uploadTask;
        // A task that a later call cancels and replaces reports nothing, so the newer upload goes on.
        uploadTask.continueWithTask(task -> upload != uploadTask ? task : onUploadComplete(shareRef, task))
                .addOnCompleteListener(task -> {
                    if (upload == uploadTask) {
                        onUploadResult(task);
                    }
                });

        // Progress and pause texts both start from this base message.
        String curMsg = getString(R.string.msg_dialog_exporting_event);
        //Shows uploading progress
        uploadTask.addOnProgressListener(progress -> onUploadProgress(curMsg, progress))
                .addOnPausedListener(progress -> onUploadPaused(curMsg, progress));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        exporting = false;
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        removeConnectionListener();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            // The action is upper-cased, so cancel and Cancel also match. Unknown actions match no
            // case and leave the service running.
            switch (intent.getAction().toUpperCase()) {
                case "CLOSE":
                case "CANCEL":
                    stopForeground(true);
                    stopSelf();
                    break;
                case "SHARE":
                    openCountdownScreen();
                    break;
            }
        } else if (intent != null) {
            titleText = intent.getStringExtra("ARG_TITLE_TEXT");
            dateOfBirth = intent.getStringExtra("ARG_DATE_OF_BIRTHDAY");
            String uuid = intent.getStringExtra("ARG_UUID");
            String sharedKeyUUID = UUID.randomUUID().toString();
            // A missing or blank ARG_UUID is replaced by a random UUID, so such an export gets a
            // storage key of its own.
            if (uuid == null || uuid.trim().equals("") || uuid.isEmpty()) {
                uuid = sharedKeyUUID;
            }
            shareKey = dateOfBirth.replaceAll("/", "_") + "_" + uuid;
            // The service enters the foreground with a 0 percent bar before exporting is set and
            // before the background task starts.
            updateNotification(2, 0);
            exporting = true;
            new ExportTask(this).execute();
        }
        return START_NOT_STICKY;
    }

    /**
     * ExportTask calls this on its background thread to pass the date to createBackup.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
