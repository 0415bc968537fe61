/*
 * Mutable settings holder for one theme entry: display strings, a linked BirthdayCardDesign and
 * several Boolean flags, all read and written through getters and setters with no checks.
 */
package app.ui;

import com.selvaria.app.models.BirthdayCardDesign;

public class ThemeConfig {
    private String name;
    private String preview;
    private String thumbnail;
    private String tag;
    private String shareText;
    private Boolean enabled;
    private String category;
    private Boolean premium;
    /**
     * The only field the constructor leaves unset, so getTheme returns null until setTheme is
     * called.
     */
    private BirthdayCardDesign theme;
    private Boolean paid;
    private Boolean published;
    private String url;
    private Boolean loaded;
    /**
     * Defaults to true, unlike every other flag here, which starts false.
     */
    private Boolean visible;

    /**
     * Gives every string an empty value and every flag a value, so a fresh instance returns null
     * from no getter except getTheme.
     */
    public ThemeConfig() {
        published = false;
        paid = false;
        enabled = false;
        premium = false;
        tag = "";
        name = "";
        shareText = "";
        category = "";
        url = "";
        thumbnail = "";
        preview = "";
        visible = true;
        loaded = false;
    }

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getShareText() {
        return shareText;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getCategory() {
        return category;
    }

    public Boolean getPremium() {
        return premium;
    }

    public BirthdayCardDesign getTheme() {
        return theme;
    }

    public Boolean getPaid() {
        return paid;
    }

    public Boolean getPublished() {
        return published;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public Boolean getVisible() {
        return visible;
    }

    /**
     * The flag setters take the Boolean wrapper, so null can be stored; a caller that unboxes the
     * matching getter's result into boolean would then throw NullPointerException.
     */
    public void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * The String setters also accept null, which replaces the empty default.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTheme(BirthdayCardDesign theme) {
        this.theme = theme;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }
}
