/*
 * Immutable carrier of one message string, stored as given and read back through getMessage.
 */
package com.selvaria.app.reactive.models;

public class StorageMigrationMessageEvent {

    private final String message;

    public StorageMigrationMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
