package com.selvaria.app.models;

/**
 * One row of tbl_bday_main as listed on the home screen: dob is "M/d/yyyy", date is
 * "yyyy-MM-dd HH:mm:ss". Lists sort by timeStamp, the millis of the next occurrence.
 */
public class Birthday implements Comparable<Birthday> {

    private long id;
    private String title;
    private String dob;
    private String date;
    private String thumbUrl;
    private long timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int compareTo(Birthday other) {
        return Long.compare(timeStamp, other.timeStamp);
    }
}
