/*
 * Describes one element of a dynamic screen layout: position, layering, rotation, padding, text,
 * stroke and shadow styling, colors, font, image path and text content, held in fields with getter
 * and setter pairs. Static string constants name the slots an element can fill and the kinds of
 * element, each prefixed "DynamicUi."; nothing in this class ties the metaName or uiType fields to
 * those constants. There is no explicit constructor, so a new instance starts with every int at 0
 * and every String at null, unlike the empty-string defaults of the other model classes.
 */
package com.selvaria.app.models;

public class UiElement {
    //Dynamic UI metatags
    public static String META_TITLE_TAG = "DynamicUi.title_text";
    /**
     * Each tag is a distinct string, so an equality check on metaName can tell slots apart; the
     * values ending in "_text" and those ending in "_image" form two groups.
     */
    public static String META_DATE_TAG = "DynamicUi.date_text";
    public static String META_BOTTOM_TAG = "DynamicUi.bottom_text";
    public static String META_QUOTES_TAG = "DynamicUi.quotes_text";
    public static String META_DIGIT_TAG = "DynamicUi.countdown_digit_text";
    public static String META_CONGRATS_TAG = "DynamicUi.congrats_text";
    public static String META_BACKGROUND_TAG = "DynamicUi.bg_image";
    public static String META_DP_TAG = "DynamicUi.dp_image";
    public static String META_STICKER_TAG = "DynamicUi.sticker_image";

    //UiType
    public static String META_UI_TYPE_TEXT = "DynamicUi.ui_type_text";
    /**
     * The type names share the prefix "DynamicUi.ui_type_", which keeps them from colliding with
     * the tag names above.
     */
    public static String META_UI_TYPE_STICKER = "DynamicUi.ui_type_sticker";
    public static String META_UI_TYPE_PHOTO = "DynamicUi.ui_type_photo";
    public static String META_UI_TYPE_FRAME = "DynamicUi.ui_type_frame";


    /**
     * Numeric layout attributes are plain ints with no unit or range enforced here; for example, a
     * rotation of 450 or -90 is stored and returned unchanged. birthdayId is an int, whereas
     * BirthdaySettings and CounterStyle store it as a String, so matching across them needs a
     * conversion.
     */
    private int birthdayId,
            orderNum,
            textSize,
            strokeSize,
            shadowSize,
            padding,
            rotation,
            xPos,
            yPos,
            zIndex,
            zPos;
    /**
     * Colors and opacities are kept as text, separately for background and foreground; because
     * fields default to null, a getter such as getFont() returns null for any attribute never set.
     */
    private String animation,
            bgColor,
            bgOpacity,
            fgColor,
            fgOpacity,
            font,
            metaName,
            textAlign,
            textStyle,
            uiType,
            strokeColor,
            shadowColor,
            scaleType,
            imagePath,
            textValue;

    public String getAnimation() {
        return animation;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgOpacity() {
        return bgOpacity;
    }

    public int getBirthdayId() {
        return birthdayId;
    }

    public String getFgColor() {
        return fgColor;
    }

    public String getFgOpacity() {
        return fgOpacity;
    }

    public String getFont() {
        return font;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMetaName() {
        return metaName;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public int getPadding() {
        return padding;
    }

    public int getRotation() {
        return rotation;
    }

    public String getScaleType() {
        return scaleType;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getTextValue() {
        return textValue;
    }

    public String getUiType() {
        return uiType;
    }

    public int getxPos() {
        return xPos;
    }

    public int getyPos() {
        return yPos;
    }

    public int getzIndex() {
        return zIndex;
    }

    /**
     * zIndex and zPos are distinct fields with separate accessors; setting one leaves the other at
     * its previous value, which is 0 if it was never set.
     */
    public int getzPos() {
        return zPos;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgOpacity(String bgOpacity) {
        this.bgOpacity = bgOpacity;
    }

    public void setBirthdayId(int birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setFgColor(String fgColor) {
        this.fgColor = fgColor;
    }

    public void setFgOpacity(String fgOpacity) {
        this.fgOpacity = fgOpacity;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setxPos(int xPos) {
        this.xPos = xPos;
    }

    public void setyPos(int yPos) {
        this.yPos = yPos;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setzPos(int zPos) {
        this.zPos = zPos;
    }
}
