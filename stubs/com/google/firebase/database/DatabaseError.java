// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the type of a cancelled
// listener's error. The local tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
