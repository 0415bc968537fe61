/*
 * Mutable record pairing a CatalogItem with an item-type string, a paid flag and a position, all
 * filled by setters after the default constructor.
 */
package com.selvaria.app.reactive.models;

import com.selvaria.app.models.CatalogItem;

public class GalleryItem {


    CatalogItem galleryImage;
    String itemType;
    boolean paidStatus;
    /**
     * Boxed Integer, so it stays null until setPosition runs, and unboxing it before then throws
     * NullPointerException.
     */
    private Integer position;

    public CatalogItem getGalleryImage() {
        return galleryImage;
    }

    public String getItemType() {
        return itemType;
    }

    public boolean getPaidStatus() {
        return paidStatus;
    }

    public Integer getPosition() {
        return position;
    }

    public void setGalleryImage(CatalogItem galleryImage) {
        this.galleryImage = galleryImage;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setPaidStatus(boolean paidStatus) {
        this.paidStatus = paidStatus;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
