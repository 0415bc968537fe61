// Stand-in for Firebase Realtime Database, which no registry here serves. The tree lives in a local
// JSON file (system property firebase.database.file, default <files dir>/firebase-database.json),
// first seeded from firebase-seed/database.json on the class path; ".info/connected" reads true.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvaria.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Context context;
    private final File file;
    private final JsonObject root;
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase(Context context) {
        this.context = context;
        String path = System.getProperty("firebase.database.file");
        file = path != null ? new File(path) : new File(context.getFilesDir(), "firebase-database.json");
        try (InputStream in = file.exists() ? new FileInputStream(file)
                : FirebaseDatabase.class.getResourceAsStream("/firebase-seed/database.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!file.exists()) {
                save();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database file " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        Context context = App.getAppContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseDatabase(context);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    synchronized JsonElement read(String path) {
        // This path always reads true here, where Firebase reports whether the client is connected
        // at that moment.
        if (String.join("/", segments(path)).equals(".info/connected")) {
            return new JsonPrimitive(true);
        }
        JsonElement node = root;
        for (String segment : segments(path)) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(segment);
        }
        return node == null ? null : node.deepCopy();
    }

    synchronized void write(String path, JsonElement value) throws IOException {
        String[] parts = segments(path);
        JsonObject parent = root;
        for (int i = 0; i < parts.length - 1; i++) {
            JsonElement child = parent.get(parts[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                parent.add(parts[i], child);
            }
            parent = child.getAsJsonObject();
        }
        // A null value removes the key, as in Firebase, but parents left empty stay behind as
        // empty objects here, where Firebase drops nodes that have no children.
        if (value == null || value.isJsonNull()) {
            parent.remove(parts[parts.length - 1]);
        } else {
            parent.add(parts[parts.length - 1], value);
        }
        save();
        String written = String.join("/", parts);
        for (Object[] entry : new ArrayList<>(listeners)) {
            String listened = String.join("/", segments(((Query) entry[0]).path));
            // Redelivers to every listener on an ancestor or descendant of the written path, even
            // when the value did not change, where Firebase fires only on an actual change.
            if (listened.startsWith(written) || written.startsWith(listened)) {
                deliver((Query) entry[0], (ValueEventListener) entry[1]);
            }
        }
    }

    private void save() throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(root.toString());
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
        deliver(query, listener);
    }

    synchronized void remove(ValueEventListener listener) {
        listeners.removeIf(entry -> entry[1] == listener);
    }

    void deliver(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot();
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }
}
