package base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selvaria.app.reactive.models.ActivityResultEvent;
import com.selvaria.app.reactive.models.PermissionResultEvent;

import app.backup.PrefStore;
import disposable.CompositeDisposable;
import events.EventBus;
import listeners.ActivityListener;

/**
 * The base of the app's screens: subscriptions disposed with the screen, screen opening, logging,
 * a loading overlay, and activity and permission results relayed on the {@link EventBus} as
 * {@link ActivityResultEvent} and {@link PermissionResultEvent}.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityListener {

    private static final String TAG = "BaseActivity";
    private static final long CLICK_INTERVAL_MS = 1000;

    protected CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog progressDialog;
    private long lastClickTime;

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Starts the screen with the source in the extra ARG_ACTIVITY_SOURCE; unless keepCurrent,
     * this screen finishes.
     */
    @Override
    public void openActivity(Intent intent, boolean keepCurrent, String source) {
        intent.putExtra("ARG_ACTIVITY_SOURCE", source);
        startActivity(intent);
        if (!keepCurrent) {
            finish();
        }
    }

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    @Override
    public void logEvent(String name, String contentId, String category) {
        Log.i(TAG, "event: " + name + " [" + contentId + ", " + category + "]");
    }

    /** False for a click within a second of the last accepted one. */
    public boolean canHandleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public String getUuid() {
        return PrefStore.readPref("unique_id", this);
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void showProgress(String message, boolean cancelable) {
        if (!isAlive()) return;
        hideProgress();
        progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void askPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getInstance().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getInstance().post(new PermissionResultEvent(requestCode, permissions, grantResults));
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        disposables.dispose();
        super.onDestroy();
    }
}
