/*
 * Holds style settings for one user's birthday counter: background image name, size and alpha,
 * text color and its alpha, three separate text sizes, a font name, bottom text and a blur value.
 * All thirteen fields are Strings exposed through getter and setter pairs, and the single
 * no-argument constructor sets each one to an empty string, so reads never yield null unless a
 * setter stores it.
 */
package com.selvaria.app.models;

public class CounterStyle {
    /**
     * Sizes, alpha values and blur are text rather than numbers, so a value such as "0.5" has to
     * be parsed before use and a malformed one is accepted here without complaint. userId and
     * birthdayId are Strings, the same type as in BirthdaySettings and unlike the int birthdayId
     * of UiElement.
     */
    private String userId,
            birthdayId,
            bgImageResourceName,
            bgImageSize,
            bgImageAlphaValue,
            counterTextColor,
            counterTextColorAlpha,
            counterTextSize,
            counterNameTextSize,
            counterLabelTextSize,
            counterFontName,
            bottomText,
            counterBlur
            ;

    /**
     * An empty bottomText or font name is the starting state, so code reading a new style sees ""
     * and has to decide for itself what an unset value means.
     */
    public CounterStyle(){
        this.userId = "";
        this.birthdayId = "";
        this.bgImageResourceName = "";
        this.bgImageSize = "";
        this.bgImageAlphaValue = "";
        this.counterTextColor = "";
        this.counterTextColorAlpha = "";
        this.counterTextSize = "";
        this.counterNameTextSize = "";
        this.counterLabelTextSize = "";
        this.counterFontName = "";
        this.bottomText = "";
        this.counterBlur = "";

    }

    public String getBgImageAlphaValue() {
        return bgImageAlphaValue;
    }

    public String getBgImageResourceName() {
        return bgImageResourceName;
    }

    public String getBgImageSize() {
        return bgImageSize;
    }

    public String getBirthdayId() {
        return birthdayId;
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getCounterBlur() {
        return counterBlur;
    }

    public String getCounterFontName() {
        return counterFontName;
    }

    public String getCounterLabelTextSize() {
        return counterLabelTextSize;
    }

    public String getCounterNameTextSize() {
        return counterNameTextSize;
    }

    public String getCounterTextColor() {
        return counterTextColor;
    }

    public String getCounterTextColorAlpha() {
        return counterTextColorAlpha;
    }

    public String getCounterTextSize() {
        return counterTextSize;
    }

    public String getUserId() {
        return userId;
    }

    public void setBgImageAlphaValue(String bgImageAlphaValue) {
        this.bgImageAlphaValue = bgImageAlphaValue;
    }

    public void setBgImageResourceName(String bgImageResourceName) {
        this.bgImageResourceName = bgImageResourceName;
    }

    public void setBgImageSize(String bgImageSize) {
        this.bgImageSize = bgImageSize;
    }

    public void setBirthdayId(String birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setCounterBlur(String counterBlur) {
        this.counterBlur = counterBlur;
    }

    public void setCounterFontName(String counterFontName) {
        this.counterFontName = counterFontName;
    }

    public void setCounterLabelTextSize(String counterLabelTextSize) {
        this.counterLabelTextSize = counterLabelTextSize;
    }

    public void setCounterNameTextSize(String counterNameTextSize) {
        this.counterNameTextSize = counterNameTextSize;
    }

    public void setCounterTextColor(String counterTextColor) {
        this.counterTextColor = counterTextColor;
    }

    public void setCounterTextColorAlpha(String counterTextColorAlpha) {
        this.counterTextColorAlpha = counterTextColorAlpha;
    }

    public void setCounterTextSize(String counterTextSize) {
        this.counterTextSize = counterTextSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
