/*
 * Wraps one boolean status, fixed at construction and read through getStatus.
 */
package com.selvaria.app.reactive.models;

public class StatusHolderO {

    boolean status;

    public StatusHolderO(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
