/*
 * Holds one primitive boolean from the constructor; getStatus returns it boxed as Boolean.
 */
package com.selvaria.app.reactive.models;

public class RefreshStatusHolder {

    boolean status;

    public RefreshStatusHolder(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
