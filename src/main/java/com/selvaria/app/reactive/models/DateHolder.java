/*
 * Wraps a date kept as a plain string, not parsed or checked.
 */
package com.selvaria.app.reactive.models;

public class DateHolder {

    String date;

    public DateHolder(String date){
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
