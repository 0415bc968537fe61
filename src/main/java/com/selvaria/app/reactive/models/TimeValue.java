/*
 * Holds a time kept as an unparsed string, returned by getTime.
 */
package com.selvaria.app.reactive.models;

public class TimeValue {
    String time;

    public TimeValue(String time){
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
