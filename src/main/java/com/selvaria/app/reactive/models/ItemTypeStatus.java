/*
 * Mutable pair of an item-type string and a boolean status, both set through setters; a new
 * instance reads null and false.
 */
package com.selvaria.app.reactive.models;

public class ItemTypeStatus {

    String itemType;
    boolean status;

    public String getItemType() {
        return itemType;
    }

    public boolean getStatus() {
        return status;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
