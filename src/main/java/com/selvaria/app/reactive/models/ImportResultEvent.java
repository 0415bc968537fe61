/*
 * Carries one boolean status from the constructor and reads it back boxed as a Boolean.
 */
package com.selvaria.app.reactive.models;

public class ImportResultEvent {
    boolean status;

    public ImportResultEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
