package com.selvaria.app.reactive.models;

/**
 * The page number is stored unchecked, so zero and negative values pass through.
 */
public class PageNumberR {

    int pageNumber;

    public PageNumberR(int pageNumber){
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
