/*
 * Holds the boolean status given at construction; getStatus returns it boxed as a Boolean.
 */
package com.selvaria.app.reactive.models;

public class ImageCopyFailedEvent {

    boolean status;

    public ImageCopyFailedEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
