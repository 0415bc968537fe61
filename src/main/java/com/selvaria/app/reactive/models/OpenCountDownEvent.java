/*
 * Carries one birthday id string, kept exactly as it was passed to the constructor.
 */
package com.selvaria.app.reactive.models;

public class OpenCountDownEvent {

    String birthdayId;

    public OpenCountDownEvent(String birthdayId){
        this.birthdayId = birthdayId;
    }

    public String getBirthdayId() {
        return birthdayId;
    }
}
