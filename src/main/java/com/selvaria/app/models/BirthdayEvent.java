/*
 * Immutable holder of one stored birthday's title and its date, time and combined date-time
 * strings, each set once in the constructor.
 */
package com.selvaria.app.models;

/**
 * The title, date ("M/d/yyyy"), time ("h:mm am") and full date-time ("yyyy-MM-dd HH:mm:ss") of
 * one stored birthday.
 */
public class BirthdayEvent {

    private final String birthdayTitle;
    private final String dateOfBirthday;
    private final String timeOfBirthday;
    private final String dateTime;

    /**
     * No format is checked: each string is kept exactly as passed, null included, and any parsing
     * is left to the reader.
     */
    public BirthdayEvent(String birthdayTitle, String dateOfBirthday, String timeOfBirthday, String dateTime) {
        this.birthdayTitle = birthdayTitle;
        this.dateOfBirthday = dateOfBirthday;
        this.timeOfBirthday = timeOfBirthday;
        this.dateTime = dateTime;
    }

    public String getBirthdayTitle() {
        return birthdayTitle;
    }

    public String getDateOfBirthday() {
        return dateOfBirthday;
    }

    public String getTimeOfBirthday() {
        return timeOfBirthday;
    }

    public String getDateTime() {
        return dateTime;
    }
}
