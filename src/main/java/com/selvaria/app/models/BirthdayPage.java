package com.selvaria.app.models;

/**
 * One row of tbl_bday_pages: the birthday id, the setup page ("page1", "page2") and its status
 * (1 = done).
 */
public class BirthdayPage {

    private int id;
    private String page;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
