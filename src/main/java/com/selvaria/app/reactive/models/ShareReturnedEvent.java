/*
 * Holds an int status code from the constructor, returned by getStatus.
 */
package com.selvaria.app.reactive.models;

public class ShareReturnedEvent {

    int status;

    public ShareReturnedEvent(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
