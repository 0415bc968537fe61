/*
 * Mutable pair of a long id and an item-type string, built empty and filled through setters; until
 * then id reads 0 and itemType null.
 */
package com.selvaria.app.reactive.models;

public class ItemTypeRecord {
    long id;
    String itemType;

    public long getId(){
        return id;
    }

    public String getItemType(){
        return itemType;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setItemType(String itemType){
        this.itemType = itemType;
    }
}
