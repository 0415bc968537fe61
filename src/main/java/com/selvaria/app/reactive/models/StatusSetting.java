/*
 * Mutable boolean holder whose status reads false until setStatus is called.
 */
package com.selvaria.app.reactive.models;

public class StatusSetting {

    boolean status;

    public boolean getStatus(){
        return status;
    }

    public void setStatus(boolean status){
        this.status = status;
    }
}
