/*
 * Holds one CatalogItem, which stays null until setGalleryImage stores one, since the default
 * constructor sets nothing.
 */
package com.selvaria.app.reactive.models;

import com.selvaria.app.models.CatalogItem;

public class FullScreenImageEvent {

    CatalogItem galleryImage;

    public CatalogItem getGalleryImage() {
        return galleryImage;
    }

    public void setGalleryImage(CatalogItem gImage) {
        this.galleryImage = gImage;
    }
}
