/*
 * Runs a sync through SyncHelper on a background thread, then calls onSyncFinished on the main
 * thread.
 */
package tasks;

import android.os.AsyncTask;

import com.selvaria.app.App;

import sync.SyncHelper;

public class SyncTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (App.getAppContext() != null) {
            SyncHelper.getInstance(App.getAppContext()).performSync();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Runs even when the app context was null and no sync was performed.
        SyncHelper.getInstance(App.getAppContext()).onSyncFinished();

    }
}
