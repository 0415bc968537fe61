/*
 * Immutable carrier that BaseActivity.onActivityResult posts on the event bus, holding the request
 * code, result code and returned intent, so listeners can match their own request code.
 */
package com.selvaria.app.reactive.models;

import android.content.Intent;

/**
 * An activity result, as the host activity received it.
 */
public class ActivityResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
