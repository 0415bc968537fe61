// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): receives a node's value,
// on the main thread, when listened to and after each write that touches it.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
