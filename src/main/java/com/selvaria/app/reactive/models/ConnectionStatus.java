/*
 * Wraps a final boolean status, fixed at construction and never changed afterwards.
 */
package com.selvaria.app.reactive.models;

public class ConnectionStatus {

    private final boolean status;

    public ConnectionStatus(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
