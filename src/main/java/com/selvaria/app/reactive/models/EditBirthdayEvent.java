/*
 * Carries one birthday id string, stored exactly as given, null included, since the constructor
 * does no checks.
 */
package com.selvaria.app.reactive.models;

public class EditBirthdayEvent {

    String birthdayId;

    public EditBirthdayEvent(String birthdayId){
        this.birthdayId = birthdayId;
    }

    public String getBirthdayId() {
        return birthdayId;
    }
}
