// Part of the Firebase Cloud Storage stand-in (see FirebaseStorage): an object path in the local
// bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.run(() -> {
            File target = new File(storage.bucket, path);
            target.getParentFile().mkdirs();
            try (InputStream in = storage.context.getContentResolver().openInputStream(uri)) {
                long size = Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new UploadTask.TaskSnapshot(size, size);
            }
        });
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        task.run(() -> {
            Files.copy(stored().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long size = destinationFile.length();
            return new FileDownloadTask.TaskSnapshot(size, size);
        });
        return task;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try {
            File file = stored();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("The object is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            // Gives a file: URI of the local copy, where Firebase gives an HTTPS download URL.
            return Tasks.forResult(Uri.fromFile(stored()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private File stored() throws IOException {
        File file = new File(storage.bucket, path);
        if (!file.isFile()) {
            try (InputStream seed = StorageReference.class.getResourceAsStream("/firebase-seed/storage/" + path)) {
                if (seed == null) {
                    throw new FileNotFoundException("Object does not exist at location: " + path);
                }
                file.getParentFile().mkdirs();
                Files.copy(seed, file.toPath());
            }
        }
        return file;
    }
}
