/*
 * Imports a shared countdown from a link. onStartCommand takes the URL, shows a foreground
 * progress notification and listens to the Firebase .info/connected flag. A connected signal
 * downloads the shared_countdowns entry named by the link's last path segment into the temp
 * directory, unless a download already exists, and a successful download hands that id to
 * ImportTask, which restores it in the background through BackupManager. Progress, failures and
 * the result are posted on the EventBus and mirrored in the one foreground notification, whose
 * Cancel, Close and Open buttons send actions back to onStartCommand. isImporting, downloadTask
 * and the listener are the shared state that onDestroy tears down.
 */
package com.selvaria.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selvaria.app.R;
import com.selvaria.app.reactive.models.ConnectedEvent;
import com.selvaria.app.reactive.models.ConnectionStatusEvent;
import com.selvaria.app.reactive.models.DownloadFailedEvent;
import com.selvaria.app.reactive.models.ImportFailedEvent;
import com.selvaria.app.reactive.models.ImportResultEvent;
import com.selvaria.app.reactive.models.ProgressMessageEvent;
import com.selvaria.app.ui.ImportActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;

import events.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.backup.BackupManager;
import app.backup.ConnectivityUtil;
import app.backup.FileStorage;
import app.backup.PrefStore;

public class ImportFService extends Service {

    /**
     * Link from the ARG_URL extra, read again by connectionListener each time the connection comes
     * up.
     */
    private String url;
    private com.google.firebase.database.DatabaseReference connectedRef;
    /**
     * Non-null once a download has started; startImport checks it to avoid a second download, and
     * onDestroy cancels it.
     */
    private com.google.firebase.storage.FileDownloadTask downloadTask;
    boolean isImporting = false;

    /**
     * Reacts to the .info/connected value. A false value counts as offline only when
     * ConnectivityUtil also reports no network, and then the failure notification replaces the
     * progress one.
     */
    ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                Boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    // This runs on every true value the listener receives until
                    // removeConnectionListener detaches it, after a download failure or when
                    // ImportTask finishes. Only the first one starts the download.
                    startImport(url);
                    EventBus.getInstance().post(new ConnectedEvent());
                } else {
                    if (!ConnectivityUtil.getInstance().isConnected(getApplicationContext())) {
                        EventBus.getInstance().post(new ConnectionStatusEvent(false));
                        showNotification(0, 0);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

    }

    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("ForegroundServiceChannel", "Countdown Import Notification", importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * pendingIntentType selects the content: 0 is the failure notice, 1 the finished import with
     * Open and Close buttons, 2 the progress bar at progress percent. Every call goes through
     * startForeground with id 1001, so it replaces the service's single notification rather than
     * adding another.
     */
    private void showNotification(int pendingIntentType, int progress) {
        createNotificationChannel();
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), "ForegroundServiceChannel");
        builder.setContentTitle(getString(R.string.title_notification_import_in_progress))
                .setContentText(getString(R.string.msg_import_in_progress))
                .setSmallIcon(R.drawable.ic_noti_import)
                .setOngoing(true);


        Intent intent = new Intent(getApplicationContext(), ImportFService.class);
        // Cancel and Close both reach onStartCommand, which stops the service for either; Close
        // also makes the finished notice dismissible because it is no longer ongoing.
        intent.setAction("CANCEL");
        if (pendingIntentType == 1) {
            intent.setAction("CLOSE");
            builder.setOngoing(false);
        }
        // Request codes 7 and 5 keep the Cancel/Close and Open PendingIntents apart; on API 31 and
        // later every PendingIntent must declare its mutability.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 7, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new androidx.core.app.NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", pendingIntent));
        if (pendingIntentType == 1) {
            builder.setContentTitle(getString(R.string.title_notification_imported))
                    .setContentText(getString(R.string.content_notification_imported));
            //pending intent for view
            Intent openIntent = new Intent(getApplicationContext(), ImportFService.class);
            openIntent.setAction("OPEN");
            PendingIntent openPendingIntent = PendingIntent.getService(getApplicationContext(), 5, openIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new androidx.core.app.NotificationCompat.Action(android.R.drawable.ic_menu_share, "Open", openPendingIntent));
        } else if (pendingIntentType == 0) {
            builder.setContentTitle(getString(R.string.title_notification_import_failed))
                    .setContentText(getString(R.string.content_notification_import_failed));
        } else if (pendingIntentType == 2) {
            // Only this progress variant keeps the in-progress title set above.
            builder.setProgress(100, progress, false);
        }
        Notification summary = builder.build();
        startForeground(1001, summary);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An intent with an action comes from a notification button; one without an action starts an
     * import. Actions are upper-cased first, so letter case does not matter, and an unknown action
     * does nothing. START_NOT_STICKY means the system does not restart the service, and so the
     * import, if it kills the process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int pendingType = 0;
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction().toUpperCase();
            switch (action) {
                case "CLOSE":
                    pendingType = 1;
                    break;
                case "CANCEL":
                    pendingType = 2;
                    break;
                case "OPEN":
                    pendingType = 0;
                    break;
                default:
                    pendingType = -1;
            }
            switch (pendingType) {
                case 2:
                case 1:
                    // Removes the notification and stops the service; onDestroy then cancels any
                    // running download.
                    stopForeground(true);
                    stopSelf();
                    break;
                case 0:
                    // Open does not stop the service, so the notification stays until Close.
                    openImportActivity();
                    break;
            }

        } else if (intent != null) {
            url = intent.getStringExtra("ARG_URL");
            showNotification(2, 0);
            // isImporting gates progress messages, failure reports and the Open action. onDestroy
            // clears it.
            isImporting = true;
            // The Firebase Realtime Database reports this client's connection state at
            // .info/connected; the listener receives the current value at once and again on each
            // change.
            connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
            connectedRef.addValueEventListener(connectionListener);
        }
        return START_NOT_STICKY;
    }

    /**
     * Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. Nothing happens
     * once onDestroy has cleared isImporting.
     */
    private void openImportActivity() {
        if (isImporting) {
            Intent intent = new Intent(getApplicationContext(), ImportActivity.class);
            intent.putExtra("source_event", "import_completed");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void startImport(String url) {
        EventBus.getInstance().post(new ProgressMessageEvent(getString(R.string.msg_dialog_importing_event)));
        Log.d("xx_flow_track", "== 111returned" + url);
        // Links without this host text are ignored: no download starts and no failure is posted,
        // so the progress notification remains.
        if (url != null && url.contains("party-timer.example")) {
            Log.d("xx_flow_track", "== returned" + url);
            // The share id is the last path segment of the link
            StringBuilder sb = new StringBuilder(url);
            // For .../s/abc123 the reversed text is 321cba/s/..., its first piece is 321cba, and
            // reversing that back gives abc123.
            String reversedId = sb.reverse().toString().split("/")[0];
            StringBuilder sbx = new StringBuilder(reversedId);
            String shareID = sbx.reverse().toString();
            Log.d("xx_flow_track", "== 111returned" + shareID);
            StorageReference storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
            StorageReference dataRef = storageRef.child("shared_countdowns").child(shareID);
            File tempDir = FileStorage.getInstance().getTempDir();
            File tempFile = null;
            // A newly created temp directory gets a .nomedia file so media scanners skip it. If
            // mkdirs fails, tempFile stays null and nothing is downloaded. tempFile is set before
            // createNewFile, so a failed .nomedia still lets the download go ahead.
            if (!tempDir.exists()) {
                boolean tempCreated = tempDir.mkdirs();
                if (tempCreated) {
                    try {
                        File noMedia = new File(tempDir, ".nomedia");
                        tempFile = new File(tempDir, shareID + ".zip");
                        noMedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                tempFile = new File(tempDir, shareID + ".zip");
            }
            // A reconnect while the file downloads leaves that download running alone.
            if (tempFile != null && downloadTask == null) {
                // Saved as shareID.zip in the temp directory; Firebase Storage runs these
                // listeners on the main thread by default.
                downloadTask = dataRef.getFile(tempFile);
                downloadTask.addOnSuccessListener(t -> runImportTask(shareID, t))
                        .addOnFailureListener(this::onDownloadFailure)
                        .addOnProgressListener(this::onDownloadProgress);
            }

        }
    }

    /**
     * The snapshot goes unused; ImportTask needs only the share id.
     */
    private void runImportTask(String shareID, com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {

        new ImportTask(this, shareID).execute();
    }

    private void onDownloadFailure(Exception e) {
        // A download cancelled by onDestroy reports nothing.
        if (isImporting) {
            EventBus.getInstance().post(new DownloadFailedEvent());
            showNotification(0, 0);
            removeConnectionListener();
        }
    }

    private void onDownloadProgress(com.google.firebase.storage.FileDownloadTask.TaskSnapshot snapshot) {
        // Example: 3,145,728 of 6,291,456 bytes gives 50.0, and the whole-MB size 6 yields
        // "Download is 50% done (6MB)"; files under 1 MB show no size. When both counts are 0 the
        // quotient is NaN, which casts to 0.
        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
        if (isImporting) {
            String msgProgress = getString(R.string.msg_dialog_importing_event);
            long sizeMb = snapshot.getTotalByteCount() / 1024 / 1024;
            msgProgress = String.format("%s\n" + "\n" + "Download is %s%% done ", msgProgress, (int) progress);
            if (sizeMb > 0) {
                msgProgress += "(" + sizeMb + "MB)";
            }
            EventBus.getInstance().post(new ProgressMessageEvent(msgProgress));
            // A 0% value is drawn as 1 so the bar shows it has started.
            showNotification(2, (int) progress <= 0 ? 1 : (int) progress);
        }
    }

    /**
     * connectedRef is null until an import has started, and then nothing is removed.
     */
    private void removeConnectionListener() {
        if (connectedRef != null && connectionListener != null) {
            connectedRef.removeEventListener(connectionListener);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before cancel, so the failure callback of the cancelled download posts no event
        // and shows no notification.
        isImporting = false;
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        removeConnectionListener();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // The import goes on, with its progress and its Open action.
        super.onLowMemory();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    /**
     * The WeakReference lets the service be destroyed while the task runs; doInBackground then
     * returns 0 and onPostExecute takes the failure path.
     */
    private static class ImportTask extends AsyncTask<Void, Void, Long> {
        private WeakReference<ImportFService> serviceRef;
        private String fileName;

        ImportTask(ImportFService context, String fileName) {
            // Posted from the constructor, on the thread that creates the task, which is the
            // download success callback.
            EventBus.getInstance().post(new ProgressMessageEvent(context.getString(R.string.msg_dialog_importing_event)));
            this.serviceRef = new WeakReference<>(context);
            this.fileName = fileName;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            if (serviceRef != null && serviceRef.get() != null && serviceRef.get().getApplicationContext() != null) {
                // A result above 0 is the id of the restored countdown; onPostExecute treats
                // anything else as failure.
                long birthdayId = BackupManager.getInstance().restoreBirthday(serviceRef.get().getApplicationContext(), fileName);

                return birthdayId;
            } else {
                return 0l;
            }
        }

        @Override
        protected void onPostExecute(Long birthdayId) {
            if (serviceRef.get() != null && birthdayId > 0) {
                // Any crash-reporting exception is swallowed so the prefs, event and notification
                // below still happen.
                try {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("post_import_mId", "=" + birthdayId);
                } catch (Exception e) {
                }


                // Makes the restored countdown the selected one and records that a counter now
                // exists.
                PrefStore.writePref("selected_bcd_id", String.valueOf(birthdayId), serviceRef.get().getApplicationContext());
                PrefStore.writePref("counter_created", "yes", serviceRef.get().getApplicationContext());
                EventBus.getInstance().post(new ImportResultEvent(Boolean.TRUE));
                serviceRef.get().showNotification(1, 0);
                serviceRef.get().removeConnectionListener();
                FileStorage.getInstance().deleteOldDataFiles();
            } else {
                // Without a live service only the event is posted.
                EventBus.getInstance().post(new ImportFailedEvent());
                ImportFService service = serviceRef.get();
                if (service != null) {
                    service.showNotification(0, 0);
                    service.removeConnectionListener();
                }
            }
            // Runs after success and failure alike.
            FileStorage.getInstance().deleteTempExports();
        }
    }


}
