/*
 * Carries one boolean status given at construction and read back through getStatus.
 */
package com.selvaria.app.reactive.models;

public class DeleteCounterEvent {

    boolean status;

    public DeleteCounterEvent(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
