/*
 * Carries one boolean status from the constructor and returns it as a primitive boolean.
 */
package com.selvaria.app.reactive.models;

public class ConnectionStatusEvent {

    boolean status;

    public ConnectionStatusEvent(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
