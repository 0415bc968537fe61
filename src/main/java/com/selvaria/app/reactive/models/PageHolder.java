/*
 * Wraps a single int page number, set once and read through getPage.
 */
package com.selvaria.app.reactive.models;

public class PageHolder {

    int page;

    public PageHolder(int page){
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
