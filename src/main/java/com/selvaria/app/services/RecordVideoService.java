/*
 * Records the device screen to vid.mp4 in the selected birthday's folder and, 15 seconds after
 * each start, stops and muxes a music track over the clip with FFmpeg into video.mp4. It then
 * posts the resulting path on the event bus. onStartCommand stores the projection consent result
 * and posts a message to a background HandlerThread, whose handler starts the recording. A
 * screen-state receiver registered in onCreate stops and restarts recording from the same stored
 * values. The recorder, projection and virtual display live in fields shared by the start and stop
 * paths, so each start replaces them.
 */
package com.selvaria.app.services;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.database.SettingsDao;

import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.reactive.models.VideoRecordedEvent;

import events.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Foreground service that records the screen through a media projection and then adds background music to the clip. */
public final class RecordVideoService extends Service {
    /**
     * Consent data from the start intent; kept so the screen receiver can restart recording
     * without asking again.
     */
    private Intent projectionData;
    private int resultCode;
    /**
     * Bound to the background looper created in onCreate; it runs the first start and every
     * delayed merge.
     */
    private ServiceHandler serviceHandler;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private BroadcastReceiver screenReceiver;
    /**
     * The merge most recently posted to serviceHandler, kept so a later start can cancel it.
     */
    private Runnable pendingMerge;

    /**
     * Hands the running instance to clients that bind from the same process.
     */
    public class LocalBinder extends Binder{
        public RecordVideoService getService(){
            return RecordVideoService.this;
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.name_notification_video_record);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("WDC_VIDEO_REC_CH", name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private IBinder binder = new LocalBinder();


    /**
     * Any of these three info codes ends the recording; others are ignored. The file-size limit
     * set in startRecording raises MAX_FILESIZE_REACHED.
     */
    private void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            stopRecording();
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording();
        }
    }

    /**
     * Stopping first lets MediaRecorder finish writing the MP4 before FFmpeg reads it. The music
     * path comes from the settings stored for bcdId, and mergeMedia copies a bundled track when
     * that path is blank.
     */
    private void mergeAudio(String bcdId, String videoPath) {
        stopRecording();
        BirthdaySettings settings = new SettingsDao(getApplicationContext()).getSettings(bcdId);
        String bgmPath = DesignService.getInstance().getMusicPath(settings.getMusicFilePath(),bcdId);
        String outputPath = FileStorage.getInstance().getBirthdayDir(bcdId) + "/video.mp4";
        File file = new File(outputPath);
        // Clears a video.mp4 left by an earlier run so the new output does not meet an existing
        // file.
        if(file.exists())
            file.delete();
        mergeMedia(videoPath,bgmPath,outputPath);
    }
    /**
     * Each message starts one recording, but only when the stored result code is RESULT_OK; the
     * startId placed in arg1 is not read.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(resultCode == Activity.RESULT_OK) {
                startRecording(resultCode, projectionData);
            }
        }
    }

    /**
     * Runs on the main thread. Screen off stops recording and screen on starts a new one. A
     * configuration change, such as rotation, does both, so startRecording rereads the display
     * size.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    startRecording(resultCode, projectionData);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    stopRecording();
                    break;
                case  Intent.ACTION_CONFIGURATION_CHANGED:{
                    stopRecording();
                    startRecording(resultCode, projectionData);
                    break;
                }

            }

        }
    }

    /**
     * Packs the consent result under the "resultcode" and "data" keys that onStartCommand reads
     * back.
     */
    public static Intent createStartIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, RecordVideoService.class);
        intent.putExtra("resultcode", resultCode);
        intent.putExtra("data", data);
        return intent;
    }



    /**
     * Initialize a new media recorder.
     */
    private void startRecording(int resultCode, Intent data) {
        Log.d("sdashdkshd","startRecording");

        MediaProjectionManager projectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);


        // Each start makes a fresh recorder in the shared field; stopRecording is what stops and
        // releases it.
        mediaRecorder = new MediaRecorder();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Real metrics include the system bars, so a 1080x2400 screen at 420 dpi gives a 1080x2400
        // recording and a virtual display at 420 dpi.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        final int mScreenDensity = metrics.densityDpi;
        final int DISPLAY_WIDTH = metrics.widthPixels;
        final int DISPLAY_HEIGHT = metrics.heightPixels;
        Log.d("sdashdkshd","startRecording1111");

        // MediaRecorder needs this order: video source, then output format, then encoder, then the
        // size and rate settings, all before prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // 8,000,000 bits/s is about 1,000,000 bytes/s, so the 100,000,000-byte cap is reached
        // after about 100 s. That is well past the 15 s merge.
        mediaRecorder.setVideoEncodingBitRate(8000000);
        mediaRecorder.setVideoFrameRate(15);
        mediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        mediaRecorder.setMaxFileSize(100_000_000);
        Log.d("sdashdkshd","startRecording1100");
        // The raw clip goes to vid.mp4 in the folder of the id currently stored in preferences;
        // the merge later writes video.mp4 beside it.
        String bcdId = PrefStore.readPref("selected_bcd_id",getApplicationContext());
        String outputDir = String.valueOf(FileStorage.getInstance().getBirthdayDir(bcdId));
        Log.d("sdashdkshd","startRecording11001");
        Log.d("sdashdkshd","startRecording222");
        String fileName = outputDir+"/vid.mp4";
        mediaRecorder.setOutputFile(fileName);


        Log.d("sdashdkshd","startRecording3333");
        try {
            // A failed prepare returns before a projection or a merge is created.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("sdashdkshd","error");
            e.printStackTrace();
            // A recorder that failed to prepare has no surface and cannot start.
            stopRecording();
            return;
        } catch (IOException e) {
            Log.d("sdashdkshd","error");
            e.printStackTrace();
            stopRecording();
            return;
        }
        Log.d("sdashdkshd","startRecording4444");
        // The same consent result is reused on every restart.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);


        // The recorder's input surface exists only after prepare. The virtual display draws the
        // screen into it at the same size and density.
        Surface surface = mediaRecorder.getSurface();
        virtualDisplay = mediaProjection.createVirtualDisplay("MainActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                surface, null /*Callbacks*/, null /*Handler*/);

        // Starts only after the virtual display feeds the surface; the info listener is attached
        // right after.
        mediaRecorder.start();
        mediaRecorder.setOnInfoListener(RecordVideoService.this::onRecorderInfo);

        Log.d("sdashdkshd","startRecording555");

        Log.v("RECORDERSERVICE", "Started recording");
       // The merge runs on the service's background looper. After 15000 ms (15 s) the clip is
       // stopped and merged with music; a merge still pending from an earlier start is dropped,
       // since it would stop this recording early.
       if (pendingMerge != null) {
           serviceHandler.removeCallbacks(pendingMerge);
       }
       // Captures this start's id and file so the merge works on the clip just begun.
       pendingMerge = ()->RecordVideoService.this.mergeAudio(bcdId,fileName);
       serviceHandler.postDelayed(pendingMerge,15000);

    }

    /**
     * Blocking: FFmpeg runs on the calling thread, which is the service's background looper when
     * reached through mergeAudio. The folder for the temporary and final files comes from the id
     * in preferences at call time.
     */
    public void mergeMedia(String videoPath, String audioPath, String outputPath){
        String bcdId = PrefStore.readPref("selected_bcd_id",getApplicationContext());
        // A blank path means no music was chosen, so R.raw.bgm is copied to tmp.mp3 and used
        // instead.
        if(audioPath.trim().equals("")){
            // No music chosen: fall back to the bundled background track
            File outDir = FileStorage.getInstance().getBirthdayDir(bcdId);
            audioPath = outDir + "/tmp.mp3";
            InputStream inPut = getResources().openRawResource(R.raw.bgm);
            try {
                FileOutputStream output = new FileOutputStream(audioPath);
                byte[] bytes = new byte[1024];
                try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    for (int length=0;(length = inPut.read(bytes))>0; ){
                        output.write(bytes,0,length);
                    }
                } finally {
                    inPut.close();
                    output.close();
                }
            } catch (IOException ex){
                ex.printStackTrace();
            }
        }
        // Input 0 is the video and input 1 the audio. The maps take audio from 1 and video from 0,
        // and copy copies both streams without re-encoding. -shortest stops at the shorter stream,
        // so a 15 s clip with a 3-minute track gives about 15 s.
        String[] cmdStr = {"-i",videoPath,"-i",audioPath,"-map","1:a","-map","0:v","-codec","copy","-shortest",outputPath};
        // This local result code hides the field of the same name.
        int resultCode = FFmpeg.execute(cmdStr);
        boolean generatedWithAudio = false;
        // Only success counts as merged; cancel and failure fall through to publishing the raw
        // clip.
        if (resultCode == Config.RETURN_CODE_SUCCESS) {
            Log.d("RECORDERSERVICE","Command execution completed successfully.");
            generatedWithAudio = true;
        } else if (resultCode == Config.RETURN_CODE_CANCEL) {
            Log.d("RECORDERSERVICE","Command execution cancelled by user.");
        } else {
            Log.i("RECORDERSERVICE",String.format("Command execution failed with rc=%d and the output below.", resultCode));
            Config.printLastCommandOutput(Log.INFO);
        }
        File batchDir = FileStorage.getInstance().getBirthdayDir(bcdId);
        String finalPath = "";
        // On success video.mp4 is published and the raw vid.mp4 deleted; otherwise vid.mp4 is kept
        // and published.
        if(generatedWithAudio){
            finalPath = batchDir+"/video.mp4";
           File file = new File(FileStorage.getInstance().getBirthdayDir(bcdId),"vid.mp4");
            file.delete();
        }else{

            finalPath = batchDir+"/vid.mp4";

        }
        // Removed whether or not the fallback copy was made; deleting a missing file just returns
        // false.
        File file =  new File(FileStorage.getInstance().getBirthdayDir(bcdId) ,"tmp.mp3");
        file.delete();
        EventBus.getInstance().post(new VideoRecordedEvent(finalPath));

    }
    /**
     * Stop the video recording and release the media recorder, projection and its surface.
     */
    private void stopRecording() {
        // stop throws IllegalStateException when the recorder never started or was already
        // stopped. It is swallowed so release and the notification cancel still run.
        try{
            Log.d("sdashdkshd","stopRecording==");
                mediaRecorder.stop();

        }catch (IllegalStateException e){}
        // Both are still null when the first recorder failed to prepare.
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        mediaRecorder.release();
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        // Id 23 is the foreground notification posted in onCreate.
        cancelNotification(getApplicationContext(), 23);
    }

    /**
     * Cancels the given id, then every notification this app has posted.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
        nMgr.cancelAll();
    }

    @Override
    public void onCreate() {
        // Content intent for the notification; the explicit immutable flag is required on newer
        // Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, RecordVideoService.class), PendingIntent.FLAG_IMMUTABLE);

        // On API 26+ the channel must exist before a notification that names it is posted.
        createNotificationChannel();
        // The channel id must match the one created in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"WDC_VIDEO_REC_CH");
        builder.setContentTitle(getString(R.string.title_notification_video_record))
                .setContentText(getString(R.string.msg_notification_video_record))
                .setSmallIcon(R.drawable.ic_video_cam)
                .setContentIntent(pendingIntent)
                .build();

        // Goes to the foreground with notification 23 before any recording starts.
        startForeground(23,builder.build());
        // Screen on/off broadcasts reach only receivers registered at runtime, so this cannot be
        // declared in the manifest.
        screenReceiver = new ScreenStateReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(screenReceiver, iFilter);
        // Background-priority thread whose looper backs serviceHandler, so the recording start and
        // the FFmpeg merge stay off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        Log.d("sdashdkshd","created");

    }

    @Override
    public void onDestroy() {
        // Recording is stopped before the receiver is removed and the looper quit, so no later
        // screen broadcast can restart it.
        stopRecording();
        unregisterReceiver(screenReceiver);
        // Ends the background thread, and with it any merge still pending.
        serviceHandler.getLooper().quit();
        stopSelf();



    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras read as 0 and null, and the check below rejects them.
        resultCode = intent.getIntExtra("resultcode", 0);
        projectionData = intent.getParcelableExtra("data");

        if (resultCode == 0 || projectionData == null) {
            throw new IllegalStateException("Result code or data missing.");
        }

        // Starting goes through the handler, so projection setup runs on the background thread.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        serviceHandler.sendMessage(msg);
        Log.d("sdashdkshd","START_REDELIVER_INTENT");
        // If the process is killed, the system restarts the service with this same intent, so the
        // consent extras are read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }
}
