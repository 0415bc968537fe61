/*
 * Restores in-app purchases on a background thread and reports them on the main thread.
 * doInBackground asks the billing client for owned in-app purchases and records each entitlement
 * both in preferences and in two fields. onPostExecute turns those fields into event-bus posts.
 * Flags and preferences are only ever set to true here, so an entitlement no longer owned is not
 * cleared.
 */
package tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.backup.PrefStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.selvaria.app.reactive.models.BlankModelO1;
import com.selvaria.app.reactive.models.PremiumPurchasedEvent;

import events.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class PurchaseRestoreTask extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<Activity> activityRef;
    private boolean premium = false;
    private boolean adRemoved = false;
    private BillingClient billingClient = null;

    public PurchaseRestoreTask(Activity activity, BillingClient billingClient) {
        activityRef = new WeakReference<>(activity);
        this.billingClient = billingClient;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        if (activityRef.get() != null) {
            if (billingClient != null) {
                // queryPurchases returns its result directly, so both fields are settled when
                // doInBackground returns.
                Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases("inapp");
                if ((purchaseResult.getPurchasesList() != null) && (purchaseResult.getPurchasesList().size() > 0)) {
                    //check for purchase

                    for (Purchase purchase : purchaseResult.getPurchasesList()) {
                        // Purchases in any state other than PURCHASED, such as pending ones, grant
                        // nothing.
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            List<String> products = purchase.getSkus();

                            for (String product : products) {
                                // SKUs match after trimming and ignoring case; the premium SKU
                                // also grants ad removal, while the ad-removal SKU grants only
                                // that.
                                if (product.trim().equalsIgnoreCase("premium_upgrade")) {
                                    PrefStore.writePref("premium_purchase", "true", activityRef.get().getApplicationContext());
                                    PrefStore.writePref("ad_removal_purchase", "true", activityRef.get().getApplicationContext());

                                    premium = true;
                                    adRemoved = true;
                                } else if (product.trim().equalsIgnoreCase("selvaria.adremoval")) {
                                    PrefStore.writePref("ad_removal_purchase", "true", activityRef.get().getApplicationContext());
                                    adRemoved = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // If the activity was collected after doInBackground, the preferences it wrote stay, but
        // no event is posted.
        if (activityRef.get() != null) {
            // A premium purchase sets both fields, so it posts both events, ad removal first.
            if (adRemoved) {
                EventBus.getInstance().post(new BlankModelO1());
            }
            if (premium) {
                EventBus.getInstance().post(new PremiumPurchasedEvent());
            }
        }

    }
}
