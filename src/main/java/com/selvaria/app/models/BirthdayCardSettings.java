/*
 * Holds one flat record of card display settings and returns them as stored. The record includes
 * two long ids, a group of theme-table values (int text sizes plus String colors, fonts and alpha
 * values) and card-level values for the title, heading, countdown, date and quotes, where text
 * sizes are long. It also carries sticker, background, music, frame and layout values. Every field
 * starts at the Java default, null for String and 0 for int and long, and changes only when a
 * setter or same-package code assigns it. No method reads one field to compute another, so there
 * is no call order to follow.
 */
package com.selvaria.app.models;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field at its default
 * until it is set. The class does not override equals or hashCode, so two instances holding
 * identical values are still unequal under equals and act as separate keys in hash collections.
 * Callers have to compare field by field.
 */
public class BirthdayCardSettings {

    /**
     * Fields have package-private access, so any class in com.selvaria.app.models can
     * write them directly without the setters. Nothing here links one field to another, so
     * changing one never updates a related one.
     */
    long birthdayId;
    /**
     * themeId and birthdayId are primitive longs, so an unset id reads as 0. A stored 0 therefore
     * cannot be told apart from one that was never assigned.
     */
    long themeId;
    String themeName;
    /**
     * Theme-table text sizes are int, while the card-level sizes such as titleTextSize are long.
     * Moving a card-level size into this group needs an explicit cast, and that cast silently
     * truncates any value outside int range.
     */
    int themeTblDayTextSize;
    int themeTblDayLblTxtSize;
    String themeTblSecondsTxtColor;
    int themeTblDigitTextSize;
    String themeTblDigitTextColor;
    String themeTblDigitFont;
    String themeTblDigitTextBgColor;
    int themeTblDigitLabelTextSize;
    String themeTblDigitLabelTextColor;
    String themeTblDigitLabelFont;
    String themeTblDigitLabelTextBgColor;
    String themeTblThemeFont;
    String themeTblThemeTextBgColor;
    /**
     * The lowercase t after Tbl is part of the field name and of both accessor names, so callers
     * must use exactly this casing.
     */
    String themeTblthemeTextColor;
    /**
     * Alpha values are Strings, not numbers. Nothing here parses or range-checks them, so any text
     * or null is kept as given, and readers must parse it and handle a failed parse themselves.
     */
    String themeTblTextColorAlpha;
    String themeTblDigitColorAlpha;
    String themeTblDigitBgColorAlpha;
    String themeTblDigitLabelColorAlpha;
    String themeTblDigitLabelBgColorAlpha;
    int themeTblPostTextSize;
    String themeTblPostContentTextBgColor;
    String themeTblPostContentTextColor;
    String themeTblPostContentFont;
    String themeTblPostContentTextBgColorAlpha;
    String themeTblPostContentTextColorAlpha;
    int themeTblNameTextSize;
    String themeTblNameTextColor;
    String themeTblNameFont;
    String themeTblNameTextBgColor;
    String themeTblNameTextBgColorAlpha;
    int themeTblDateTextSize;
    String themeTblDateTextColor;
    String themeTblDateFont;
    String themeTblDateTextBgColor;
    String themeTblDateTextColorAlpha;
    String themeTblDateTextBgColorAlpha;
    /**
     * This size is an int. The card-level quotesTextSize further down is a separate long, and
     * neither field is derived from the other.
     */
    int themeTblQuotesTextSize;
    String layoutId;
    String headingText;
    /**
     * dob, dobTime and dateTime are plain Strings with no parsing or format check. Setting one
     * leaves the other two unchanged, so callers must keep them consistent with each other.
     */
    String dob;
    String dobTime;
    String stickerImage;
    /**
     * stickerSize and stickerAlpha are Strings, while selectedFrameSize is an int. Code that
     * handles both sizes has to convert the sticker value itself.
     */
    String stickerSize;
    String stickerAlpha;
    String dateTime;
    String title;
    String titleBgColorAlpha;
    String titleTextColor;
    /**
     * Card-level text sizes are long. An int passed to their setters widens with no loss, but
     * reading one back into an int needs a cast.
     */
    long titleTextSize;
    String titleFont;
    String titleBgColor;
    String titleColorAlpha;
    String headingBgColorAlpha;
    String headingTextColor;
    long headingTextSize;
    String headingFont;
    String headingBgColor;
    String headingColorAlpha;
    String countdownFont;
    String countdownBgColor;
    String countdownBgColorAlpha;
    String countdownTextColor;
    long countdownTextSize;
    String countdownColorAlpha;
    String dateFont;
    String dateBgColor;
    String dateBgColorAlpha;
    String dateTextColor;
    long dateTextSize;
    String dateColorAlpha;
    String quotesFont;
    String quotesBgColor;
    String quotesBgColorAlpha;
    String quotesTextColor;
    String quotesColorAlpha;
    long quotesTextSize;
    String bgm;
    /**
     * The music flag is a String rather than a boolean. An unset flag reads as null, not false, so
     * a check must handle null before comparing content.
     */
    String bgmFlag;
    String bg;
    String bgAnim;
    /**
     * bgBlur is a String, while themeTblBgBlur below is an int. They are independent fields, so
     * writing one never changes the other.
     */
    String bgBlur;
    int themeTblBgBlur;
    /**
     * The frame and its size are separate fields. Clearing selectedFrame to null leaves
     * selectedFrameSize at its last value, and an unset size reads as 0.
     */
    String selectedFrame;
    int selectedFrameSize;

    /**
     * Every getter returns its field as stored. An unset String comes back as null and an unset
     * number as 0. Strings are immutable, so a caller cannot change the stored value through the
     * returned reference.
     */
    public long getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * The quotes background getters sit among the theme-table getters, but they read the
     * card-level quotes fields, not a theme-table value.
     */
    public String getQuotesBgColor() {
        return quotesBgColor;
    }

    public String getQuotesBgColorAlpha() {
        return quotesBgColorAlpha;
    }

    public int getThemeTblDayTextSize() {
        return themeTblDayTextSize;
    }

    public int getThemeTblDayLblTxtSize() {
        return themeTblDayLblTxtSize;
    }

    public String getThemeTblSecondsTxtColor() {
        return themeTblSecondsTxtColor;
    }

    public int getThemeTblDigitTextSize() {
        return themeTblDigitTextSize;
    }

    public String getThemeTblDigitTextColor() {
        return themeTblDigitTextColor;
    }

    public String getThemeTblDigitFont() {
        return themeTblDigitFont;
    }

    public String getThemeTblDigitTextBgColor() {
        return themeTblDigitTextBgColor;
    }

    public int getThemeTblDigitLabelTextSize() {
        return themeTblDigitLabelTextSize;
    }

    public String getThemeTblDigitLabelTextColor() {
        return themeTblDigitLabelTextColor;
    }

    public String getThemeTblDigitLabelFont() {
        return themeTblDigitLabelFont;
    }

    public String getThemeTblDigitLabelTextBgColor() {
        return themeTblDigitLabelTextBgColor;
    }

    public String getThemeTblThemeFont() {
        return themeTblThemeFont;
    }

    public String getThemeTblThemeTextBgColor() {
        return themeTblThemeTextBgColor;
    }

    /**
     * This getter keeps the lowercase t of its field. A JavaBeans-style property name derived from
     * it therefore keeps that casing too.
     */
    public String getThemeTblthemeTextColor() {
        return themeTblthemeTextColor;
    }

    public int getThemeTblPostTextSize() {
        return themeTblPostTextSize;
    }

    public String getThemeTblPostContentTextBgColor() {
        return themeTblPostContentTextBgColor;
    }

    public String getThemeTblPostContentTextColor() {
        return themeTblPostContentTextColor;
    }

    public String getThemeTblPostContentFont() {
        return themeTblPostContentFont;
    }

    public int getThemeTblNameTextSize() {
        return themeTblNameTextSize;
    }

    public String getThemeTblNameTextColor() {
        return themeTblNameTextColor;
    }

    public String getThemeTblNameFont() {
        return themeTblNameFont;
    }

    public String getThemeTblNameTextBgColor() {
        return themeTblNameTextBgColor;
    }

    public int getThemeTblDateTextSize() {
        return themeTblDateTextSize;
    }

    public String getThemeTblDateTextColor() {
        return themeTblDateTextColor;
    }

    public String getThemeTblDateFont() {
        return themeTblDateFont;
    }

    public String getThemeTblDateTextBgColor() {
        return themeTblDateTextBgColor;
    }

    /**
     * Returns an int, unlike getQuotesTextSize, which returns a long. The two are read separately,
     * and neither falls back to the other when it is 0.
     */
    public int getThemeTblQuotesTextSize() {
        return themeTblQuotesTextSize;
    }

    public String getThemeTblTextColorAlpha() {
        return themeTblTextColorAlpha;
    }

    /**
     * Returns 0 when no id was set. Nothing links this value to themeId.
     */
    public long getBirthdayId() {
        return birthdayId;
    }

    /**
     * headingText is returned unchanged, so null and an empty string stay distinct for the caller
     * to handle.
     */
    public String getHeadingText() {
        return headingText;
    }

    public String getDob() {
        return dob;
    }

    public String getDobTime() {
        return dobTime;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public String getStickerSize() {
        return stickerSize;
    }

    public String getStickerAlpha() {
        return stickerAlpha;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleBgColorAlpha() {
        return titleBgColorAlpha;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    /**
     * Returns the long size. Assigning it to an int needs an explicit cast, which drops the high
     * bits of values beyond int range.
     */
    public long getTitleTextSize() {
        return titleTextSize;
    }

    public String getTitleFont() {
        return titleFont;
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public String getTitleColorAlpha() {
        return titleColorAlpha;
    }

    public String getHeadingBgColorAlpha() {
        return headingBgColorAlpha;
    }

    public String getHeadingTextColor() {
        return headingTextColor;
    }

    public long getHeadingTextSize() {
        return headingTextSize;
    }

    public String getHeadingFont() {
        return headingFont;
    }

    public String getHeadingBgColor() {
        return headingBgColor;
    }

    public String getHeadingColorAlpha() {
        return headingColorAlpha;
    }

    public String getCountdownFont() {
        return countdownFont;
    }

    public String getCountdownBgColor() {
        return countdownBgColor;
    }

    public String getCountdownBgColorAlpha() {
        return countdownBgColorAlpha;
    }

    public String getCountdownTextColor() {
        return countdownTextColor;
    }

    /**
     * The countdown size is a long like the other card-level sizes, while the theme-table digit
     * sizes are int.
     */
    public long getCountdownTextSize() {
        return countdownTextSize;
    }

    public String getCountdownColorAlpha() {
        return countdownColorAlpha;
    }

    public String getDateFont() {
        return dateFont;
    }

    public String getDateBgColor() {
        return dateBgColor;
    }

    public String getDateBgColorAlpha() {
        return dateBgColorAlpha;
    }

    public String getDateTextColor() {
        return dateTextColor;
    }

    public long getDateTextSize() {
        return dateTextSize;
    }

    public String getDateColorAlpha() {
        return dateColorAlpha;
    }

    public String getQuotesFont() {
        return quotesFont;
    }

    public String getQuotesTextColor() {
        return quotesTextColor;
    }

    public String getQuotesColorAlpha() {
        return quotesColorAlpha;
    }

    public long getQuotesTextSize() {
        return quotesTextSize;
    }

    public String getBgm() {
        return bgm;
    }

    /**
     * The flag is a String, so a content check must use equals and handle null.
     */
    public String getBgmFlag() {
        return bgmFlag;
    }

    public String getBg() {
        return bg;
    }

    public String getBgAnim() {
        return bgAnim;
    }

    /**
     * Returns the String blur value. The int theme-table blur comes from getThemeTblBgBlur and is
     * kept separately.
     */
    public String getBgBlur() {
        return bgBlur;
    }

    public int getThemeTblBgBlur() {
        return themeTblBgBlur;
    }

    public String getThemeTblDateTextColorAlpha() {
        return themeTblDateTextColorAlpha;
    }

    public String getThemeTblDateTextBgColorAlpha() {
        return themeTblDateTextBgColorAlpha;
    }

    public String getThemeTblPostContentTextColorAlpha() {
        return themeTblPostContentTextColorAlpha;
    }

    public String getThemeTblPostContentTextBgColorAlpha() {
        return themeTblPostContentTextBgColorAlpha;
    }

    public String getThemeTblDigitBgColorAlpha() {
        return themeTblDigitBgColorAlpha;
    }

    public String getThemeTblDigitColorAlpha() {
        return themeTblDigitColorAlpha;
    }

    public String getThemeTblDigitLabelColorAlpha() {
        return themeTblDigitLabelColorAlpha;
    }

    public String getThemeTblDigitLabelBgColorAlpha() {
        return themeTblDigitLabelBgColorAlpha;
    }

    public String getThemeTblNameTextBgColorAlpha() {
        return themeTblNameTextBgColorAlpha;
    }

    /**
     * Returns 0 when no size was set, even if a frame value is present.
     */
    public int getSelectedFrameSize() {
        return selectedFrameSize;
    }

    public String getSelectedFrame() {
        return selectedFrame;
    }

    /**
     * The layout id is a String, unlike the long theme and birthday ids. An unset layout id reads
     * as null rather than 0.
     */
    public String getLayoutId() {
        return layoutId;
    }

    /**
     * Every setter stores its argument as given, with no checks. Negative ids or sizes, empty
     * strings and null are all accepted, and the last call wins.
     */
    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemeTblDayTextSize(int themeTblDayTextSize) {
        this.themeTblDayTextSize = themeTblDayTextSize;
    }

    public void setThemeTblDayLblTxtSize(int themeTblDayLblTxtSize) {
        this.themeTblDayLblTxtSize = themeTblDayLblTxtSize;
    }

    /**
     * Only the seconds color is stored here; the digit and label colors have their own setters.
     */
    public void setThemeTblSecondsTxtColor(String themeTblSecondsTxtColor) {
        this.themeTblSecondsTxtColor = themeTblSecondsTxtColor;
    }

    public void setThemeTblDigitTextSize(int themeTblDigitTextSize) {
        this.themeTblDigitTextSize = themeTblDigitTextSize;
    }

    public void setThemeTblDigitTextColor(String themeTblDigitTextColor) {
        this.themeTblDigitTextColor = themeTblDigitTextColor;
    }

    public void setThemeTblDigitFont(String themeTblDigitFont) {
        this.themeTblDigitFont = themeTblDigitFont;
    }

    public void setThemeTblDigitTextBgColor(String themeTblDigitTextBgColor) {
        this.themeTblDigitTextBgColor = themeTblDigitTextBgColor;
    }

    public void setThemeTblDigitLabelTextSize(int themeTblDigitLabelTextSize) {
        this.themeTblDigitLabelTextSize = themeTblDigitLabelTextSize;
    }

    public void setThemeTblDigitLabelTextColor(String themeTblDigitLabelTextColor) {
        this.themeTblDigitLabelTextColor = themeTblDigitLabelTextColor;
    }

    public void setThemeTblDigitLabelFont(String themeTblDigitLabelFont) {
        this.themeTblDigitLabelFont = themeTblDigitLabelFont;
    }

    public void setThemeTblDigitLabelTextBgColor(String themeTblDigitLabelTextBgColor) {
        this.themeTblDigitLabelTextBgColor = themeTblDigitLabelTextBgColor;
    }

    public void setThemeTblThemeFont(String themeTblThemeFont) {
        this.themeTblThemeFont = themeTblThemeFont;
    }

    public void setThemeTblThemeTextBgColor(String themeTblThemeTextBgColor) {
        this.themeTblThemeTextBgColor = themeTblThemeTextBgColor;
    }

    /**
     * Keeps the lowercase t casing of its field, so a caller that capitalizes it will not match
     * this method.
     */
    public void setThemeTblthemeTextColor(String themeTblthemeTextColor) {
        this.themeTblthemeTextColor = themeTblthemeTextColor;
    }

    public void setThemeTblPostTextSize(int themeTblPostTextSize) {
        this.themeTblPostTextSize = themeTblPostTextSize;
    }

    public void setThemeTblPostContentTextBgColor(String themeTblPostContentTextBgColor) {
        this.themeTblPostContentTextBgColor = themeTblPostContentTextBgColor;
    }

    public void setThemeTblPostContentTextColor(String themeTblPostContentTextColor) {
        this.themeTblPostContentTextColor = themeTblPostContentTextColor;
    }

    public void setThemeTblPostContentFont(String themeTblPostContentFont) {
        this.themeTblPostContentFont = themeTblPostContentFont;
    }

    public void setThemeTblNameTextSize(int themeTblNameTextSize) {
        this.themeTblNameTextSize = themeTblNameTextSize;
    }

    public void setThemeTblNameTextColor(String themeTblNameTextColor) {
        this.themeTblNameTextColor = themeTblNameTextColor;
    }

    public void setThemeTblNameFont(String themeTblNameFont) {
        this.themeTblNameFont = themeTblNameFont;
    }

    public void setThemeTblNameTextBgColor(String themeTblNameTextBgColor) {
        this.themeTblNameTextBgColor = themeTblNameTextBgColor;
    }

    public void setThemeTblDateTextSize(int themeTblDateTextSize) {
        this.themeTblDateTextSize = themeTblDateTextSize;
    }

    public void setThemeTblDateTextColor(String themeTblDateTextColor) {
        this.themeTblDateTextColor = themeTblDateTextColor;
    }

    public void setThemeTblDateFont(String themeTblDateFont) {
        this.themeTblDateFont = themeTblDateFont;
    }

    public void setThemeTblDateTextBgColor(String themeTblDateTextBgColor) {
        this.themeTblDateTextBgColor = themeTblDateTextBgColor;
    }

    /**
     * Takes an int. The card-level setQuotesTextSize takes a long and writes a different field.
     */
    public void setThemeTblQuotesTextSize(int themeTblQuotesTextSize) {
        this.themeTblQuotesTextSize = themeTblQuotesTextSize;
    }

    public void setThemeTblTextColorAlpha(String themeTblTextColorAlpha) {
        this.themeTblTextColorAlpha = themeTblTextColorAlpha;
    }

    /**
     * Sets only the birthday id. No other field is cleared or checked, so values from an earlier
     * birthday remain until they are overwritten.
     */
    public void setBirthdayId(long birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    /**
     * Replaces only dob; dobTime and dateTime keep their previous values.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDobTime(String dobTime) {
        this.dobTime = dobTime;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    public void setStickerSize(String stickerSize) {
        this.stickerSize = stickerSize;
    }

    public void setStickerAlpha(String stickerAlpha) {
        this.stickerAlpha = stickerAlpha;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleBgColorAlpha(String titleBgColorAlpha) {
        this.titleBgColorAlpha = titleBgColorAlpha;
    }

    public void setTitleTextColor(String titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /**
     * An int argument widens to long automatically. The value is not compared against any
     * theme-table size.
     */
    public void setTitleTextSize(long titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTitleFont(String titleFont) {
        this.titleFont = titleFont;
    }

    public void setTitleBgColor(String titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public void setTitleColorAlpha(String titleColorAlpha) {
        this.titleColorAlpha = titleColorAlpha;
    }

    public void setHeadingBgColorAlpha(String headingBgColorAlpha) {
        this.headingBgColorAlpha = headingBgColorAlpha;
    }

    public void setHeadingTextColor(String headingTextColor) {
        this.headingTextColor = headingTextColor;
    }

    public void setHeadingTextSize(long headingTextSize) {
        this.headingTextSize = headingTextSize;
    }

    public void setHeadingFont(String headingFont) {
        this.headingFont = headingFont;
    }

    public void setHeadingBgColor(String headingBgColor) {
        this.headingBgColor = headingBgColor;
    }

    public void setHeadingColorAlpha(String headingColorAlpha) {
        this.headingColorAlpha = headingColorAlpha;
    }

    public void setCountdownFont(String countdownFont) {
        this.countdownFont = countdownFont;
    }

    public void setCountdownBgColor(String countdownBgColor) {
        this.countdownBgColor = countdownBgColor;
    }

    public void setCountdownBgColorAlpha(String countdownBgColorAlpha) {
        this.countdownBgColorAlpha = countdownBgColorAlpha;
    }

    public void setCountdownTextColor(String countdownTextColor) {
        this.countdownTextColor = countdownTextColor;
    }

    /**
     * The countdown size is stored independently of themeTblDigitTextSize, so changing one leaves
     * the other as it was.
     */
    public void setCountdownTextSize(long countdownTextSize) {
        this.countdownTextSize = countdownTextSize;
    }

    public void setCountdownColorAlpha(String countdownColorAlpha) {
        this.countdownColorAlpha = countdownColorAlpha;
    }

    public void setDateFont(String dateFont) {
        this.dateFont = dateFont;
    }

    public void setDateBgColor(String dateBgColor) {
        this.dateBgColor = dateBgColor;
    }

    public void setDateBgColorAlpha(String dateBgColorAlpha) {
        this.dateBgColorAlpha = dateBgColorAlpha;
    }

    public void setDateTextColor(String dateTextColor) {
        this.dateTextColor = dateTextColor;
    }

    public void setDateTextSize(long dateTextSize) {
        this.dateTextSize = dateTextSize;
    }

    public void setDateColorAlpha(String dateColorAlpha) {
        this.dateColorAlpha = dateColorAlpha;
    }

    public void setQuotesFont(String quotesFont) {
        this.quotesFont = quotesFont;
    }

    public void setQuotesBgColor(String quotesBgColor) {
        this.quotesBgColor = quotesBgColor;
    }

    public void setQuotesBgColorAlpha(String quotesBgColorAlpha) {
        this.quotesBgColorAlpha = quotesBgColorAlpha;
    }

    public void setQuotesTextColor(String quotesTextColor) {
        this.quotesTextColor = quotesTextColor;
    }

    /**
     * Alpha Strings are stored as given; the text color itself is set separately through
     * setQuotesTextColor.
     */
    public void setQuotesColorAlpha(String quotesColorAlpha) {
        this.quotesColorAlpha = quotesColorAlpha;
    }

    public void setQuotesTextSize(long quotesTextSize) {
        this.quotesTextSize = quotesTextSize;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    /**
     * Any String is stored, including null, which makes later reads return null rather than a
     * default.
     */
    public void setBgmFlag(String bgmFlag) {
        this.bgmFlag = bgmFlag;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setBgAnim(String bgAnim) {
        this.bgAnim = bgAnim;
    }

    public void setBgBlur(String bgBlur) {
        this.bgBlur = bgBlur;
    }

    /**
     * Writes only the int blur. The String bgBlur is not updated to match.
     */
    public void setThemeTblBgBlur(int themeTblBgBlur) {
        this.themeTblBgBlur = themeTblBgBlur;
    }

    public void setThemeTblDateTextColorAlpha(String themeTblDateTextColorAlpha) {
        this.themeTblDateTextColorAlpha = themeTblDateTextColorAlpha;
    }

    public void setThemeTblDateTextBgColorAlpha(String themeTblDateTextBgColorAlpha) {
        this.themeTblDateTextBgColorAlpha = themeTblDateTextBgColorAlpha;
    }

    public void setThemeTblPostContentTextColorAlpha(String themeTblPostContentTextColorAlpha) {
        this.themeTblPostContentTextColorAlpha = themeTblPostContentTextColorAlpha;
    }

    public void setThemeTblPostContentTextBgColorAlpha(String themeTblPostContentTextBgColorAlpha) {
        this.themeTblPostContentTextBgColorAlpha = themeTblPostContentTextBgColorAlpha;
    }

    public void setThemeTblDigitBgColorAlpha(String themeTblDigitBgColorAlpha) {
        this.themeTblDigitBgColorAlpha = themeTblDigitBgColorAlpha;
    }

    public void setThemeTblDigitColorAlpha(String themeTblDigitColorAlpha) {
        this.themeTblDigitColorAlpha = themeTblDigitColorAlpha;
    }

    public void setThemeTblDigitLabelColorAlpha(String themeTblDigitLabelColorAlpha) {
        this.themeTblDigitLabelColorAlpha = themeTblDigitLabelColorAlpha;
    }

    public void setThemeTblDigitLabelBgColorAlpha(String themeTblDigitLabelBgColorAlpha) {
        this.themeTblDigitLabelBgColorAlpha = themeTblDigitLabelBgColorAlpha;
    }

    public void setThemeTblNameTextBgColorAlpha(String themeTblNameTextBgColorAlpha) {
        this.themeTblNameTextBgColorAlpha = themeTblNameTextBgColorAlpha;
    }

    /**
     * Does not touch selectedFrame, so a size can be set with no frame or kept after the frame
     * changes.
     */
    public void setSelectedFrameSize(int selectedFrameSize) {
        this.selectedFrameSize = selectedFrameSize;
    }

    public void setSelectedFrame(String selectedFrame) {
        this.selectedFrame = selectedFrame;
    }

    /**
     * Stores the layout id String as given, and no id field is checked against it.
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

}
