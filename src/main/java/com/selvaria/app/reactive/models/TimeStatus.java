/*
 * Immutable hours, minutes and boolean status, all final and set once by the constructor.
 */
package com.selvaria.app.reactive.models;

public class TimeStatus {

    private final int hrs;
    private final int mins;

    private final boolean status;

    /**
     * Hours and minutes are stored as given, with no range check.
     */
    public TimeStatus(int hrs, int mins, boolean status){

        this.hrs = hrs;
        this.mins = mins;
        this.status = status;

    }

    public int getHrs(){
        return hrs;
    }

    public int getMins(){
        return mins;
    }

    public boolean getStatus(){
        return status;
    }
}
