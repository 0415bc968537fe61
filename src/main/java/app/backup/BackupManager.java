/*
 * Creates and restores zip backups of one birthday card's files and database. createBackup copies
 * the live database into the selected birthday's directory as data.db, gathers that directory's
 * top-level files whose names start with known prefixes, and zips them under the app's external
 * files directory. restoreBirthday expects the archive as <name>.zip in the temp directory. It
 * first unpacks the archive into the temp directory to look for data.json, then unpacks it again
 * into a birthday directory. Without data.json the archived data.db replaces the live database
 * under birthday id 1; with it, a new birthday row is created and its settings, pages, sticker, UI
 * elements and theme are rebuilt from the JSON.
 */
package app.backup;

import android.content.Context;
import android.util.Log;

import com.selvaria.app.App;
import com.selvaria.app.models.BirthdayCardSettings;
import com.selvaria.app.models.UiElement;

import app.style.ThemeStyler;
import app.database.BirthdayDbHelper;
import app.database.BirthdayRepository;
import app.database.CounterRepository;
import app.database.DynamicUiDao;
import app.database.PageDao;
import app.database.SettingsDao;
import app.database.ThemeDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupManager {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object, as double-checked locking requires.
     */
    private static volatile BackupManager instance = null;

    /**
     * Copies the live database file byte for byte into exportFile in 1024-byte chunks, closing the
     * shared helper before the file is read. When the database file does not exist nothing is
     * written. I/O errors are printed and swallowed, so callers cannot tell a failed copy from a
     * good one.
     */
    private static void copyDatabaseTo(Context context, File exportFile) {
        BirthdayDbHelper birthdayDbHelper = BirthdayDbHelper.getInstance(context);
        birthdayDbHelper.close();

        // Same database name that importDatabase uses as its copy target, so export and import act
        // on one file.
        String dbPath = context.getDatabasePath("db_bcd_pirannal").getPath();
        File dbLocation = new File(dbPath);
        Log.d("testing", " testing db path " + dbPath);
        Log.d("testing", " testing db exist " + dbLocation.exists());
        if (dbLocation.exists()) {
            OutputStream mOutFile = null;
            InputStream mInputFile = null;
            try {
                // Creates the target or truncates an existing one, so a new export replaces any
                // earlier data.db.
                mOutFile = new FileOutputStream(exportFile.toString());

                mInputFile = new FileInputStream(dbPath);
                byte[] buff = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop; a positive count is the
                // number of bytes to write from buff.
                while ((len = mInputFile.read(buff)) > 0) {
                    mOutFile.write(buff, 0, len);
                }
                mOutFile.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (mOutFile != null) {
                        mOutFile.close();
                    }
                    if (mInputFile != null) {
                        mInputFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the database copy to data.db inside the directory of the birthday chosen by the
     * selected_bcd_id preference; readPref returns an empty string when that key is unset.
     */
    private void exportDatabase(Context context) {
        String birthdayId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        File dbPath = new File(FileStorage.getInstance().getBirthdayDir(birthdayId).toString() + "/data.db");
        copyDatabaseTo(context, dbPath);
    }

    /**
     * Unpacks temp/<name>.zip into the directory of birthdayId and returns true when the whole
     * archive was read. Any IOException, including a missing archive, returns false and leaves
     * files already written in place. Directory entries are created with mkdirs, but a file entry
     * is opened directly. Its parent folder must therefore exist already or come from an earlier
     * directory entry; otherwise opening it fails and the whole extraction returns false.
     */
    private Boolean extractZipTo(String name,String birthdayId) {
        File tempDirPath = FileStorage.getInstance().getTempDir();

        String destDirPath = FileStorage.getInstance().getBirthdayDir(birthdayId).toString();
        String orgPath = tempDirPath.toString() + "/" + name + ".zip";
        Log.d("xx_flow_track", "== ORG PATH=" + orgPath);
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgPath)))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                // Example of the containment check: with destination .../5, entry bg.jpg resolves
                // to .../5/bg.jpg and is kept, while ../6/data.db resolves to .../6/data.db and is
                // skipped. The trailing separator also rejects a sibling such as .../55.
                String filename = ze.getName();
                // skip entries that would land outside the destination directory
                if (!new File(destDirPath + "/" + filename).getCanonicalPath()
                        .startsWith(new File(destDirPath).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(destDirPath + "/" + filename);
                    fmd.mkdirs();
                    continue;
                }
                Log.d("xx_flow_track", "==Extract File Name=" + filename);
                // Reads until -1, which ZipInputStream returns at the end of the current entry
                // rather than the archive, so each file gets only its own bytes.
                try (FileOutputStream fout = new FileOutputStream(destDirPath + "/" + filename)) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
                // Moves past the rest of the current entry before getNextEntry is called again.
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("xx_flow_track", "== Extract Error");
            return false;
        }
        return true;
    }
    /**
     * Same extraction and containment check as extractZipTo, but into the temp directory itself,
     * so a data.json inside the archive lands at the path hasJsonFile and getJsonFile check.
     * restoreBirthday always calls this first, then extracts the same archive a second time into a
     * birthday directory.
     */
    private Boolean extractZip(String name) {
        File tempDirPath = FileStorage.getInstance().getTempDir();

        String orgPath = tempDirPath.toString() + "/" + name + ".zip";
        Log.d("xx_flow_track", "== ORG PATH=" + orgPath);
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgPath)))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // skip entries that would land outside the temp directory
                if (!new File(tempDirPath + "/" + filename).getCanonicalPath()
                        .startsWith(tempDirPath.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(tempDirPath + "/" + filename);
                    fmd.mkdirs();
                    continue;
                }
                Log.d("xx_flow_track", "==Extract File Name=" + filename);
                try (FileOutputStream fout = new FileOutputStream(tempDirPath + "/" + filename)) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("xx_flow_track", "== Extract Error");
            return false;
        }
        return true;
    }

    /**
     * Builds the same temp/data.json path as hasJsonFile; the Gson reader in restoreBirthday opens
     * it after extractZip has run.
     */
    private File getJsonFile() {
        String jsonFileName = FileStorage.getInstance().getTempDir().toString() + File.separator + "data.json";
        return new File(jsonFileName);
    }
    /**
     * Lazy singleton using double-checked locking: the inner check stops two threads that both saw
     * null from creating two instances.
     */
    public static BackupManager getInstance() {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the live database with <birthday dir>/data.db through the helper's copyDatabase
     * and returns its result. An IOException is printed and gives false, which restoreBirthday
     * treats as failure and turns into 0.
     */
    private Boolean importDatabase(Context context, String name,String birthdayId) {
        String currentDBPath = context.getDatabasePath("db_bcd_pirannal").getPath();
        String importedDBPath = FileStorage.getInstance().getBirthdayDir(birthdayId).toString() + "/data.db";
        Log.d("xx_flow_track", "== importedDBPath=" + importedDBPath);
        try {
            return (BirthdayDbHelper.getInstance(context).copyDatabase(importedDBPath, currentDBPath));
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("xx_flow_track", " importDatabase Exception");
        }
        Log.d("xx_flow_track", "== DB Done222");
        return false;
    }

    /**
     * Decides which restore path runs: present means a JSON settings backup, absent means a
     * database-only backup.
     */
    private boolean hasJsonFile() {
        String jsonFileName = FileStorage.getInstance().getTempDir().toString() + File.separator + "data.json";
        return new File(jsonFileName).exists();
    }

    /**
     * Turns the flat text settings into one UiElement per text area: title, date, countdown
     * digits, bottom heading and quotes, in that order, plus a frame element only for
     * layoutEleven. Each element carries a text size, foreground and background colours with their
     * opacities, and a font. Sizes are cast to int, which truncates: a title size of 18.7 becomes
     * 18.
     */
    private ArrayList<UiElement> buildTextMetas(BirthdayCardSettings birthdayCardSettings, Context context) {
        ArrayList<UiElement> list = new ArrayList<>();
        // Taken from the backup's settings, so it is the id the card had when it was backed up;
        // restoreBirthday passes the new id to insertItem and does not read this one back.
        int birthdayId = (int) birthdayCardSettings.getBirthdayId();

        UiElement uiElement = new UiElement();
        uiElement.setBirthdayId(birthdayId);
        uiElement.setMetaName(UiElement.META_TITLE_TAG);
        uiElement.setTextSize((int) birthdayCardSettings.getTitleTextSize());
        uiElement.setFgColor(birthdayCardSettings.getTitleTextColor());
        uiElement.setFgOpacity(birthdayCardSettings.getTitleColorAlpha());
        uiElement.setBgColor(birthdayCardSettings.getTitleBgColor());
        uiElement.setBgOpacity(birthdayCardSettings.getTitleBgColorAlpha());
        uiElement.setFont(birthdayCardSettings.getTitleFont());
        list.add(uiElement);

        uiElement = new UiElement();
        uiElement.setBirthdayId(birthdayId);
        uiElement.setMetaName(UiElement.META_DATE_TAG);
        uiElement.setTextSize((int) birthdayCardSettings.getDateTextSize());
        uiElement.setFgColor(birthdayCardSettings.getDateTextColor());
        uiElement.setFgOpacity(birthdayCardSettings.getDateColorAlpha());
        uiElement.setBgColor(birthdayCardSettings.getDateBgColor());
        uiElement.setBgOpacity(birthdayCardSettings.getDateBgColorAlpha());
        uiElement.setFont(birthdayCardSettings.getDateFont());
        list.add(uiElement);

        uiElement = new UiElement();
        uiElement.setBirthdayId(birthdayId);
        uiElement.setMetaName(UiElement.META_DIGIT_TAG);
        uiElement.setTextSize((int) birthdayCardSettings.getCountdownTextSize());
        uiElement.setFgColor(birthdayCardSettings.getCountdownTextColor());
        uiElement.setFgOpacity(birthdayCardSettings.getCountdownColorAlpha());
        uiElement.setBgColor(birthdayCardSettings.getCountdownBgColor());
        uiElement.setBgOpacity(birthdayCardSettings.getCountdownBgColorAlpha());
        uiElement.setFont(birthdayCardSettings.getCountdownFont());
        list.add(uiElement);

        uiElement = new UiElement();
        uiElement.setBirthdayId(birthdayId);
        uiElement.setMetaName(UiElement.META_BOTTOM_TAG);
        uiElement.setTextSize((int) birthdayCardSettings.getHeadingTextSize());
        uiElement.setFgColor(birthdayCardSettings.getHeadingTextColor());
        uiElement.setFgOpacity(birthdayCardSettings.getHeadingColorAlpha());
        uiElement.setBgColor(birthdayCardSettings.getHeadingBgColor());
        uiElement.setBgOpacity(birthdayCardSettings.getHeadingBgColorAlpha());
        uiElement.setFont(birthdayCardSettings.getHeadingFont());
        list.add(uiElement);

        uiElement = new UiElement();
        uiElement.setBirthdayId(birthdayId);
        uiElement.setMetaName(UiElement.META_QUOTES_TAG);
        uiElement.setTextSize((int) birthdayCardSettings.getQuotesTextSize());
        uiElement.setFgColor(birthdayCardSettings.getQuotesTextColor());
        uiElement.setFgOpacity(birthdayCardSettings.getQuotesColorAlpha());
        uiElement.setBgColor(birthdayCardSettings.getQuotesBgColor());
        uiElement.setBgOpacity(birthdayCardSettings.getQuotesBgColorAlpha());
        uiElement.setFont(birthdayCardSettings.getQuotesFont());
        list.add(uiElement);

        // The null check comes first so a missing layout id skips the frame; the match ignores
        // case, so LayoutEleven also counts.
        if(birthdayCardSettings.getLayoutId()!=null && birthdayCardSettings.getLayoutId().equalsIgnoreCase("layoutEleven")) {
            uiElement = new UiElement();
            uiElement.setBirthdayId(birthdayId);
            uiElement.setMetaName(UiElement.META_DP_TAG);
            uiElement.setScaleType("FIT_CENTER");
            // Default frame size, replaced just below only when a non-empty frame path exists;
            // otherwise the image path stays null and this default is kept.
            uiElement.setTextSize(ThemeStyler.frameSize);
            if(birthdayCardSettings.getSelectedFrame()!=null && !birthdayCardSettings.getSelectedFrame().equals("") ) {
                uiElement.setImagePath(birthdayCardSettings.getSelectedFrame());
                uiElement.setTextSize(birthdayCardSettings.getSelectedFrameSize());
            }
            else{
                uiElement.setImagePath(null);
            }
            // Marks this element as a frame; the text elements above never have their UI type set
            // here.
            uiElement.setUiType(UiElement.META_UI_TYPE_FRAME);

            list.add(uiElement);
        }

        return list;
    }

    /**
     * Returns absolute paths of the regular files directly inside birthdayPath whose names start
     * with one of the listed prefixes. For example bgm.mp3 and bg.jpg match through bg,
     * card_bg.png and data.db match, and photo.jpg does not. A directory that does not exist gives
     * an empty list.
     */
    private ArrayList<String> collectBackgroundFiles(File birthdayPath) {

        ArrayList<String> filesList = new ArrayList<>();
        if (birthdayPath.exists()) {
            for (File file : birthdayPath.listFiles()) {
                if (file.isDirectory()) {
                    collectBackgroundFiles(file);
                } else {
                    // The prefixes overlap (bg already covers bgm, and some repeat), but one match
                    // adds the file once, so overlaps never duplicate a path.
                    if (file.getName().startsWith("bg") ||
                            file.getName().startsWith("bgm") ||
                            file.getName().startsWith("data") ||
                            file.getName().startsWith("card_bg") ||
                            file.getName().startsWith("dp_fp") ||
                            file.getName().startsWith("dp_sp") ||
                            file.getName().startsWith("dp_sp") ||
                            file.getName().startsWith("data")) {
                        filesList.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return filesList;
    }

    /**
     * Writes each listed file as a top-level entry named after its last path segment. Exceptions
     * are printed, not thrown; zipFileName is returned on success and null on failure.
     */
    private String zipFiles(String zipFileName, ArrayList<String> filesList) {
        int BUFFER = 2048;
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            // Creates or truncates the output file; createBackup passes a timestamped name, so
            // each backup normally gets a new file.
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];
            for (int i = 0; i < filesList.size(); i++) {
                FileInputStream fi = new FileInputStream(filesList.get(i));
                origin = new BufferedInputStream(fi, BUFFER);
                // The entry name is the part after the last slash, so /storage/.../5/bg.jpg
                // becomes bg.jpg. The archive is flat, and extraction puts every file straight
                // into the target directory.
                ZipEntry entry = new ZipEntry(filesList.get(i).substring(filesList.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // zip cannot be read back.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return zipFileName;
    }

    /**
     * Restores the archive temp/<bdDirName>.zip and returns the birthday id it was restored under,
     * or 0 on any failure the method catches. The archive is read twice: first into the temp
     * directory to find data.json, then into the birthday directory. A database-only backup always
     * restores as id 1, while a JSON backup creates a new birthday and returns its new id.
     */
    public long restoreBirthday(Context context, String bdDirName) {
        String birthdayId = String.valueOf(1);
        Log.d("xx_flow_track", "== canWrite");
            if (extractZip(bdDirName)) {
                // No data.json: the archived data.db is copied over the whole live database, and
                // the birthday directory used is the fixed id 1.
                if(!hasJsonFile()) {
                    birthdayId = String.valueOf(1);
                    FileStorage.getInstance().getBirthdayDir(birthdayId);
                    if(!extractZipTo(bdDirName,birthdayId)){
                        return 0;
                    }
                    else{
                        Log.d("xx_flow_track", "== extracted Zip");
                    }
                    if(!importDatabase(context, bdDirName,birthdayId)){
                        return 0;
                    }
                    else{
                        return Long.parseLong(birthdayId);
                    }
                }
                else{
                    // Settings come from the data.json that extractZip placed in the temp
                    // directory.
                    com.google.gson.Gson decoder = new com.google.gson.Gson();
                    try (com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(
                                new FileReader(this.getJsonFile()))) {
                        BirthdayCardSettings backupSetting = decoder.fromJson(reader, BirthdayCardSettings.class);

                        // A backup id of 0 or below skips the restore and ends at return 0.
                        if(backupSetting.getBirthdayId()>0){
                            String title = backupSetting.getTitle();
                            String dob = backupSetting.getDob();
                            String dateformat = backupSetting.getDobTime();
                            String dt = backupSetting.getDateTime();
                            // The device key serves as the user id for every row written below.
                            String userId = DesignService.getInstance().getDeviceKey(context);
                            // Inserts a new birthday row with the title and dates from the backup.
                            // The returned row id, not the backup's id, names the new directory
                            // and links all later rows.
                            long bdId = new BirthdayRepository(context).addBirthday(userId, title, "", null, dob, dateformat, "", "", "", "", dt);
                            if(bdId>0){
                                birthdayId = String.valueOf(bdId);
                                FileStorage.getInstance().getBirthdayDir(birthdayId);
                                // The archive is extracted into the new id's directory, so its
                                // background, music and data files sit where the rewritten paths
                                // below point.
                                if(!extractZipTo(bdDirName,birthdayId)){
                                    return 0;
                                }
                                else{
                                    SettingsDao settingsDao = new SettingsDao(context);
                                    ThemeDao themeDao = new ThemeDao(context);
                                    CounterRepository counterRepository = new CounterRepository(context);
                                    DynamicUiDao dynamicUiDao = new DynamicUiDao(context);
                                    PageDao pageDao = new PageDao(context);

                                    // A stored background path containing /bg. is rebased to the
                                    // new directory with a fixed .jpg name, so .../3/bg.png
                                    // becomes <new dir>/bg.jpg. Other non-empty paths are kept as
                                    // stored, and null or empty stays as it is.
                                    String img = backupSetting.getBg();
                                    if(img!=null && !img.isEmpty()){
                                        if(img.contains("/bg.")) {
                                            img = FileStorage.getInstance().getBirthdayDir(birthdayId) + "/bg.jpg";
                                        }
                                    }
                                    // The music path keeps its own extension: the text after the
                                    // last dot, or ogg when the path has no dot past its first
                                    // character. For .../3/bgm.mp3 the extension is mp3 and the
                                    // path becomes <new dir>/bgm.mp3.
                                    String bgm = backupSetting.getBgm();
                                    if(bgm!=null && !bgm.isEmpty()){
                                        String ext = "ogg";
                                        if(bgm.indexOf(".")>0) {
                                            String[] parts = bgm.split("\\.");
                                            ext = parts[parts.length - 1];
                                        }
                                        if(bgm.contains("/bgm.")) {
                                            bgm = FileStorage.getInstance().getBirthdayDir(birthdayId) + "/bgm." + ext;
                                        }
                                    }
                                    // Blur is reduced to a flag: a value that parses to a positive
                                    // int gives 1, while zero, negatives, blank or non-numeric
                                    // text give 0. For example 25 gives 1 and abc gives 0.
                                    String bgBlur = "0";
                                    if(backupSetting.getBgBlur()!=null && !backupSetting.getBgBlur().isEmpty()) {
                                        if (backupSetting.getBgBlur().length() >= 1) {
                                            try {
                                                int blurValue = Integer.parseInt(backupSetting.getBgBlur());
                                                if (blurValue > 0)
                                                    bgBlur = "1";
                                            } catch (NumberFormatException e) {

                                            }
                                        }
                                    }

                                    // The rebased bgm path is passed in two argument positions.
                                    settingsDao.saveSettings(birthdayId,userId,img,
                                            "","", "",bgBlur,backupSetting.getBgAnim(),
                                            backupSetting.getBgmFlag(),bgm,bgm,"","","","","");

                                    // Two pages, page1 and page2, are written for the new
                                    // birthday, each with the value 1.
                                    pageDao.savePage(userId,birthdayId,"page1","1");
                                    pageDao.savePage(userId,birthdayId,"page2","1");

                                    // The sticker and the per-element UI rows are written only
                                    // when the sticker image is non-blank. The sticker row takes
                                    // its text colours, sizes and digit font from ThemeStyler's
                                    // current values, not from the backup.
                                    if(backupSetting.getStickerImage()!=null && !backupSetting.getStickerImage().trim().equals("")){
                                        counterRepository.saveSticker(userId,birthdayId,backupSetting.getStickerImage(),
                                                backupSetting.getStickerSize(),backupSetting.getStickerAlpha(),
                                                ThemeStyler.themeTextColor,ThemeStyler.textAlpha,
                                                String.valueOf(ThemeStyler.nameTextSize),String.valueOf(ThemeStyler.digitTextSize),
                                                String.valueOf(ThemeStyler.labelTextSize),ThemeStyler.digitFont
                                                ,backupSetting.getHeadingText(),backupSetting.getBgBlur());

                                        // Existing UI rows for this id are removed first, so after
                                        // the loop only the freshly built list remains.
                                        dynamicUiDao.deleteByBirthdayId(birthdayId);
                                        ArrayList<UiElement> metaList = buildTextMetas(backupSetting,context);
                                        for(int i=0;i<metaList.size();i++){
                                            UiElement item = metaList.get(i);
                                            // Integer.parseInt on the new id throws
                                            // NumberFormatException for an id above
                                            // Integer.MAX_VALUE; only IOException is caught here,
                                            // so that exception would reach the caller.
                                            dynamicUiDao.insertItem(Integer.parseInt(birthdayId),
                                                    item.getMetaName(),
                                                    item.getTextSize(),
                                                    item.getFgColor(),item.getFgOpacity(),item.getBgColor(),
                                                    item.getBgOpacity(),item.getFont(),item.getImagePath(),
                                                    item.getUiType());
                                        }
                                    }

                                    // The theme row is written only for a positive theme id.
                                    // Fields from the backup are mixed with fixed values for
                                    // orientation, format, colours and labels.
                                    if(backupSetting.getThemeId()>0){
                                        Log.d("BackupManager","==="+"_="+backupSetting.getThemeTblBgBlur());
                                        Log.d("BackupManager","=gfg="+"=_="+backupSetting.getBgBlur());

                                        themeDao.insertTheme((int) backupSetting.getThemeId(),Integer.parseInt(birthdayId),backupSetting.getThemeTblBgBlur(),
                                                "",
                                                "true"
                                                ,"","fullScreen",
                                                backupSetting.getThemeTblDateTextColor(),backupSetting.getThemeTblDateTextSize(),
                                                backupSetting.getThemeTblDayTextSize(),"true","CUSTOM",backupSetting.getThemeTblDigitBgColorAlpha(),
                                                backupSetting.getThemeTblDigitColorAlpha(),backupSetting.getThemeTblDigitFont(),backupSetting.getThemeTblDateFont(),
                                                backupSetting.getThemeTblDigitLabelColorAlpha(),backupSetting.getThemeTblDigitLabelFont(),
                                                backupSetting.getThemeTblDigitLabelTextColor(),backupSetting.getThemeTblDigitLabelTextSize(),
                                                "horizontal","d_h_m_s",backupSetting.getThemeTblDigitTextColor(),
                                                backupSetting.getThemeTblDigitTextSize(),"true",
                                                backupSetting.getLayoutId(),"",3,backupSetting.getThemeTblNameTextColor(),
                                                backupSetting.getThemeTblNameTextSize(),"false",
                                                2,backupSetting.getThemeTblPostContentTextColor(),backupSetting.getThemeTblPostContentTextColorAlpha(),
                                                "Time Left",backupSetting.getThemeTblPostTextSize(),"","true",
                                                backupSetting.getThemeTblQuotesTextSize(),"false",
                                                backupSetting.getThemeTblTextColorAlpha(),
                                                "center","#000000","#e8334a",
                                                "Code","live",backupSetting.getThemeName()
                                                ,backupSetting.getThemeTblthemeTextColor(),"","&","true",
                                                backupSetting.getThemeTblNameFont(),backupSetting.getThemeTblDayLblTxtSize()
                                        ,backupSetting.getThemeTblSecondsTxtColor(),"Happy Birthday","#66000000");

                                    }

                                    // Success returns the new row id, not the backup's id.
                                    return bdId;
                                }
                            }
                        }


                    } catch (IOException e) {
                        // An IOException from opening or closing the JSON reader is printed and
                        // leads to return 0.
                        e.printStackTrace();
                    }
                }

            }


        // Reached when either extraction fails, or the JSON path stops before writing its rows.
        return 0;
    }

    /**
     * Writes a backup to <external files>/bcdappdata/<title>_<millis>.zip and returns that path,
     * or null when zipping fails. Slashes in the title become underscores so the title cannot add
     * path segments: Mom/Dad gives Mom_Dad_<millis>.zip.
     */
    public String createBackup(Context context, String birthdayTitle) {
        final File backupDir = new File(context.getExternalFilesDir(null), "bcdappdata");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        String dirName = new File(context.getExternalFilesDir(null), "bcdappdata").toString();
        String outFileName = dirName + "/" + birthdayTitle.replaceAll("/", "_") + "_" + System.currentTimeMillis() + ".zip";
        // Must run before the file list is built, because it puts data.db into the birthday
        // directory, where the data prefix picks it up for the archive.
        exportDatabase(context);

        // Same preference read as in exportDatabase, so the database copy and the collected files
        // come from one birthday directory.
        String birthdayId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        ArrayList<String> filesList = collectBackgroundFiles(FileStorage.getInstance().getBirthdayDir(birthdayId));

        return zipFiles(outFileName, filesList);
    }
}
