/*
 * Passes each alarm broadcast, with its intent unchanged, to NotificationJobIntentService as
 * queued work under the application context, then logs that it arrived.
 */
package com.selvaria.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvaria.app.App;
import com.selvaria.app.services.NotificationJobIntentService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationJobIntentService.enqueueWork(App.getAppContext(),intent);
        Log.d("Alarm","Received");
    }
}
