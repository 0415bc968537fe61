/*
 * Carries one int page number fixed by the constructor, which accepts any int, zero and negatives
 * included.
 */
package com.selvaria.app.reactive.models;

public class PageNumberRequest {

    int pageNumber;

    public PageNumberRequest(int pageNumber){
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
