/*
 * Decides on a background thread whether an interstitial is due, then loads and shows it on the
 * main thread. doInBackground checks the flags, then DesignService's premium, ad-removed and
 * temporary ad-free states, then the launch count against the frequency. onPostExecute loads the
 * ad with the unit id from resources, and the load callback shows it only if the activity is still
 * open.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.selvaria.app.R;

import app.backup.DesignService;

import java.lang.ref.WeakReference;

/**
 * For a screen that has no interstitial ready: when ads are enabled, not removed or paid away, and
 * the open count falls on the frequency, loads one and shows it as soon as it arrives.
 */
public class PageLoadedEvent extends AsyncTask<Void, Void, Boolean> {

    /**
     * Held weakly so a pending task does not keep a closed screen reachable; each step reads it
     * again and stops if it is gone.
     */
    private final WeakReference<Activity> activityRef;
    private final long adFrequency;
    private final boolean adEnabled;

    public PageLoadedEvent(Activity activity, long adFrequency, boolean adEnabled) {
        this.activityRef = new WeakReference<>(activity);
        this.adFrequency = adFrequency;
        this.adEnabled = adEnabled;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Activity activity = activityRef.get();
        // The adFrequency check also keeps the modulo below from dividing by zero.
        if (activity == null || !adEnabled || adFrequency <= 0) {
            return false;
        }
        Context context = activity.getApplicationContext();
        DesignService designService = DesignService.getInstance();
        if (designService.isPremium(context) || designService.isAdRemoved(context) || designService.isTempAdFree(context)) {
            return false;
        }
        int openCount = designService.getLaunchCount(context);
        // The ad is due on every adFrequency-th launch: with frequency 3, counts 3 and 6 show it
        // and 4 does not; a count of 0 never does.
        return openCount > 0 && openCount % adFrequency == 0;
    }

    @Override
    protected void onPostExecute(Boolean show) {
        Activity activity = activityRef.get();
        if (!show || activity == null || activity.isFinishing()) {
            return;
        }
        InterstitialAd.load(activity, activity.getString(R.string.countdown_interstitial), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Activity current = activityRef.get();
                        // The ad arrives some time after the request, so the activity is checked
                        // again; a finishing one gets no ad.
                        if (current != null && !current.isFinishing()) {
                            interstitialAd.show(current);
                        }
                    }
                });
    }
}
