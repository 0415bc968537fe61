// Part of the Firebase Cloud Storage stand-in (see FirebaseStorage): a local copy never pauses, so
// this is never called.
package com.google.firebase.storage;

public interface OnPausedListener<ProgressT> {

    void onPaused(ProgressT snapshot);
}
