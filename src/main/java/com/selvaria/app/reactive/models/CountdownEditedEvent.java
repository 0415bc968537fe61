/*
 * Holds one boolean passed to the constructor and returned by getStatus.
 */
package com.selvaria.app.reactive.models;

public class CountdownEditedEvent {

    boolean status;

    public CountdownEditedEvent(boolean status){
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
