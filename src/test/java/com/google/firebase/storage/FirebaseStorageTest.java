package com.google.firebase.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirebaseStorageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadedFileDownloadsUnchanged() throws Exception {
        byte[] content = "countdown backup".getBytes(StandardCharsets.UTF_8);
        File source = folder.newFile("backup.zip");
        Files.write(source.toPath(), content);
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("shared_countdowns").child("abc");

        Task<Uri> uploaded = ref.putFile(Uri.fromFile(source)).continueWithTask(task -> ref.getDownloadUrl());
        idleUntil(uploaded::isComplete);
        File downloaded = new File(folder.getRoot(), "download.zip");
        boolean[] done = new boolean[1];
        ref.getFile(downloaded).addOnSuccessListener(snapshot -> done[0] = true)
                .addOnFailureListener(e -> done[0] = true);
        idleUntil(() -> done[0]);

        assertTrue(uploaded.isSuccessful());
        assertArrayEquals(content, Files.readAllBytes(new File(uploaded.getResult().getPath()).toPath()));
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
