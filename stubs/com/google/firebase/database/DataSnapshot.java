// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a copy of one node of the
// local tree; getValue maps it with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final JsonElement value;
    private final String orderByChild;

    DataSnapshot(JsonElement value, String orderByChild) {
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public <T> T getValue(Class<T> valueType) {
        // Maps with Gson, which reads an object's fields, where Firebase's own mapper works
        // through getters, setters and public fields.
        return value == null || value.isJsonNull() ? null : new Gson().fromJson(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            entries.addAll(value.getAsJsonObject().entrySet());
        }
        // Without orderByChild, the children keep the stored JSON order, where Firebase sorts them
        // by key.
        if (orderByChild != null) {
            entries.sort(Comparator.comparing((Map.Entry<String, JsonElement> e) -> childOf(e.getValue()),
                    DataSnapshot::compareValues).thenComparing(Map.Entry::getKey));
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : entries) {
            children.add(new DataSnapshot(entry.getValue(), null));
        }
        return children;
    }

    private JsonElement childOf(JsonElement node) {
        return node.isJsonObject() ? node.getAsJsonObject().get(orderByChild) : null;
    }

    // Firebase's order: missing first, then false, true, numbers, strings, objects.
    private static int rank(JsonElement v) {
        if (v == null || v.isJsonNull()) return 0;
        if (!v.isJsonPrimitive()) return 4;
        JsonPrimitive p = v.getAsJsonPrimitive();
        return p.isBoolean() ? 1 : p.isNumber() ? 2 : 3;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0 || rank(a) == 0 || rank(a) == 4) return byRank;
        JsonPrimitive x = a.getAsJsonPrimitive();
        JsonPrimitive y = b.getAsJsonPrimitive();
        if (x.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        if (x.isNumber()) return Double.compare(x.getAsDouble(), y.getAsDouble());
        return x.getAsString().compareTo(y.getAsString());
    }
}
