/*
 * Holds one boolean status from the constructor; getStatus returns it boxed as a Boolean that is
 * never null.
 */
package com.selvaria.app.reactive.models;

public class BirthdayTodayEvent {

    boolean status;

    public BirthdayTodayEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
