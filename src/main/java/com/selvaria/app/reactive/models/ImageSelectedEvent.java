/*
 * Holds one CatalogItem; getGalleryImage returns null until setGalleryImage has stored an item.
 */
package com.selvaria.app.reactive.models;

import com.selvaria.app.models.CatalogItem;

public class ImageSelectedEvent {

    CatalogItem galleryImage;

    public CatalogItem getGalleryImage() {
        return galleryImage;
    }

    public void setGalleryImage(CatalogItem gImage) {
        this.galleryImage = gImage;
    }
}
