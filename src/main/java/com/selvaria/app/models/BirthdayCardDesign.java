/*
 * Holds one card design as a mutable set of text, color, font, size and flag values, with no
 * behavior beyond reading and writing them. An instance is either built empty and filled through
 * the setters, or built by the five-argument constructor, which fills only an id, name, thumbnail,
 * position and paid flag. Each getter returns its field as stored and each setter overwrites it
 * without checks, so calls need no particular order. Fields that are never assigned keep their
 * declared defaults, and these differ: some strings start empty, some start null, and numbers
 * start at zero.
 */
package com.selvaria.app.models;

/**
 * None of the fields are final and no access is synchronized, so a reference shared between
 * threads needs outside coordination before one thread writes while another reads.
 */
public class BirthdayCardDesign {
	
    /**
     * This is one of the few string fields with a non-empty default, so an object from the
     * no-argument constructor already carries this filter value. Setting it to null or empty
     * replaces the value; nothing here restores the default.
     */
    private String coverFilter = "#66000000";
    /**
     * The embedded line breaks make the default text span three lines, and the second and third
     * lines begin with a space.
     */
    private String congratsTxt = "Congratulations\n On Your\n Birthday";
	/**
	 * Most color and alpha strings default to empty rather than null, so code testing for an unset
	 * value must check for the empty string on these fields.
	 */
	private String secondsTxtColor = "";
    /**
     * Unlike the empty-string fields around it, coverImage and coverMode have no initializer, so
     * they start null.
     */
    private String coverImage;
    private String coverMode;
    /**
     * This is a Boolean wrapper, not a primitive. It starts true, but setCoverAnim(null) stores
     * null, and unboxing that in a condition throws NullPointerException.
     */
    private Boolean coverAnim = true;
    private String textOrientation;
    private Boolean designEnabled = true;
    private String preDateContent = "";
	private  String textColorAlpha = "";
	private  String textBgColorAlpha = "";
	private  String digitTextColor= "";
	private  String digitColorAlpha = "";
	private  String digitTextBgColor = "";
	private  String digitBgColorAlpha = "";
	private  String digitLabelTextColor = "";
	private  String digitLabelColorAlpha = "";
	private  String digitLabelTextBgColor = "";
	private  String digitLabelBgColorAlpha = "";
	private  String nameTextColor = "";
	/**
	 * nameTextColorAlpha and nameTextBgColorAlpha have no initializer, so they start null while
	 * their color partners start empty. Code reading a name color and its alpha therefore sees two
	 * different unset states.
	 */
	private  String nameTextColorAlpha;
	private  String nameTextBgColor = "";
	private  String nameTextBgColorAlpha;
	/**
	 * This is the only alpha kept as a number; it starts at 0, while every other alpha field is a
	 * String.
	 */
	private  long stickerBgColorAlpha = 0;
    /**
     * Both photo flags default to false, and nothing in this class stops both from being set true
     * at once.
     */
    private Boolean supportSinglePhoto = false;
	private  Boolean   supportIndividualPhoto = false;
	/**
	 * Defaults to "&". As a plain string it may be set to several characters, to empty, or to
	 * null.
	 */
	private  String nameJoiner = "&";
	private  String nameFont= "";
	private  String digitFont= "";
	private  String digitLabelFont= "";
	/**
	 * digitBg, dateFont and digitParts have no initializer and start null.
	 */
	private  String digitBg;
    private String postContentFont ="";
    private String postContentTxt = "";
	private  String dateFont;
	private  String digitParts;
	/**
	 * The size fields are primitive longs with no initializer, so an unset size reads back as 0. A
	 * caller cannot tell an explicit zero from a value that was never set.
	 */
	private  long digitTextSize;
	private  long digitLabelTextSize;
    private long dayLblTxtSize;
	private  long nameLines;
	private  long nameTextSize;
	private  long dateTextSize;
	private  long postTextSize;
    private String postContentTextColor = "";
    private String postContentTextBgColor = "";
    private String postContentTextColorAlpha = "";
    private String postContentTextBgColorAlpha = "";
    private String digitOrientation;
    private  String lblCountDown= "";
    /**
     * The explicit 0 matches the long default. It changes only through the five-argument
     * constructor or setId.
     */
    private long id = 0;
    /**
     * The theme color, background color, mode and font start null, while themeName and layoutId
     * below start empty.
     */
    private String themeColor;
    private String themeBgColor;
    private String themeMode;
    private Boolean hasQuotesEnabled = true;
    private String themeFont;
    private String themeName= "";
    private String layoutId= "";
    /**
     * All four date color strings start null, unlike the digit and name colors, which start empty.
     */
    private String dateTextColor;
    private String dateTextColorAlpha;
    private String dateTextBgColor;
    private String dateTextBgColorAlpha;
    /**
     * Position is a plain long starting at 0; nothing here keeps positions unique or ordered
     * across designs.
     */
    private long position;
    private String themeTextColor= "";
    private String themeTextBgColor= "";
    private long dayTextSize;
    /**
     * With these defaults, a design from the no-argument constructor counts as published and not
     * paid until the setters change it.
     */
    private Boolean published = true;
    private Boolean paid = false;
    private String thumbUrl = "";
    private String centerShape;
    private long quotesTextSize;

    /**
     * Starts at 0 and has no range check; any long, including a negative one, is stored.
     */
    private long bgBlur;


    /**
     * Leaves every field at its declared default; callers fill in the rest through the setters.
     */
    public BirthdayCardDesign(){

    }

    /**
     * The id arrives as a Long and is unboxed into the primitive field on the first assignment, so
     * a null id throws NullPointerException before any of the five fields is set. All other fields
     * keep their declared defaults. For example, new BirthdayCardDesign(7L, "Gold", "", 2, true)
     * gives getId() 7, getPosition() 2, getPaid() true and getDigitTextSize() 0.
     */
    public BirthdayCardDesign(Long id, String themeName, String thumbUrl,
                     long position, Boolean paid) {

        this.id=id;
        this.themeName = themeName;
        this.thumbUrl = thumbUrl;
        this.position = position;
        // paid is a Boolean, so a null argument is stored as null and replaces the false default.
        this.paid=paid;

    }

    /**
     * Getters return fields as stored, with no fallback. Depending on the field, a string may come
     * back null or empty, and a long comes back 0 if never set.
     */
    public long getBgBlur() {
        return bgBlur;
    }

    public String getCenterShape() {
        return centerShape;
    }

    public String getCongratsTxt() {
        return congratsTxt;
    }

    /**
     * Returns the wrapper, which is null after setCoverAnim(null); unboxing it directly would then
     * throw.
     */
    public Boolean getCoverAnim() {
        return coverAnim;
    }

    public String getCoverFilter() {
        return coverFilter;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCoverMode() {
        return coverMode;
    }

    public String getDateFont() {
        return dateFont;
    }

    public String getDateTextBgColor() {
        return dateTextBgColor;
    }

    public String getDateTextBgColorAlpha() {
        return dateTextBgColorAlpha;
    }

    public String getDateTextColor() {
        return dateTextColor;
    }

    public String getDateTextColorAlpha() {
        return dateTextColorAlpha;
    }

    public long getDateTextSize() {
        return dateTextSize;
    }

    /**
     * Reads its own field, separate from getDayTextSize below; setting one never changes the
     * other.
     */
    public long getDayLblTxtSize() {
        return dayLblTxtSize;
    }

    public long getDayTextSize() {
        return dayTextSize;
    }

    /**
     * Returns the wrapper, which is true by default but may be null if the setter was given null.
     */
    public Boolean getDesignEnabled() {
        return designEnabled;
    }

    public String getDigitBg() {
        return digitBg;
    }

    public String getDigitBgColorAlpha() {
        return digitBgColorAlpha;
    }

    public String getDigitColorAlpha() {
        return digitColorAlpha;
    }

    public String getDigitFont() {
        return digitFont;
    }

    public String getDigitLabelBgColorAlpha() {
        return digitLabelBgColorAlpha;
    }

    public String getDigitLabelColorAlpha() {
        return digitLabelColorAlpha;
    }

    public String getDigitLabelFont() {
        return digitLabelFont;
    }

    public String getDigitLabelTextBgColor() {
        return digitLabelTextBgColor;
    }

    public String getDigitLabelTextColor() {
        return digitLabelTextColor;
    }

    public long getDigitLabelTextSize() {
        return digitLabelTextSize;
    }

    public String getDigitOrientation() {
        return digitOrientation;
    }

    public String getDigitParts() {
        return digitParts;
    }

    public String getDigitTextBgColor() {
        return digitTextBgColor;
    }

    public String getDigitTextColor() {
        return digitTextColor;
    }

    public long getDigitTextSize() {
        return digitTextSize;
    }

    public Boolean getHasQuotesEnabled() {
        return hasQuotesEnabled;
    }

    /**
     * Returns 0 for an object built with the no-argument constructor until setId is called.
     */
    public long getId() {
        return id;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getLblCountDown() {
        return lblCountDown;
    }

    public String getNameFont() {
        return nameFont;
    }

    public String getNameJoiner() {
        return nameJoiner;
    }

    public long getNameLines() {
        return nameLines;
    }

    public String getNameTextBgColor() {
        return nameTextBgColor;
    }

    /**
     * Returns null until set, unlike getNameTextBgColor, which starts as an empty string.
     */
    public String getNameTextBgColorAlpha() {
        return nameTextBgColorAlpha;
    }

    public String getNameTextColor() {
        return nameTextColor;
    }

    public String getNameTextColorAlpha() {
        return nameTextColorAlpha;
    }

    public long getNameTextSize() {
        return nameTextSize;
    }

    /**
     * Returns the wrapper; it is null if null was passed to the constructor or to setPaid.
     */
    public Boolean getPaid() {
        return paid;
    }

    public long getPosition() {
        return position;
    }

    public String getPostContentFont() {
        return postContentFont;
    }

    public String getPostContentTextBgColor() {
        return postContentTextBgColor;
    }

    public String getPostContentTextBgColorAlpha() {
        return postContentTextBgColorAlpha;
    }

    public String getPostContentTextColor() {
        return postContentTextColor;
    }

    public String getPostContentTextColorAlpha() {
        return postContentTextColorAlpha;
    }

    public String getPostContentTxt() {
        return postContentTxt;
    }

    public long getPostTextSize() {
        return postTextSize;
    }

    public String getPreDateContent() {
        return preDateContent;
    }

    public Boolean getPublished() {
        return published;
    }

    public long getQuotesTextSize() {
        return quotesTextSize;
    }

    public String getSecondsTxtColor() {
        return secondsTxtColor;
    }

    /**
     * Returns a long, unlike the other alpha getters, which return strings.
     */
    public long getStickerBgColorAlpha() {
        return stickerBgColorAlpha;
    }

    public Boolean getSupportIndividualPhoto() {
        return supportIndividualPhoto;
    }

    public Boolean getSupportSinglePhoto() {
        return supportSinglePhoto;
    }

    public String getTextBgColorAlpha() {
        return textBgColorAlpha;
    }

    public String getTextColorAlpha() {
        return textColorAlpha;
    }

    public String getTextOrientation() {
        return textOrientation;
    }

    public String getThemeBgColor() {
        return themeBgColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getThemeFont() {
        return themeFont;
    }

    public String getThemeMode() {
        return themeMode;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemeTextBgColor() {
        return themeTextBgColor;
    }

    public String getThemeTextColor() {
        return themeTextColor;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Each setter stores its argument exactly as given and changes no other field, with no null,
     * range or format check. For example, setBgBlur(-5) makes getBgBlur() return -5.
     */
    public void setBgBlur(long bgBlur) {
        this.bgBlur = bgBlur;
    }

    public void setCenterShape(String centerShape) {
        this.centerShape = centerShape;
    }

    /**
     * Replacing this text drops the default, line breaks included; the new text keeps only the
     * breaks it contains itself.
     */
    public void setCongratsTxt(String congratsTxt) {
        this.congratsTxt = congratsTxt;
    }

    public void setCoverAnim(Boolean coverAnim) {
        this.coverAnim = coverAnim;
    }

    public void setCoverFilter(String coverFilter) {
        this.coverFilter = coverFilter;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCoverMode(String coverMode) {
        this.coverMode = coverMode;
    }

    public void setDateFont(String dateFont) {
        this.dateFont = dateFont;
    }

    public void setDateTextBgColor(String dateTextBgColor) {
        this.dateTextBgColor = dateTextBgColor;
    }

    public void setDateTextBgColorAlpha(String dateTextBgColorAlpha) {
        this.dateTextBgColorAlpha = dateTextBgColorAlpha;
    }

    public void setDateTextColor(String dateTextColor) {
        this.dateTextColor = dateTextColor;
    }

    public void setDateTextColorAlpha(String dateTextColorAlpha) {
        this.dateTextColorAlpha = dateTextColorAlpha;
    }

    public void setDateTextSize(long dateTextSize) {
        this.dateTextSize = dateTextSize;
    }

    public void setDayLblTxtSize(long dayLblTxtSize) {
        this.dayLblTxtSize = dayLblTxtSize;
    }

    public void setDayTextSize(long dayTextSize) {
        this.dayTextSize = dayTextSize;
    }

    /**
     * Passing null stores null instead of falling back to the true default.
     */
    public void setDesignEnabled(Boolean designEnabled) {
        this.designEnabled = designEnabled;
    }

    public void setDigitBg(String digitBg) {
        this.digitBg = digitBg;
    }

    public void setDigitBgColorAlpha(String digitBgColorAlpha) {
        this.digitBgColorAlpha = digitBgColorAlpha;
    }

    public void setDigitColorAlpha(String digitColorAlpha) {
        this.digitColorAlpha = digitColorAlpha;
    }

    public void setDigitFont(String digitFont) {
        this.digitFont = digitFont;
    }

    public void setDigitLabelBgColorAlpha(String digitLabelBgColorAlpha) {
        this.digitLabelBgColorAlpha = digitLabelBgColorAlpha;
    }

    public void setDigitLabelColorAlpha(String digitLabelColorAlpha) {
        this.digitLabelColorAlpha = digitLabelColorAlpha;
    }

    public void setDigitLabelFont(String digitLabelFont) {
        this.digitLabelFont = digitLabelFont;
    }

    public void setDigitLabelTextBgColor(String digitLabelTextBgColor) {
        this.digitLabelTextBgColor = digitLabelTextBgColor;
    }

    public void setDigitLabelTextColor(String digitLabelTextColor) {
        this.digitLabelTextColor = digitLabelTextColor;
    }

    public void setDigitLabelTextSize(long digitLabelTextSize) {
        this.digitLabelTextSize = digitLabelTextSize;
    }

    public void setDigitOrientation(String digitOrientation) {
        this.digitOrientation = digitOrientation;
    }

    public void setDigitParts(String digitParts) {
        this.digitParts = digitParts;
    }

    public void setDigitTextBgColor(String digitTextBgColor) {
        this.digitTextBgColor = digitTextBgColor;
    }

    public void setDigitTextColor(String digitTextColor) {
        this.digitTextColor = digitTextColor;
    }

    public void setDigitTextSize(long digitTextSize) {
        this.digitTextSize = digitTextSize;
    }

    public void setHasQuotesEnabled(Boolean hasQuotesEnabled) {
        this.hasQuotesEnabled = hasQuotesEnabled;
    }

    /**
     * Takes a primitive long, so unlike the Long constructor argument it cannot receive null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setLblCountDown(String lblCountDown) {
        this.lblCountDown = lblCountDown;
    }

    public void setNameFont(String nameFont) {
        this.nameFont = nameFont;
    }

    /**
     * An empty string or null is stored as given, replacing "&".
     */
    public void setNameJoiner(String nameJoiner) {
        this.nameJoiner = nameJoiner;
    }

    public void setNameLines(long nameLines) {
        this.nameLines = nameLines;
    }

    public void setNameTextBgColor(String nameTextBgColor) {
        this.nameTextBgColor = nameTextBgColor;
    }

    public void setNameTextBgColorAlpha(String nameTextBgColorAlpha) {
        this.nameTextBgColorAlpha = nameTextBgColorAlpha;
    }

    public void setNameTextColor(String nameTextColor) {
        this.nameTextColor = nameTextColor;
    }

    public void setNameTextColorAlpha(String nameTextColorAlpha) {
        this.nameTextColorAlpha = nameTextColorAlpha;
    }

    public void setNameTextSize(long nameTextSize) {
        this.nameTextSize = nameTextSize;
    }

    /**
     * A null argument is stored and later returned as null by getPaid.
     */
    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setPostContentFont(String postContentFont) {
        this.postContentFont = postContentFont;
    }

    public void setPostContentTextBgColor(String postContentTextBgColor) {
        this.postContentTextBgColor = postContentTextBgColor;
    }

    public void setPostContentTextBgColorAlpha(String postContentTextBgColorAlpha) {
        this.postContentTextBgColorAlpha = postContentTextBgColorAlpha;
    }

    public void setPostContentTextColor(String postContentTextColor) {
        this.postContentTextColor = postContentTextColor;
    }

    public void setPostContentTextColorAlpha(String postContentTextColorAlpha) {
        this.postContentTextColorAlpha = postContentTextColorAlpha;
    }

    public void setPostContentTxt(String postContentTxt) {
        this.postContentTxt = postContentTxt;
    }

    public void setPostTextSize(long postTextSize) {
        this.postTextSize = postTextSize;
    }

    public void setPreDateContent(String preDateContent) {
        this.preDateContent = preDateContent;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public void setQuotesTextSize(long quotesTextSize) {
        this.quotesTextSize = quotesTextSize;
    }

    public void setSecondsTxtColor(String secondsTxtColor) {
        this.secondsTxtColor = secondsTxtColor;
    }

    /**
     * Stores a number, while the other alpha setters take strings.
     */
    public void setStickerBgColorAlpha(long stickerBgColorAlpha) {
        this.stickerBgColorAlpha = stickerBgColorAlpha;
    }

    public void setSupportIndividualPhoto(Boolean supportIndividualPhoto) {
        this.supportIndividualPhoto = supportIndividualPhoto;
    }

    public void setSupportSinglePhoto(Boolean supportSinglePhoto) {
        this.supportSinglePhoto = supportSinglePhoto;
    }

    public void setTextBgColorAlpha(String textBgColorAlpha) {
        this.textBgColorAlpha = textBgColorAlpha;
    }

    public void setTextColorAlpha(String textColorAlpha) {
        this.textColorAlpha = textColorAlpha;
    }

    public void setTextOrientation(String textOrientation) {
        this.textOrientation = textOrientation;
    }

    public void setThemeBgColor(String themeBgColor) {
        this.themeBgColor = themeBgColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setThemeFont(String themeFont) {
        this.themeFont = themeFont;
    }

    public void setThemeMode(String themeMode) {
        this.themeMode = themeMode;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemeTextBgColor(String themeTextBgColor) {
        this.themeTextBgColor = themeTextBgColor;
    }

    public void setThemeTextColor(String themeTextColor) {
        this.themeTextColor = themeTextColor;
    }

    /**
     * Overwrites the empty default or any value from the constructor; there is no check on the
     * string's format.
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
