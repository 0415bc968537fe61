// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a path of the local tree,
// optionally ordered by a child's value.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderByChild;

    Query(FirebaseDatabase database, String path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(database.read(path), orderByChild);
    }
}
