// Stand-in for Firebase Dynamic Links, which no registry here serves. A short link is made locally:
// <domain prefix>/<id>, the id kept with its long link in the app's shared preferences, and
// getDynamicLink reads the link back from the intent's data (a known short link, a long link's
// "link" parameter, or the URI itself).
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.selvaria.app.App;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    static SharedPreferences links() {
        return App.getAppContext().getSharedPreferences("firebase_dynamic_links", Context.MODE_PRIVATE);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String longLink = links().getString(data.toString(), null);
        if (longLink != null) {
            data = Uri.parse(longLink);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
    }
}
