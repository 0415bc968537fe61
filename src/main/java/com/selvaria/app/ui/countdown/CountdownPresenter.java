/*
 * Loads one birthday's countdown screen state from several local stores, publishes it on the event
 * bus, and later writes the edited birthday, media files, settings, style and UI elements back as
 * one chained save. loadDesign reads on the io scheduler and hands its page to publishPage on the
 * main thread. loadDesign also creates the stores that the save methods reuse, and publishPage
 * keeps the page whose layout id saveDynamicUi reads, so both must run before saveAll. In saveAll
 * each step receives the previous Boolean, and a false result makes every later step skip its
 * work. Most style values come from static fields of ThemeStyler, which this class reads but never
 * assigns.
 */
package com.selvaria.app.ui.countdown;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import async.Step;
import async.Task;

import io.reactivex.schedulers.Schedulers;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayEvent;
import com.selvaria.app.models.BirthdaySettings;
import com.selvaria.app.models.CounterStyle;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.CountdownUiHolder;
import com.selvaria.app.reactive.models.MusicSavedEvent;
import com.selvaria.app.reactive.models.NavigationState;
import com.selvaria.app.reactive.models.ImageCopyFailedEvent;

import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.database.ThemeDao;

import events.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.ThemeConfig;

import app.style.ThemeStyler;

import app.backup.BirthdayUtils;
import app.backup.DesignService;
import app.backup.FileStorage;
import app.backup.PrefStore;
import app.backup.RandomId;

// Loads and saves the countdown design of the selected birthday.
public class CountdownPresenter {

    /**
     * Used to create the stores, open picked content URIs and look up resource names.
     */
    private final Context context;
    /**
     * Id of the birthday being edited, read from the selected_bcd_id preference by loadDesign. It
     * names the per-birthday folder for copied files and keys each store write, and
     * buildMetaFields parses it as an int.
     */
    private String birthdayId;
    /**
     * Set only by publishPage, so it stays null until a load has been published; saveDynamicUi
     * reads its theme's layout id.
     */
    private ThemeConfig countdownPage;
    private ArrayList<UiElement> metaFields;
    /**
     * The image paths start as the stored values and are replaced by the copy's path when
     * copyPhotoToCache succeeds. sendEntryValues blanks any path that starts with
     * android.resource: before saving.
     */
    private String bgImagePath;
    private String firstPersonImagePath;
    private String secondPersonImagePath;
    private String commonDpImagePath;
    /**
     * On by default. loadDesign turns it off for a stored "0", and a successful music pick turns
     * it back on.
     */
    private Boolean musicPlay = true;
    /**
     * On by default. Only a stored flag of "0" after trimming turns it off; a null flag keeps it
     * on.
     */
    private Boolean bgImagePanEnabled = true;
    /**
     * Gates the background copy: while false, copyPhotoToCache returns true without touching any
     * file.
     */
    private Boolean bgImageChanged = false;
    /**
     * Final music file, set when saveBgm runs with moveFile true.
     */
    private String musicFilePath;
    /**
     * Preview copy made right after a pick; getBgmPath prefers it over musicFilePath.
     */
    private String tempMusicPath;
    /**
     * Display name of the picked file, saved next to the music path; cleared when the preview copy
     * fails.
     */
    private String pickedMusicPath;
    private SettingsDao designDao;
    private BirthdaySettings design;
    private BirthdayEvent birthday;
    private String birthdayTitle;
    private String bottomText = "Time left";
    private BirthdayRepository birthdayRepo;
    private CounterRepository dataStore;
    private CounterStyle details;
    private PageDao settingsStore;
    private DynamicUiDao elementStore;
    /**
     * Read with the keys "year", "month" and "day"; it must be set before saveBirthday.
     */
    private Map<String, Integer> dateParts;
    /**
     * Read with the keys "hour" (0 to 23, as the 12-hour conversion assumes), "minute" and "amPm"
     * (0 means am).
     */
    private Map<String, Integer> timeParts;
    private boolean firstPersonImageChanged;
    /**
     * Content URI of the picked music. bgmChanged stays false until a pick, so saveBgm does no
     * copying before then.
     */
    private Uri bgmUri;
    private boolean bgmChanged;


    /**
     * Only the context is stored here. loadDesign, through loadDesignAsync, must run before any
     * save, because it creates the stores that the save methods use.
     */
    CountdownPresenter(Context context) {
        this.context = context;
    }

    /**
     * Reads the settings, birthday, counter style, UI elements and theme for the selected id and
     * folds them into a new ThemeConfig. It also stores the same data and the stores it created in
     * fields, for the save path and the getters.
     */
    private ThemeConfig loadDesign() {

        ThemeConfig countdownPage = new ThemeConfig();
        // The id comes from preferences on each load, so changing selected_bcd_id between loads
        // switches which birthday is read.
        String bcdId = PrefStore.readPref("selected_bcd_id", context);
        BirthdayRepository birthdayDataStore = new BirthdayRepository(context);
        CounterRepository counterDataStore = new CounterRepository(context);
        this.designDao = new SettingsDao(context);
        this.settingsStore = new PageDao(context);
        this.elementStore = new DynamicUiDao(context);

        BirthdaySettings settingsData = designDao.getSettings(bcdId);
        BirthdayEvent event = birthdayDataStore.getBirthday(bcdId);
        CounterStyle counterData = counterDataStore.getCounterStyle(bcdId);
        ArrayList<UiElement> ui = elementStore.getItemsByBirthdayId(bcdId);
        String bgImgPath = settingsData.getBgImagePath();
        String fpImgPath = settingsData.getFirstPersonImagePath();
        String spImgPath = settingsData.getSecondPersonImagePath();
        String dpImgPath = settingsData.getCommonDpImagePath();
        // Only the exact string "1" enables blur; the value is compared without trimming, so any
        // other value disables it.
        boolean bgImgEnableBlur = settingsData.getBgImageBlurEffect().equals("1");

        countdownPage.setEnabled(bgImgEnableBlur);
        countdownPage.setPreview(bcdId);
        // The save path and the getters depend on these fields, and the stores are created nowhere
        // else.
        this.birthdayId = bcdId;
        this.design = settingsData;
        this.birthday = event;
        this.dataStore = counterDataStore;
        this.details = counterData;
        this.birthdayRepo = birthdayDataStore;
        this.bgImagePath = bgImgPath;
        this.firstPersonImagePath = fpImgPath;
        this.secondPersonImagePath = spImgPath;
        this.commonDpImagePath = dpImgPath;
        this.musicFilePath = settingsData.getMusicFilePath();
        this.metaFields = ui;


        if (design.getBgImagePanEffectFlag() != null &&
                design.getBgImagePanEffectFlag().trim().equals("0")) {
            bgImagePanEnabled = false;
        }
        // Music is turned off only by a stored "0" after trimming; any other value keeps the
        // default.
        if (design.getMusicPlayFlag().trim().equals("0")) {
            musicPlay = false;
        }
        countdownPage.setName(design.getMusicDisplayName());

        this.birthdayTitle = birthday.getBirthdayTitle();
        // A null text keeps the default "Time left". The marker "-null-", in any case, gives an
        // empty text. A blank text also keeps the default. Anything else is kept untrimmed, so "
        // Hi " stays " Hi ".
        if (details.getBottomText() != null) {

            String textSet = details.getBottomText().trim();
            if (textSet.equalsIgnoreCase("-null-")) {
                this.bottomText = "";
            } else if (!textSet.equals("")) {
                this.bottomText = details.getBottomText();
            }
        }
        // The per-element overrides below call setters on this theme.
        countdownPage.setTheme(new ThemeDao(context).getTheme(bcdId));

        UiElement itemTitle = DesignService.getInstance().getElement(metaFields, UiElement.META_TITLE_TAG);
        UiElement itemDate = DesignService.getInstance().getElement(metaFields, UiElement.META_DATE_TAG);
        UiElement itemDigit = DesignService.getInstance().getElement(metaFields, UiElement.META_DIGIT_TAG);
        UiElement itemBottom = DesignService.getInstance().getElement(metaFields, UiElement.META_BOTTOM_TAG);
        UiElement itemQuotes = DesignService.getInstance().getElement(metaFields, UiElement.META_QUOTES_TAG);

        // Stored element styles override the theme only when a title element was found. The date,
        // digit, bottom and quotes elements are then used as they are, which relies on them being
        // stored together with the title, as saveDynamicUi does.
        if (itemTitle != null) {

            // The digit element's colour, opacity, size and font also drive the seconds text, the
            // digit labels and the day text.
            countdownPage.getTheme().setDigitTextColor(itemDigit.getFgColor());
            countdownPage.getTheme().setSecondsTxtColor(itemDigit.getFgColor());
            countdownPage.getTheme().setDigitColorAlpha(itemDigit.getFgOpacity());
            countdownPage.getTheme().setDigitTextSize(itemDigit.getTextSize());
            countdownPage.getTheme().setDigitFont(itemDigit.getFont());
            countdownPage.getTheme().setDigitLabelFont(itemDigit.getFont());
            countdownPage.getTheme().setDigitLabelColorAlpha(itemDigit.getFgOpacity());
            countdownPage.getTheme().setDigitLabelTextColor(itemDigit.getFgColor());

            countdownPage.getTheme().setDayTextSize(itemDigit.getTextSize());

            countdownPage.getTheme().setNameTextSize(itemTitle.getTextSize());
            countdownPage.getTheme().setNameFont(itemTitle.getFont());
            countdownPage.getTheme().setNameTextColor(itemTitle.getFgColor());
            countdownPage.getTheme().setNameTextColorAlpha(itemTitle.getFgOpacity());

            countdownPage.getTheme().setDateTextSize(itemDate.getTextSize());
            countdownPage.getTheme().setDateTextColor(itemDate.getFgColor());
            countdownPage.getTheme().setDateTextColorAlpha(itemDate.getFgOpacity());
            countdownPage.getTheme().setDateFont(itemDate.getFont());

            countdownPage.getTheme().setPostContentTextColor(itemBottom.getFgColor());
            countdownPage.getTheme().setPostTextSize(itemBottom.getTextSize());
            countdownPage.getTheme().setPostContentTextColorAlpha(itemBottom.getFgOpacity());
            countdownPage.getTheme().setPostContentFont(itemBottom.getFont());

            // Only the size is taken for quotes; their colour and font stay as the theme set them.
            countdownPage.getTheme().setQuotesTextSize(itemQuotes.getTextSize());
        }

        // sendEntryValues writes the page2 flag as "1" and it is read back here as the published
        // state.
        Boolean isDone = settingsStore.isPageDone(bcdId, "page2");
        countdownPage.setPublished(isDone);


        return countdownPage;
    }

    /**
     * A null page is ignored, which keeps the previous page and posts nothing. Otherwise the page
     * is kept for saveDynamicUi and posted as a CountdownUiHolder.
     */
    private void publishPage(ThemeConfig page) {
        if (page != null) {
            this.countdownPage = page;
            EventBus.getInstance().post(new CountdownUiHolder(page));
        }
    }


    /**
     * The step methods share one pattern. A false input logs where the chain failed and returns
     * false at once without any work, so false passes through every later step. A true input
     * defers the real work into a Task.
     */
    private Task<Boolean> saveCoverPhotoStep(Boolean saved) {

        if (!saved) {
            Log.d("res_save_design", "==failed==at==cover photo save");
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> saveBgImage()
        );
    }

    /**
     * Delegates to saveDynamicUiStep, returned as a Step for saveAll's chain.
     */
    private Step saveDynamicStep(Boolean saved) {
        return saveDynamicUiStep(saved);
    }

    /**
     * Uploads the style values under the given name; it is skipped with false after an earlier
     * failure.
     */
    private Task<Boolean> saveDesignStep(String designUrl, Boolean saved) {
        if (!saved) {
            Log.d("res_save_design", "==failed==at==design save" );
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> saveDesignUpload(designUrl)
        );
    }

    private Step saveDesignStepOn(String designUrl, Boolean saved) {
        return saveDesignStep(designUrl, saved);
    }

    /**
     * Always passes isFinalSave as true, so the chain writes the final bgm file rather than the
     * preview copy.
     */
    private Step saveMusicStepOn(Boolean saved) {
        return saveMusicStep(saved, true);
    }

    private Task<Boolean> saveDynamicUiStep(Boolean saved) {
        if (!saved) {
            Log.d("res_save_dynamic_ui", "==failed==at==dynamic ui save" );
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> saveDynamicUi()
        );
    }

    /**
     * First step of saveAll. It has no input, so it always runs.
     */
    private Task<Boolean> saveBirthdayStep() {
        return Task.fromSupplier(
                () -> saveBirthday()
        );
    }

    /**
     * isFinalSave is passed to saveBgm as moveFile: true from saveAll and false for the preview
     * copy in onBgmPicked.
     */
    private Task<Boolean> saveMusicStep(Boolean saved, Boolean isFinalSave) {
        if (!saved) {
            Log.d("res_save_design", "==failed==at==music save" );
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> saveBgm(isFinalSave)
        );
    }


    /**
     * Runs on the main thread after the whole chain. Any non-null result, false included, sets
     * counter_created to yes and posts a NavigationState carrying the result and the alarm flag,
     * so the receiver must check the result itself.
     */
    private void postCounterCreated(boolean isAlarmUpdate, Boolean saved) {
        if (saved != null) {
            PrefStore.writePref("counter_created", "yes", context);
            EventBus.getInstance().post(new NavigationState(saved, isAlarmUpdate));
        }
    }


    /**
     * Success turns music on and posts MusicSavedEvent. Failure forgets the pick: with bgmChanged
     * false, the final saveBgm in saveAll returns true without copying, and sendEntryValues passes
     * a null picked name.
     */
    private void applyMusicSaveResult(Boolean saved) {
        if (saved) {
            this.musicPlay = true;
            EventBus.getInstance().post(new MusicSavedEvent());
        }else{
            this.bgmUri = null;
            this.pickedMusicPath = null;
            this.bgmChanged = false;
        }
    }

    /**
     * Builds each element's stored style from the current ThemeStyler values. parseInt throws
     * NumberFormatException if birthdayId is not numeric.
     */
    private ArrayList<UiElement> buildMetaFields(String layoutId) {

        ArrayList<UiElement> items = new ArrayList<>();
        int id = Integer.parseInt(birthdayId);
        UiElement title = new UiElement();
        title.setBirthdayId(id);
        title.setMetaName(UiElement.META_TITLE_TAG);
        title.setTextSize(ThemeStyler.nameTextSize);
        title.setFgColor(ThemeStyler.nameTextColor);
        title.setFgOpacity(ThemeStyler.textAlpha);
        title.setBgColor(ThemeStyler.nameTextBgColor);
        title.setBgOpacity(ThemeStyler.nameTextBgAlpha);
        title.setFont(ThemeStyler.nameFont);
        title.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(title);

        UiElement date = new UiElement();
        date.setBirthdayId(id);
        date.setMetaName(UiElement.META_DATE_TAG);
        date.setTextSize(ThemeStyler.dateTextSize);
        date.setFgColor(ThemeStyler.dateTextColor);
        date.setFgOpacity(ThemeStyler.dateTextAlpha);
        date.setBgColor(ThemeStyler.dateTextBgColor);
        date.setBgOpacity(ThemeStyler.dateTextBgAlpha);
        date.setFont(ThemeStyler.dateFont);
        date.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(date);

        UiElement number = new UiElement();
        number.setBirthdayId(id);
        number.setMetaName(UiElement.META_DIGIT_TAG);
        number.setTextSize(ThemeStyler.digitTextSize);
        number.setFgColor(ThemeStyler.digitTextColor);
        number.setFgOpacity(ThemeStyler.digitAlpha);
        number.setBgColor(ThemeStyler.digitTextBgColor);
        number.setBgOpacity(ThemeStyler.digitBgAlpha);
        number.setFont(ThemeStyler.digitFont);
        number.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(number);

        UiElement desc = new UiElement();
        desc.setBirthdayId(id);
        desc.setMetaName(UiElement.META_BOTTOM_TAG);
        desc.setTextSize(ThemeStyler.msgTextSize);
        desc.setFgColor(ThemeStyler.postContentTextColor);
        desc.setFgOpacity(ThemeStyler.postContentAlpha);
        desc.setBgColor(ThemeStyler.postContentTextBgColor);
        desc.setBgOpacity(ThemeStyler.postContentBgAlpha);
        desc.setFont(ThemeStyler.postContentFont);
        desc.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(desc);

        // Quotes reuse the date's colours, opacities and font; only the size is their own.
        UiElement quotes = new UiElement();
        quotes.setBirthdayId(id);
        quotes.setMetaName(UiElement.META_QUOTES_TAG);
        quotes.setTextSize(ThemeStyler.quotesTextSize);
        quotes.setFgColor(ThemeStyler.dateTextColor);
        quotes.setFgOpacity(ThemeStyler.dateTextAlpha);
        quotes.setBgColor(ThemeStyler.dateTextBgColor);
        quotes.setBgOpacity(ThemeStyler.dateTextBgAlpha);
        quotes.setFont(ThemeStyler.dateFont);
        quotes.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(quotes);

        // Congrats copies the title's full style.
        UiElement congrats = new UiElement();
        congrats.setBirthdayId(id);
        congrats.setMetaName(UiElement.META_CONGRATS_TAG);
        congrats.setTextSize(ThemeStyler.nameTextSize);
        congrats.setFgColor(ThemeStyler.nameTextColor);
        congrats.setFgOpacity(ThemeStyler.textAlpha);
        congrats.setBgColor(ThemeStyler.nameTextBgColor);
        congrats.setBgOpacity(ThemeStyler.nameTextBgAlpha);
        congrats.setFont(ThemeStyler.nameFont);
        congrats.setUiType(UiElement.META_UI_TYPE_TEXT);
        items.add(congrats);

        // A seventh element, the photo frame, is added only for layoutEleven, compared ignoring
        // case, so the list holds six or seven entries.
        if (layoutId.equalsIgnoreCase("layoutEleven")) {
            UiElement photo = new UiElement();
            photo.setBirthdayId(id);
            photo.setMetaName(UiElement.META_DP_TAG);
            photo.setScaleType("FIT_CENTER");
            // The frame size is carried in the text size field.
            photo.setTextSize(ThemeStyler.frameSize);
            // Id 0, the first entry of getFrameIds, stores a null image path. Any other id is
            // stored as its full resource name from Resources.getResourceName.
            if (ThemeStyler.bgFrameResId != 0) {
                String resName = context.getResources().getResourceName(ThemeStyler.bgFrameResId);
                photo.setImagePath(resName);
            } else {
                photo.setImagePath(null);
            }
            photo.setUiType(UiElement.META_UI_TYPE_FRAME);
            items.add(photo);
        }


        return items;
    }

    /**
     * Replaces this birthday's stored elements. The built list always has at least six entries, so
     * the old rows are always deleted before the new ones are inserted, and the method always
     * returns true.
     */
    private boolean saveDynamicUi() {
        // Needs a published page, because the layout id comes from countdownPage.
        ArrayList<UiElement> items = buildMetaFields(countdownPage.getTheme().getLayoutId());
        if (items.size() > 0) {
            elementStore.deleteByBirthdayId(birthdayId);
        }
        for (int i = 0; i < items.size(); i++) {
            UiElement item = items.get(i);
            elementStore.insertItem(item.getBirthdayId(), item.getMetaName(), item.getTextSize(), item.getFgColor(), item.getFgOpacity(), item.getBgColor(), item.getBgOpacity(), item.getFont(), item.getImagePath(), item.getUiType());
        }
        return true;
    }

    /**
     * Copies the first person photo as type 2; it returns true without copying unless
     * setFirstPersonImageChanged(true) was called.
     */
    private Boolean saveFirstPersonImage() {

        return copyPhotoToCache(firstPersonImagePath, firstPersonImageChanged, 2);
    }

    /**
     * Writes the design settings row and marks page2 done; it returns true once it reaches the
     * end.
     */
    private boolean sendEntryValues() {

        // Defaults used when no design is loaded or the stored time is unusable: notification on
        // at 7:00.
        int notify = 1;
        int hour = 7;
        int minute = 0;
        if (design != null) {
            // Only a stored "1" keeps notification on.
            notify = design.getNotificationFlag().equals("1") ? 1 : 0;
            String hourStr = design.getNotificationHour();
            String minuteStr = design.getNotificationMinute();
            // Hour and minute must both be present and neither blank nor the text "null", or both
            // defaults stay. For example, hour "9" with minute "" keeps 7:00.
            if (hourStr != null && minuteStr != null && !hourStr.trim().equals("") && !minuteStr.trim().equals("") && !hourStr.trim().equals("null") && !minuteStr.trim().equals("null")) {
                hour = Integer.parseInt(hourStr);
                minute = Integer.parseInt(minuteStr);
            }
        }
        int designSet = 1;
        // Blur is stored as on when the current radius is above zero, so a radius of 0 saves "0".
        int blurEffect = (ThemeStyler.blurRadius > 0) ? 1 : 0;
        int musicPlayFlg = musicPlay ? 1 : 0;
        int bgPanFlg = bgImagePanEnabled ? 1 : 0;


        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);

        // A Date is an instant, and the formatter uses the device's default zone, so the GMT
        // calendar does not change the printed offset. It is the device's own offset, such as
        // +0530.
        Date utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("Z"); // Z - offset -0400
        String gmtOffsetRaw = sdf.format(utc);

        // set unique device id
        String androidId = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The unique id is made once. A missing or blank preference gets RandomId's next id
        // followed by ANDROID_ID, which is stored and reused on later saves.
        String pref_id = PrefStore.readPref("unique_id", App.getAppContext());
        if (pref_id == null) {
            pref_id = "";
        }

        if (pref_id.trim().length() == 0) {
            pref_id = new RandomId().nextId() + androidId;
            PrefStore.writePref("unique_id", pref_id, App.getAppContext());
        }

        // image path check and update
        if (bgImagePath != null && !bgImagePath.trim().isEmpty() && bgImagePath.toLowerCase().trim().startsWith("android.resource:")) {
            // A path starting with android.resource:, in any case and after trimming, is saved as
            // an empty string. The field itself is changed, so getBgImagePath returns null
            // afterwards.
            bgImagePath = "";
        }

        // The same rule applies to the first person, second person and common photo paths.
        if (firstPersonImagePath != null && !firstPersonImagePath.trim().isEmpty() && firstPersonImagePath.toLowerCase().trim().startsWith("android.resource:")) {
            firstPersonImagePath = "";
        }

        if (secondPersonImagePath != null && !secondPersonImagePath.trim().isEmpty() && secondPersonImagePath.toLowerCase().trim().startsWith("android.resource:")) {
            secondPersonImagePath = "";
        }

        if (commonDpImagePath != null && !commonDpImagePath.trim().isEmpty() && commonDpImagePath.toLowerCase().trim().startsWith("android.resource:")) {
            commonDpImagePath = "";
        }

        String deviceKey = DesignService.getInstance().getDeviceKey(App.getAppContext());
        Log.d("xxx_entry_vals", "===" + birthdayId + "|" + deviceKey + "|" + bgImagePath + "|" + firstPersonImagePath + "|" + secondPersonImagePath + "|" + commonDpImagePath + "|" + blurEffect + "|" + designSet + "|" + musicPlayFlg + "|" + musicFilePath + "|" + pickedMusicPath + "|" + notify + "|" + hourStr + "|" + minuteStr + "|" + gmtOffsetRaw + "|" + pref_id);
        // musicFilePath here is the value the earlier music step in saveAll set, if that step
        // copied a new file.
        designDao.saveSettings(birthdayId, deviceKey, bgImagePath, firstPersonImagePath, secondPersonImagePath, commonDpImagePath, String.valueOf(blurEffect), String.valueOf(bgPanFlg), String.valueOf(musicPlayFlg), musicFilePath, pickedMusicPath, String.valueOf(notify), hourStr, minuteStr, gmtOffsetRaw, pref_id);
        // loadDesign later reads this page2 flag of "1" as the published state.
        settingsStore.savePage(deviceKey, birthdayId, "page2", "1");

        return true;
    }

    /**
     * Saves the global style values from ThemeStyler under designName for this birthday; it always
     * returns true.
     */
    private boolean uploadDesign(String designName) {

        // The bottom text is chosen this way: null uses ThemeStyler.bottomText, blank is written
        // as the marker "-null-", and anything else is written as it is. loadDesign reads "-null-"
        // back as an empty text, so an emptied text survives a reload instead of reverting to
        // "Time left".
        String bottom = ThemeStyler.bottomText;
        if (this.bottomText != null && !this.bottomText.trim().isEmpty()) {
            bottom = this.bottomText;
        }

        if (this.bottomText != null && this.bottomText.trim().isEmpty()) {
            bottom = "-null-";
        }
        String deviceKey = DesignService.getInstance().getDeviceKey(App.getAppContext());
        // getDataStore() returns the repository stored by loadDesign.
        getDataStore().saveSticker(deviceKey, birthdayId, designName, String.valueOf(ThemeStyler.bgImageSize),
                String.valueOf(ThemeStyler.bgImageAlpha), ThemeStyler.themeTextColor,
                ThemeStyler.textAlpha, String.valueOf(ThemeStyler.nameTextSize),
                String.valueOf(ThemeStyler.digitTextSize),
                String.valueOf(ThemeStyler.labelTextSize), ThemeStyler.themeFont,
                bottom, String.valueOf(ThemeStyler.blurRadius));
        return true;
    }

    // type: 1 background, 2 first person, 3 second person, 4 common photo
    private Boolean copyPhotoToCache(String path, boolean changed, int type) {

        // An unchanged photo counts as saved without any copy. A blank path returns false before
        // the event below is posted.
        if (!changed) {
            return true;
        }

        if (path == null || path.trim().equals("")) {
            return false;
        }

        try {
            // destination path and name of the copied image
            String destinationPath = buildImagePath(path, type);
            File src = new File(path);
            File dst = new File(destinationPath);

            // For the background, the preview file bg.jpeg is deleted first. buildImagePath turns
            // any JPEG extension into jpg, so a copy never gets that name.
            if (type == 1) {
                String tempBgFilePath = getBgTempPath();
                File tempBgFile = new File(tempBgFilePath);
                if (tempBgFile.exists()) {
                    tempBgFile.delete();
                }
            }
            // A missing source copies nothing, but the check below still succeeds if an earlier
            // copy left the destination file.
            if (src.exists()) {
                FileChannel inChannel = new FileInputStream(src).getChannel();
                FileChannel outChannel = new FileOutputStream(dst).getChannel();
                // transferFrom copies the whole source size, starting at position 0.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                inChannel.close();
                outChannel.close();
            }
            // On success the matching path field points at the copy, which sendEntryValues then
            // saves. An unknown type still copies the file but updates no field.
            if (dst.exists()) {
                if (type == 1) {
                    this.bgImagePath = destinationPath;
                } else if (type == 2) {
                    this.firstPersonImagePath = destinationPath;
                } else if (type == 3) {
                    this.secondPersonImagePath = destinationPath;
                } else if (type == 4) {
                    this.commonDpImagePath = destinationPath;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure, including an exception, posts ImageCopyFailedEvent(true) before returning false.
        EventBus.getInstance().post(new ImageCopyFailedEvent(true));
        return false;
    }

    /**
     * Copies the picked music into the birthday folder. With moveFile true it first deletes
     * earlier bgm files through FileStorage, writes the final bgm file and sets musicFilePath.
     * With moveFile false it writes bgm_temp and sets tempMusicPath. Without a pick it returns
     * true and does no work.
     */
    Boolean saveBgm(boolean moveFile) {

        if (!bgmChanged) {
            Log.d("res_save_design", "===bgm not changed");
            return true;
        }

        // A pick without a usable URI counts as a failure.
        if (bgmUri == null || bgmUri.toString().trim().equals("")) {
            Log.d("res_save_design", "===bgm path null or empty");
            return false;
        }

        Uri bgmUri = this.bgmUri;
        // This path is used only for the null check; the extension comes from the display name.
        String srcFolderName = bgmUri.getPath();

        String fileName = FileStorage.getInstance().getDisplayName(context, bgmUri);

        if (srcFolderName != null) {
            // The extension is the text after the last dot of the display name when a dot appears
            // after the first character. "song.mp3" gives mp3, while ".ogg" and "song" keep ogg.
            String extn = "ogg";
            if (fileName.indexOf(".") > 0) {
                String fileNameArray[] = fileName.split("\\.");
                extn = fileNameArray[fileNameArray.length - 1];
            }
            try {
                File birthdayFolder = FileStorage.getInstance().getBirthdayDir(birthdayId);


                String tempFileName = "bgm_temp";
                if (moveFile) {
                    tempFileName = "bgm";
                }
                String destinationFilename = birthdayFolder + "/" + tempFileName + "." + extn;

                File dst = new File(destinationFilename);

                if (moveFile) {
                    FileStorage.getInstance().deleteBgmFiles();
                }

                InputStream ins = null;
                // The file is read through the content resolver, so content URIs from a picker
                // work without a file path.
                ins = context.getContentResolver().openInputStream(bgmUri);

                if (ins != null) {
                    byte[] buffer = new byte[8192];

                    // An empty stream writes no file. Otherwise reading continues in 8 KB chunks
                    // until read returns 0 or -1.
                    int noOfBytes = ins.read(buffer);
                    if (noOfBytes > 0) {
                        OutputStream output = new FileOutputStream(dst);
                        for (; noOfBytes > 0; noOfBytes = ins.read(buffer))
                            output.write(buffer, 0, noOfBytes);
                        output.close();
                    }
                    ins.close();
                }

                // Success is judged only by the destination file existing after the copy.
                if (dst.exists()) {
                    if (moveFile) {
                        this.musicFilePath = destinationFilename;
                    } else {
                        this.tempMusicPath = destinationFilename;
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * Builds "year-MM-dd HH:mm:00" from the date and time parts, padding one-digit values with a
     * zero. Month 3, day 7, hour 9 and minute 5 give "-03-07 09:05:00" after the year. The result
     * is null when either map is unset.
     */
    String formatBirthdayDate() {

        String result = null;

        if (dateParts != null && timeParts != null) {

            String month = Integer.toString(dateParts.get("month"));
            String day = Integer.toString(dateParts.get("day"));
            String hour = Integer.toString(timeParts.get("hour"));
            String minute = Integer.toString(timeParts.get("minute"));
            if (month.trim().length() == 1) {
                month = "0" + month;
            }
            if (day.trim().length() == 1) {
                day = "0" + day;
            }
            if (hour.trim().length() == 1) {
                hour = "0" + hour;
            }
            if (minute.trim().length() == 1) {
                minute = "0" + minute;
            }

            result = dateParts.get("year") + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
        }

        return result;
    }

    /**
     * Parses the text with BirthdayUtils, then prints the weekday, the two-digit day, the month
     * name and the year in the device's default locale.
     */
    String formatDate(String dateStr) {

        Date fromDate = BirthdayUtils.getInstance().parseDate(dateStr, true);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");

        return sdf.format(fromDate);
    }

    /**
     * Adds a birthday from the title and the date and time parts. It is valid only when the day is
     * non-zero and the title isn't blank. dateParts, timeParts and birthdayTitle are read without
     * null checks, so they must be set first.
     */
    public boolean saveBirthday() {

        boolean flag = true;

        if (dateParts.get("day") == 0) {
            flag = false;
        }

        if (birthdayTitle.trim().equals("")) {
            flag = false;
        }
        // The current selection is passed to addBirthday. When the form is invalid, its page1 flag
        // is reset to "0" instead.
        String selectedId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        String insertedIdString = "";
        if (flag) {
            long insertedId = 0;
            String month = Integer.toString(dateParts.get("month"));
            String day = Integer.toString(dateParts.get("day"));
            String hour = Integer.toString(timeParts.get("hour"));
            String minute = Integer.toString(timeParts.get("minute"));
            if (month.trim().length() == 1) {
                month = "0" + month;
            }
            if (day.trim().length() == 1) {
                day = "0" + day;
            }
            if (hour.trim().length() == 1) {
                hour = "0" + hour;
            }
            if (minute.trim().length() == 1) {
                minute = "0" + minute;
            }

            // The 12-hour value for the display time: hour 15 gives 3, so minute 5 with a non-zero
            // amPm reads "3:05 pm". Hour 0 stays 0, and the am or pm word comes from amPm, not
            // from the hour.
            int hour12 = timeParts.get("hour");
            if (hour12 > 11) {
                hour12 = timeParts.get("hour") - 12;
            }
            // Uses the same padded form as formatBirthdayDate; dateStr below is the unpadded
            // month/day/year.
            String date = dateParts.get("year") + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";

            String dateStr = dateParts.get("month") + "/" + dateParts.get("day") + "/" + dateParts.get("year");
            String timeStr = hour12 + ":" + minute + " " + (timeParts.get("amPm") == 0 ? "am" : "pm");
            Log.d("xxx_step2fragment", "==" + selectedId + "==" + dateStr + "==" + timeStr + "==" + date);

            // create new birthday
            String deviceKey = DesignService.getInstance().getDeviceKey(App.getAppContext());
            insertedId = birthdayRepo.addBirthday(deviceKey, birthdayTitle, "", selectedId, dateStr, timeStr, "", "", "", "", date);
            PrefStore.writePref("key_d_share_link", "", App.getAppContext());

            insertedIdString = String.valueOf(insertedId);
            // The returned id becomes the selection before its value is checked.
            PrefStore.writePref("selected_bcd_id", insertedIdString, App.getAppContext());

            // Only a positive id counts as added, and it then gets page1 marked "1".
            if (insertedId > 0) {
                settingsStore.savePage(deviceKey, insertedIdString, "page1", "1");
                return true;
            }

        } else {
            Log.d("xxx_step1fragment", "==not valid");

            if (selectedId != null) {
                String deviceKey = DesignService.getInstance().getDeviceKey(App.getAppContext());
                if (!selectedId.trim().equals("")) {
                    settingsStore.savePage(deviceKey, selectedId, "page1", "0");
                }
            }
        }

        return false;
    }

    /**
     * Chains the save in this order: birthday, background photo, final music copy, settings row,
     * style upload, UI elements. The work runs on the io scheduler, and postCounterCreated gets
     * the final result on the main thread. Call it only after a published load, since the steps
     * use the stores and the page that loadDesign and publishPage set.
     */
    void saveAll(String designUrl, boolean isAlarmUpdate) {
        saveBirthdayStep().then(
                        saved -> saveCoverPhotoStep(saved))
                .then(
                        saved -> saveMusicStepOn(saved))
                .then(
                        saved -> saveMediaStep(saved))
                .then(
                        saved -> saveDesignStepOn(designUrl, saved))
                .then(
                        saved -> saveDynamicStep(saved))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        saved -> postCounterCreated(isAlarmUpdate, saved)
                );
    }

    /**
     * Writes the settings row through sendEntryValues. It runs after the photo and music steps, so
     * their copied paths are the ones saved.
     */
    private Task<Boolean> saveMediaStep(Boolean saved) {
        if (!saved) {
            Log.d("res_save_design", "==failed==at==media save" );
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> sendEntryValues()
        );
    }

    /**
     * Records the pick and makes a preview copy at once on the io scheduler; applyMusicSaveResult
     * gets the result on the main thread. The final copy is made later by saveAll.
     */
    void onBgmPicked(Intent result) {
        bgmChanged = true;
        bgmUri = result.getData();
        pickedMusicPath = FileStorage.getInstance().getDisplayName(context, result.getData());
        saveMusicStep(true, false)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                saved -> applyMusicSaveResult(saved)
        );
    }

    ArrayList<String> getFontNames() {

        ArrayList<String> fonts = new ArrayList<>();

        fonts.add("Code");
        fonts.add("Mali");
        fonts.add("Domine");
        fonts.add("Norican");
        fonts.add("Copse");
        fonts.add("Jua");
        fonts.add("Ultra");
        fonts.add("Kanit");
        fonts.add("Limelight");
        fonts.add("Lora");
        fonts.add("NovaRound");
        fonts.add("Sister");
        fonts.add("Damion");
        fonts.add("Cookie");
        fonts.add("Cabin");
        fonts.add("Sedgwick");
        fonts.add("Kavoon");


        return fonts;
    }

    /**
     * Index 0 holds 0, which buildMetaFields stores as a null frame image path; the other entries
     * are drawable ids.
     */
    ArrayList<Integer> getFrameIds() {

        ArrayList<Integer> frames = new ArrayList<>();
        frames.add(0);
        frames.add(R.drawable.bg_frame_white);
        frames.add(R.drawable.bg_frame_white_balloon);
        frames.add(R.drawable.bg_frame_white_cake);
        frames.add(R.drawable.bg_frame_white_hbd);
        frames.add(R.drawable.bg_frame_white_garland);
        frames.add(R.drawable.bg_frame_blue);
        frames.add(R.drawable.bg_frame_green);
        frames.add(R.drawable.bg_frame_light_violet);
        frames.add(R.drawable.bg_frame_rose);
        frames.add(R.drawable.bg_frame_yellow);
        frames.add(R.drawable.bg_frame_red);
        frames.add(R.drawable.bg_frame_sky_blue);
        frames.add(R.drawable.bg_frame_off_white);
        frames.add(R.drawable.bg_frame_chocolate);
        frames.add(R.drawable.bg_frame_black);
        frames.add(R.drawable.bg_frame_green_star);
        frames.add(R.drawable.bg_frame_blue_decor);
        frames.add(R.drawable.bg_frame_stamp);
        frames.add(R.drawable.bg_frame_curves);
        frames.add(R.drawable.bg_frame_var_1);
        frames.add(R.drawable.bg_frame_var_2);
        frames.add(R.drawable.bg_frame_var_3);
        frames.add(R.drawable.bg_frame_pink_dots);
        frames.add(R.drawable.bg_frame_scratch);
        frames.add(R.drawable.bg_frame_red_pattern);

        return frames;
    }

    /**
     * Returns null until a design is loaded, and the stored share link preference after that.
     */
    public String getShareUrl() {
        if (design != null) {
            return PrefStore.readPref("key_d_share_link", App.getAppContext());
        }
        return null;
    }

    /**
     * Preview background path, bg.jpeg in the birthday folder. copyPhotoToCache deletes this file
     * before copying a new background.
     */
    public String getBgTempPath() {
        return FileStorage.getInstance().getBirthdayDir(birthdayId) + "/" + imageFileName(1) + ".jpeg";
    }

    /**
     * Returns null before a load; otherwise DesignService's image path for type 2 and this
     * birthday.
     */
    public String getPageUrl() {
        if (design != null) {
            return DesignService.getInstance().getImagePath(2, birthdayId);
        }
        return null;
    }

    /**
     * The extension is the text after the file name's last dot, and "jpeg" is mapped to "jpg"; a
     * name with no dot keeps "jpg". For example,
     * "/x/IMG_1.jpeg" with type 2 becomes "<birthday dir>/dp_fp.jpg".
     */
    public String buildImagePath(String srcFolderName, int type) {

        String extn = "jpg";

        if (srcFolderName != null && srcFolderName.lastIndexOf(".") > srcFolderName.lastIndexOf("/")) {
            String fileNameArray[] = srcFolderName.split("\\.");
            extn = fileNameArray[fileNameArray.length - 1];
            if (extn.equalsIgnoreCase("jpeg") || extn.equalsIgnoreCase("jpg")) {
                extn = "jpg"; // always same
            }
        }

        File birthdayFolder = FileStorage.getInstance().getBirthdayDir(birthdayId);

        String destinationFilename = birthdayFolder + "/" + imageFileName(type) + "." + extn;

        return destinationFilename;
    }

    /**
     * Maps the photo type to a base name; 1 and any unknown type give bg.
     */
    private String imageFileName(int type) {
        String tempFileName = "bg";
        if (type == 2) {
            tempFileName = "dp_fp";
        } else if (type == 3) {
            tempFileName = "dp_sp";
        } else if (type == 4) {
            tempFileName = "dp_common";
        }

        return tempFileName;
    }

    ArrayList<Integer> getShapeIds() {
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.bg_shape_heart_0);
        icons.add(R.drawable.bg_shape_heart_11);
        icons.add(R.drawable.bg_shape_heart_12);
        icons.add(R.drawable.bg_shape_heart_7);
        icons.add(R.drawable.bg_shape_heart_8);
        icons.add(R.drawable.bg_shape_heart_9);
        icons.add(R.drawable.bg_shape_heart_10);
        icons.add(R.drawable.bg_shape_heart_19);
        icons.add(R.drawable.bg_shape_heart_6);
        icons.add(R.drawable.bg_shape_heart_13);
        icons.add(R.drawable.bg_shape_heart_1);
        icons.add(R.drawable.bg_shape_heart_14);
        icons.add(R.drawable.bg_shape_heart_15);
        icons.add(R.drawable.bg_shape_heart_16);
        icons.add(R.drawable.bg_shape_heart_17);
        icons.add(R.drawable.bg_shape_heart_5);
        icons.add(R.drawable.bg_shape_heart_20);
        icons.add(R.drawable.bg_shape_heart_3);
        icons.add(R.drawable.bg_shape_heart_4);
        icons.add(R.drawable.bg_shape_heart_18);
        return icons;
    }

    /**
     * Index 0 is an empty string, so option i matches palette entry i - 1.
     */
    ArrayList<String> getColorOptions() {
        ArrayList<String> colors = new ArrayList<>();
        colors.add("");
        colors.addAll(getColorPalette());
        return colors;
    }


    ArrayList<String> getColorPalette() {
        ArrayList<String> colors = new ArrayList<>();
        colors.add("#FFFFFF");
        colors.add("#FFB400");
        colors.add("#D8B571");
        colors.add("#686868");
        colors.add("#E16D26");
        colors.add("#AE5D38");
        colors.add("#5F433F");
        colors.add("#E53D39");
        colors.add("#000000");
        colors.add("#2C91DE");
        colors.add("#970E65");
        colors.add("#650633");
        colors.add("#F3A2A3");
        colors.add("#D44F70");
        colors.add("#CA0B15");
        colors.add("#97070E");
        colors.add("#650508");
        colors.add("#F35D19");
        colors.add("#9E5727");
        colors.add("#978454");
        colors.add("#65320C");
        colors.add("#8793D6");
        colors.add("#866AA5");
        colors.add("#552978");
        colors.add("#1D549F");
        colors.add("#073464");
        colors.add("#55B2AE");
        colors.add("#D5D5D5");
        colors.add("#FFFAA3");
        colors.add("#C0CFAF");
        colors.add("#469E57");
        return colors;
    }

    /**
     * Returns nothing; callers receive the page through the CountdownUiHolder event.
     */
    public void loadDesignAsync() {
        Task.fromSupplier(
                () -> buildDesignTask()
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                page -> publishPage(page)
        );
    }

    private ThemeConfig buildDesignTask() {
        return loadDesign();
    }

    /**
     * Copies the background as type 1; it returns true without copying unless
     * setBgImageChanged(true) was called.
     */
    private Boolean saveBgImage() {

        return copyPhotoToCache(bgImagePath, bgImageChanged, 1);
    }

    private Boolean saveDesignUpload(String designUrl) {
        return uploadDesign(designUrl);
    }

    /**
     * Follows the same short-circuit pattern as the other steps, for the first person photo.
     */
    public Task<Boolean> savePhotoStep(Boolean saved) {
        if (!saved) {
            Log.d("res_save_design", "==failed==at==FDP photo save" );
            return Task.just(false);
        }

        return Task.fromSupplier(
                () -> saveFirstPersonImage()
        );
    }


    public ArrayList<UiElement> getMetaFields() {
        return metaFields;
    }

    /**
     * A null or blank path gives null, so callers need only test for null.
     */
    public String getBgImagePath() {
        if (bgImagePath != null && !bgImagePath.trim().equals("")) {
            return bgImagePath;
        }

        return null;
    }

    public void setBgImagePath(String bgImagePath) {
        this.bgImagePath = bgImagePath;
    }

    public String getFirstPersonImagePath() {
        return firstPersonImagePath;
    }

    public void setFirstPersonImagePath(String firstPersonImagePath) {
        this.firstPersonImagePath = firstPersonImagePath;
    }

    public Boolean getMusicPlay() {
        return musicPlay;
    }

    public void setMusicPlay(Boolean musicPlay) {
        this.musicPlay = musicPlay;
    }

    public boolean isBgImagePanEnabled() {
        return bgImagePanEnabled;
    }

    /**
     * The valid range is 0 to 25, both ends included.
     */
    public Boolean isBlurRadiusValid() {
        return (ThemeStyler.blurRadius >= 0 && ThemeStyler.blurRadius <= 25);
    }

    public void setBgImagePanEnabled(Boolean bgImagePanEnabled) {
        this.bgImagePanEnabled = bgImagePanEnabled;
    }


    public void setBgImageChanged(boolean bgImageChanged) {
        this.bgImageChanged = bgImageChanged;
    }

    /**
     * Returns the loaded birthday event, not the settings object.
     */
    public BirthdayEvent getDesign() {
        return birthday;
    }

    /**
     * Prefers the preview copy from the latest pick over the saved file; returns null when neither
     * is set or both are blank.
     */
    public String getBgmPath() {
        if (tempMusicPath != null && !tempMusicPath.trim().isEmpty()) {
            return tempMusicPath;
        } else if (musicFilePath != null && !musicFilePath.trim().isEmpty()) {
            return musicFilePath;
        }
        return null;
    }

    public void setPickedMusicPath(String pickedMusicPath) {
        this.pickedMusicPath = pickedMusicPath;
    }

    public String getBirthdayId() {
        return birthdayId;
    }

    public String getBirthdayTitle() {
        return birthdayTitle;
    }

    public void setBirthdayTitle(String birthdayTitle) {
        this.birthdayTitle = birthdayTitle;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    /**
     * Null until loadDesign has run.
     */
    public CounterRepository getDataStore() {
        return dataStore;
    }

    public void setDateParts(Map<String, Integer> dateParts) {
        this.dateParts = dateParts;
    }

    public void setTimeParts(Map<String, Integer> timeParts) {
        this.timeParts = timeParts;
    }

    /**
     * Returns the text unchanged.
     */
    String normalize(String text) {
        return text;
    }

    public void setFirstPersonImageChanged(boolean firstPersonImageChanged) {
        this.firstPersonImageChanged = firstPersonImageChanged;
    }

    public CounterStyle getDetails() {
        return details;
    }
}
