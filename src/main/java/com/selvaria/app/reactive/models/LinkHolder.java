/*
 * Holds one link string given to the constructor, returned by getLink.
 */
package com.selvaria.app.reactive.models;

public class LinkHolder {

    String link;

    public LinkHolder(String link){
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
