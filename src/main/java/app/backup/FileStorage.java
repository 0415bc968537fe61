/*
 * Manages files under the external files directory's "bcdappdata" folder: one folder per birthday
 * id plus a shared "temp" folder, each created with a .nomedia file, and methods that delete
 * groups of files in them. Several methods read the "selected_bcd_id" preference on each call, so
 * they act on whichever birthday is selected at that moment. A legacy folder in shared external
 * storage is moved in three steps: needsStorageMigration checks for the "storagemigration.txt"
 * marker, migrateLegacyStorage copies, and markStorageMigrated writes the marker.
 */
package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import com.selvaria.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileStorage {


    private static volatile FileStorage instance;

    public static FileStorage getInstance(){

        if(instance == null){
            synchronized (FileStorage.class){
                if(instance == null){
                    instance = new FileStorage();
                }
            }
        }

        return instance;
    }
    /**
     * Commons IO copies the tree recursively and merges into an existing destination, overwriting
     * files of the same name; an IOException gives false.
     */
    public boolean copyDirectory(File source, File destination) {
        try {
            org.apache.commons.io.FileUtils.copyDirectory(source, destination);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Copies from position 0 of the input channel to its end, whatever the stream's current
     * position; the nested finally closes the output channel even if closing the input throws.
     */
    public void copyStream(FileInputStream f, FileOutputStream t) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            inChannel = f.getChannel();
            outChannel = t.getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);

        } finally {

            try {

                if(inChannel != null) {

                    inChannel.close();

                }

            } finally {

                if(outChannel != null){

                    outChannel.close();

                }

            }

        }

    }

    /**
     * Replaces any old marker with one holding "Completed", but only when bcdappdata already
     * exists; a missing folder or a write error gives false.
     */
    public boolean markStorageMigrated(){

        File myExternalFile = new File(App.getAppContext().getExternalFilesDir(null), "bcdappdata");

        if(myExternalFile.exists()){

            File file = new File(myExternalFile, "storagemigration.txt");
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream f = new FileOutputStream(file);
                f.write("Completed".getBytes());
                f.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return false;

    }

    /**
     * Deletes files whose lowercased, trimmed name contains "bgm." or "bgm_temp.", so "BGM.mp3"
     * and "old_bgm.wav" both go. getBirthdayDir creates the folder, so the exists check normally
     * passes.
     */
    public void deleteBgmFiles() {

        String selectedId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        File birthdayDir = getInstance().getBirthdayDir(selectedId);

        File storageDir = new File(String.valueOf(birthdayDir));
        if (storageDir.exists())
            for (File f : storageDir.listFiles()) {
                if (f.isFile()) {
                    String name = f.getName();
                    Log.d("--name--", "==" + name);
                    if (((name.toLowerCase().trim().contains("bgm.")) || name.toLowerCase().trim().contains("bgm_temp.")))
                    {
                        f.delete();
                        Log.d("--name--", "==deleted");
                    }
                }
            }

    }

    public void deleteExportedFiles(String birthdayId) {

        // Returns early on null instead of letting getBirthdayDir fall back to folder "1".
        if(birthdayId == null) {
            return;
        }

        File birthdayDir = getInstance().getBirthdayDir(birthdayId);

        File storageDir = new File(String.valueOf(birthdayDir));
        if (storageDir.exists()) {

            File[] listFiles = storageDir.listFiles();

            if (listFiles != null) {

                // Every plain file goes, and directories only when named with the "exported_res"
                // prefix.
                for (File file : listFiles) {

                    if (file.isFile()) {
                        file.delete();
                    } else {
                        if (file.getName().startsWith("exported_res")) {
                            file.delete();
                        }
                    }

                }

            }

        }

    }

    /**
     * The preference value is joined straight into the path, so there is no fallback to "1" and a
     * null id gives a folder named "null". Only plain files in misc are deleted.
     */
    public void deleteMiscFiles(Context context) {

        String selectBirthdayId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        String selectedPath = "bcdappdata" + File.separator + selectBirthdayId+ File.separator + "misc";
        File miscDir = new File(App.getAppContext().getExternalFilesDir(null), selectedPath);

        if(miscDir.exists()) {

            File[] files = miscDir.listFiles();

            if(files != null){

                for(File f: files){
                    if (f.isFile()) {
                        f.delete();
                    }
                }

            }

        }

    }

    /**
     * Same rule as deleteExportedFiles, applied to the shared temp folder.
     */
    public void deleteTempExports(){

        File tempDir = getInstance().getTempDir();

        if (tempDir.exists()) {

            File[] files = tempDir.listFiles();

            if(files != null){

                for(File f: files){
                    if (f.isFile()) {
                        f.delete();
                    } else {
                        if (f.getName().startsWith("exported_res")){
                            f.delete();
                        }
                    }
                }

            }

        }

    }

    /**
     * A null or empty id maps to "1". The folder is created on first call, and .nomedia is written
     * only when mkdirs succeeds here, so a folder that already existed gets none.
     */
    public File getBirthdayDir(String selectedId) {

        if (selectedId == null || selectedId.isEmpty()) {
            selectedId = "1";
        }

        String selectedPath = "bcdappdata" + File.separator + selectedId;
        File birthdayDir = new File(App.getAppContext().getExternalFilesDir(null), selectedPath);

        if (!birthdayDir.exists()) {
            if (birthdayDir.mkdirs()) {
                // hide from media scanners

                File nomediaFile = new File(birthdayDir.getAbsoluteFile(), ".nomedia");
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return birthdayDir;

    }

    /**
     * Reads DISPLAY_NAME from the first result row; no cursor or no rows gives an empty string,
     * and the cursor is closed even if reading throws.
     */
    public String getDisplayName(Context context, Uri uri) {
        String displayName = "";
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * Shared by all birthdays, unlike getBirthdayDir.
     */
    public File getTempDir() {

        String selectedPath = "bcdappdata" + File.separator + "temp";
        File tempDir = new File(App.getAppContext().getExternalFilesDir(null), selectedPath);

        if (!tempDir.exists()) {
            if (tempDir.mkdirs()) {
                // hide from media scanners

                File nomediaFile = new File(tempDir.getAbsoluteFile(), ".nomedia");
                try {
                    nomediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return tempDir;

    }

    /**
     * Looks for a folder named after the package at the root of shared external storage.
     */
    public boolean hasLegacyPackageDir() {

        String appPackage = App.getAppContext().getPackageName();
        File myExternalFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), appPackage);
        return myExternalFile.exists();

    }

    /**
     * With no legacy folder there is nothing to copy, so the marker is written and false returned;
     * otherwise migration is needed until the marker exists. Calling this check can therefore
     * write a file.
     */
    public boolean needsStorageMigration(){

        String selectedPath = "bcdappdata" + File.separator + "storagemigration.txt";
        File migrationDir = new File(App.getAppContext().getExternalFilesDir(null), selectedPath);

        if(!hasLegacyPackageDir()){
            markStorageMigrated();
            return false;
        }

        return !migrationDir.exists();

    }

    /**
     * Looking up the selected folder creates it if absent; either file name counts as a video.
     */
    public boolean hasVideoFile() {

        String selectedId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        File birthdayDir = getInstance().getBirthdayDir(selectedId);
        String videoFilePath = birthdayDir + "/video.mp4";
        String videoFilePath2 = birthdayDir + "/vid.mp4";

        if (new File(videoFilePath).exists()) {
            return true;
        } else{

            if(new File(videoFilePath2).exists()){
                return true;
            }

        }

        return false;

    }

    /**
     * Deletes files whose name starts with "data" or whose text after the last dot is "zip",
     * ignoring case: "backup.ZIP" and "database.db" go, "photo.jpg" stays. A name with no dot is
     * its own extension, so a file named "zip" matches too.
     */
    public void deleteOldDataFiles() {

        String selectedId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        File birthdayDir = getInstance().getBirthdayDir(selectedId);

        File storageDir = new File(String.valueOf(birthdayDir));
        if (storageDir.exists()) {

            File[] listFiles = storageDir.listFiles();

            if (listFiles != null) {

                for (File file : listFiles) {

                    if (file.isFile()) {

                        String ext = "";
                        if (file.getName().length() > 0) {
                            String[] parts = file.getName().split("\\.");
                            ext = parts[parts.length - 1];
                        }

                        if(file.getName().startsWith("data") || ext.equalsIgnoreCase("zip")){
                            file.delete();
                        }

                    } else {

                        if (file.getName().startsWith("exported_res")){
                            file.delete();
                        }

                    }

                }

            }

        }

    }

    /**
     * Copies the legacy folder into "bcdappdata".
     */
    public boolean migrateLegacyStorage(){

        String appPackage = App.getAppContext().getPackageName();

        // bcdappdata is created first so the copy has a target; writing the marker is left to
        // markStorageMigrated.
        File appDataDir = new File(App.getAppContext().getExternalFilesDir(null), "bcdappdata");

        if (!appDataDir.exists()){

            appDataDir.mkdirs();

        }

        // Returns the copy result, or false when no legacy folder exists.
        File legacyDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), appPackage);
        if (legacyDir.exists()) {

            return getInstance().copyDirectory(legacyDir, appDataDir);

        }

        return false;

    }



}
