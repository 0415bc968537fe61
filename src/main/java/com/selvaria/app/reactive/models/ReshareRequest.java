/*
 * Holds one boolean given to the constructor and returned by getStatus.
 */
package com.selvaria.app.reactive.models;

public class ReshareRequest {

    boolean status;

    public ReshareRequest(boolean status){
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
