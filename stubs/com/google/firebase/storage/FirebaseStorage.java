// Stand-in for Firebase Cloud Storage, which no registry here serves. The bucket is a local folder
// (system property firebase.storage.dir, default <files dir>/firebase-storage); an object missing
// there is first copied from firebase-seed/storage/ on the class path.
package com.google.firebase.storage;

import android.content.Context;

import com.selvaria.app.App;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Context context;
    final File bucket;

    private FirebaseStorage(Context context) {
        this.context = context;
        String dir = System.getProperty("firebase.storage.dir");
        bucket = dir != null ? new File(dir) : new File(context.getFilesDir(), "firebase-storage");
    }

    public static synchronized FirebaseStorage getInstance() {
        Context context = App.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseStorage(context);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
