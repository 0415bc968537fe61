/*
 * Holds one birthday's display and reminder preferences as sixteen text fields behind plain getter
 * and setter pairs. The no-argument constructor, the only one, fills every field with an empty
 * string, so a fresh object reads back "" rather than null until a setter runs. Setters store
 * exactly what they are given, with no parsing, trimming or null check, so whatever reads these
 * values has to interpret flags, hours and minutes itself.
 */
package com.selvaria.app.models;

public class BirthdaySettings {
    /**
     * Every value is a String, including the flag, hour, minute and blur entries; a notification
     * hour of 7, for instance, is kept as the text "7" and is only converted or compared by code
     * outside this class.
     */
    private String birthdayId,
            userId,
            bgImagePath,
            firstPersonImagePath,
            secondPersonImagePath,
            commonDpImagePath,
            bgImageBlurEffect,
            bgImagePanEffectFlag,
            musicPlayFlag,
            musicFilePath,
            notificationFlag,
            notificationHour,
            notificationMinute,
            timeZone,
            randomString,
            musicDisplayName;
    /**
     * Starting from empty strings lets a caller call isEmpty() or equals() on any getter result of
     * a new object without a null check; that holds only until a setter is passed null.
     */
    public BirthdaySettings(){
        this.birthdayId = "";
        this.userId = "";
        this.bgImagePath = "";
        this.firstPersonImagePath = "";
        this.secondPersonImagePath = "";
        this.commonDpImagePath = "";
        this.bgImageBlurEffect = "";
        this.bgImagePanEffectFlag = "";
        this.musicPlayFlag = "";
        this.musicFilePath = "";
        this.notificationFlag = "";
        this.notificationHour = "";
        this.notificationMinute = "";
        this.timeZone = "";
        this.randomString = "";
        this.musicDisplayName = "";
    }

    public String getBgImageBlurEffect() {
        return bgImageBlurEffect;
    }

    public String getBgImagePanEffectFlag() {
        return bgImagePanEffectFlag;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public String getBirthdayId() {
        return birthdayId;
    }

    public String getCommonDpImagePath() {
        return commonDpImagePath;
    }

    public String getFirstPersonImagePath() {
        return firstPersonImagePath;
    }

    public String getMusicDisplayName() {
        return musicDisplayName;
    }

    public String getMusicFilePath() {
        return musicFilePath;
    }

    public String getMusicPlayFlag() {
        return musicPlayFlag;
    }

    public String getNotificationFlag() {
        return notificationFlag;
    }

    public String getNotificationHour() {
        return notificationHour;
    }

    public String getNotificationMinute() {
        return notificationMinute;
    }

    public String getRandomString() {
        return randomString;
    }

    public String getSecondPersonImagePath() {
        return secondPersonImagePath;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * None of the setters validate input, so an empty, null or out-of-range value, such as a
     * minute of "75", is stored as it is.
     */
    public void setBgImageBlurEffect(String bgImageBlurEffect) {
        this.bgImageBlurEffect = bgImageBlurEffect;
    }

    public void setBgImagePanEffectFlag(String bgImagePanEffectFlag) {
        this.bgImagePanEffectFlag = bgImagePanEffectFlag;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public void setBirthdayId(String birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setCommonDpImagePath(String commonDpImagePath) {
        this.commonDpImagePath = commonDpImagePath;
    }

    public void setFirstPersonImagePath(String firstPersonImagePath) {
        this.firstPersonImagePath = firstPersonImagePath;
    }

    public void setMusicDisplayName(String musicDisplayName) {
        this.musicDisplayName = musicDisplayName;
    }

    public void setMusicFilePath(String musicFilePath) {
        this.musicFilePath = musicFilePath;
    }

    public void setMusicPlayFlag(String musicPlayFlag) {
        this.musicPlayFlag = musicPlayFlag;
    }

    public void setNotificationFlag(String notificationFlag) {
        this.notificationFlag = notificationFlag;
    }

    /**
     * Hour and minute are set by separate calls, so between the two calls the object can hold a
     * new hour alongside the old minute.
     */
    public void setNotificationHour(String notificationHour) {
        this.notificationHour = notificationHour;
    }

    public void setNotificationMinute(String notificationMinute) {
        this.notificationMinute = notificationMinute;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public void setSecondPersonImagePath(String secondPersonImagePath) {
        this.secondPersonImagePath = secondPersonImagePath;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
