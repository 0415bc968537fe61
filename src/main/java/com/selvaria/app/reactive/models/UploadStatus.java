/*
 * Holds one primitive boolean from the constructor; getStatus returns it boxed as Boolean.
 */
package com.selvaria.app.reactive.models;

public class UploadStatus {

    boolean status;

    public UploadStatus(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
