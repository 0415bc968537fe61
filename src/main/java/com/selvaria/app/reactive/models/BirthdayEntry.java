/*
 * Pairs a title string with an int id, both set by the constructor and read back through their
 * getters.
 */
package com.selvaria.app.reactive.models;

public class BirthdayEntry {

    String birthdayTitle;
    int id;

    public BirthdayEntry(String birthdayTitle, int id){
        this.birthdayTitle = birthdayTitle;
        this.id = id;
    }

    public String getBirthdayTitle() {
        return birthdayTitle;
    }

    public int getId() {
        return id;
    }
}
