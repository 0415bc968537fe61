/*
 * Mutable holder that the edit screens fill and read. It carries the id and title, which setup
 * pages are done and which page is selected, the notification switch and time, and the background
 * image and music choices. It does no work of its own: each setter stores the value as given and
 * each getter returns it. Ranges, and agreement between related fields, are therefore up to the
 * code that fills it. Until set, strings are null, booleans false and ints 0.
 */
package ui;

/**
 * What the edit screens show for the selected birthday: its setup pages, background and music,
 * and the daily notification time.
 */
public class EditUi {

    private String birthdayId;
    private String title;
    private boolean page1Done;
    private boolean page2Done;
    /**
     * No bound is enforced here; 0 is also what an object that was never set reports.
     */
    private int selectedPage;
    private boolean notificationEnabled;
    /**
     * Hour, minute and amPm are separate fields with no check that together they form a valid
     * time, and nothing here converts between 12- and 24-hour forms.
     */
    private int hour;
    private int minute;
    private String amPm;
    /**
     * These flags only record state; changing one triggers nothing and updates no other field.
     */
    private boolean multipleBirthdays;
    private boolean designEnabled;
    private boolean musicPlay;
    /**
     * The image path and name are stored independently; setting one changes neither the other nor
     * the hasBgImage flag.
     */
    private String bgImagePath;
    private String bgImageName;
    /**
     * Likewise the music path, display name and hasMusic flag are set separately and can disagree.
     */
    private String musicFilePath;
    private String musicDisplayName;
    private boolean panEffectEnabled;
    private boolean hasBgImage;
    private boolean hasMusic;

    public String getBirthdayId() {
        return birthdayId;
    }

    public void setBirthdayId(String birthdayId) {
        this.birthdayId = birthdayId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPage1Done() {
        return page1Done;
    }

    public void setPage1Done(boolean page1Done) {
        this.page1Done = page1Done;
    }

    public boolean isPage2Done() {
        return page2Done;
    }

    public void setPage2Done(boolean page2Done) {
        this.page2Done = page2Done;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public boolean isMultipleBirthdays() {
        return multipleBirthdays;
    }

    public void setMultipleBirthdays(boolean multipleBirthdays) {
        this.multipleBirthdays = multipleBirthdays;
    }

    public boolean isDesignEnabled() {
        return designEnabled;
    }

    public void setDesignEnabled(boolean designEnabled) {
        this.designEnabled = designEnabled;
    }

    public boolean isMusicPlay() {
        return musicPlay;
    }

    public void setMusicPlay(boolean musicPlay) {
        this.musicPlay = musicPlay;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public void setBgImageName(String bgImageName) {
        this.bgImageName = bgImageName;
    }

    public String getMusicFilePath() {
        return musicFilePath;
    }

    public void setMusicFilePath(String musicFilePath) {
        this.musicFilePath = musicFilePath;
    }

    public String getMusicDisplayName() {
        return musicDisplayName;
    }

    public void setMusicDisplayName(String musicDisplayName) {
        this.musicDisplayName = musicDisplayName;
    }

    public boolean isPanEffectEnabled() {
        return panEffectEnabled;
    }

    public void setPanEffectEnabled(boolean panEffectEnabled) {
        this.panEffectEnabled = panEffectEnabled;
    }

    public void setHasBgImage(boolean hasBgImage) {
        this.hasBgImage = hasBgImage;
    }

    public void setHasMusic(boolean hasMusic) {
        this.hasMusic = hasMusic;
    }
}
