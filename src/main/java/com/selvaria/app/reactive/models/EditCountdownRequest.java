/*
 * Holds one boolean given at construction and read back through getStatus.
 */
package com.selvaria.app.reactive.models;

public class EditCountdownRequest {
    boolean status;

    public EditCountdownRequest(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
