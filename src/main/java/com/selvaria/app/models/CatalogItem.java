/*
 * Once constructed, a catalog entry can only be read, since the class has getters but no setters
 * for its id, name, image URLs, position, paid marker and type.
 */
package com.selvaria.app.models;

public class CatalogItem{
    private long id;
    private String name, thumbUrl, imgUrl;
    private long position;
    private Boolean paid;
    private String type;

    //defaultValues
    public CatalogItem(){
        this.id=0;
        this.name="";
        this.position=0;
        this.thumbUrl = "";
        this.imgUrl = "";
        this.paid = false;
        this.type = "";
    }

    /**
     * The id parameter is a boxed Long unboxed into the long field, so passing null throws a
     * NullPointerException; paid stays a Boolean and may hold null, unlike the default
     * constructor's false.
     */
    public CatalogItem(Long id, String name, String thumbUrl, String imgUrl, long position, Boolean paid, String type) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.imgUrl = imgUrl;
        this.position = position;
        this.paid = paid;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public Boolean getPaid() {
        return paid;
    }

    public long getPosition() {
        return position;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getType() {
        return type;
    }
}
