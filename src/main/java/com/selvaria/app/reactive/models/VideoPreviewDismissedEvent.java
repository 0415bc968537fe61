package com.selvaria.app.reactive.models;

/**
 * The constructor unboxes its Boolean argument, so passing null throws NullPointerException;
 * getStatus returns that status.
 */
public class VideoPreviewDismissedEvent {

    boolean status;

    public VideoPreviewDismissedEvent(Boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
