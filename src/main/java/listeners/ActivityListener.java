/*
 * Six calls a host activity implements: log an event, open or launch-for-result an intent, ask
 * permissions by request code, and show or hide progress.
 */
package listeners;

import android.content.Intent;

/**
 * What a fragment asks of its host activity.
 */
public interface ActivityListener {

    void logEvent(String name, String contentId, String category);

    void openActivity(Intent intent, boolean keepCurrent, String source);

    void launchForResult(Intent intent, int requestCode);

    void askPermissions(int requestCode, String[] permissions);

    void showProgress(String message, boolean cancelable);

    void hideProgress();
}
