/*
 * Holds one primitive boolean from the constructor; getStatus boxes it into a Boolean.
 */
package com.selvaria.app.reactive.models;

public class QuotesEnabledEvent {

    boolean status;

    public QuotesEnabledEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
