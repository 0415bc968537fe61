/*
 * Holds an int page number from the constructor, returned by getPageNumber.
 */
package com.selvaria.app.reactive.models;

public class PageNumber {

    int pageNumber;

    public PageNumber(int pageNumber){
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
