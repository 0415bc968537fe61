// Part of the Firebase Cloud Storage stand-in (see FirebaseStorage): told the bytes copied so far.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
