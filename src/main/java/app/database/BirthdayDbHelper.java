/*
 * Owns the app's single SQLite database: one shared helper opens it at schema version 4, builds
 * nine tables when the file is first created, and migrates older files step by step. The DAO
 * classes each call getInstance and then getWritableDatabase, so they all work through this one
 * helper. copyDatabase overwrites the database file at one path with the bytes of a file at
 * another path. It reports whether a source file was there to copy.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.backup.FileStorage;

public class BirthdayDbHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process. It holds the application
     * context, not whichever context was passed in.
     */
    private static BirthdayDbHelper instance;

    private BirthdayDbHelper(Context context) {
        // A null cursor factory gives default cursors. Raising the version number, 4 here, is what
        // makes SQLiteOpenHelper call onUpgrade on existing databases, so any new number needs a
        // matching branch there.
        super(context, "db_bcd_pirannal", null, 4);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each construct a helper.
     * Two helpers would open separate connections to the same file.
     */
    public static synchronized BirthdayDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so passing an Activity does not keep that
            // Activity alive through this static field.
            instance = new BirthdayDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The first path is the source and the second is the destination that gets overwritten.
     * Returns true only when the source exists and the copy finishes. A missing source returns
     * false and leaves the destination untouched. An I/O error during the copy is thrown as
     * IOException.
     */
    public boolean copyDatabase(String newDBLocation, String oldDBLocation) throws IOException {
        File dumpedDB = new File(newDBLocation);
        File oldDB = new File(oldDBLocation);

        // Reporting is best effort: any exception from the crash reporter is swallowed, so the
        // copy below still runs.
        try {
            // some file size will be logged to Firebase crash report
            com.google.firebase.crashlytics.FirebaseCrashlytics firebaseCrashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
            // File.length() returns 0 for a missing file, so "=0" in a report can mean either an
            // empty file or an absent one. Prefixing "=" turns the long into the string value.
            firebaseCrashlytics.setCustomKey("NEW_DB_SIZE", "=" + dumpedDB.length());
            firebaseCrashlytics.setCustomKey("OLD_DB_SIZE", "=" + oldDB.length());
        } catch (Exception ignored) { }

        if (dumpedDB.exists()) {
            // Opening a FileOutputStream truncates the destination before any bytes are read, so a
            // failure partway through can leave a partial file at the old location.
            FileStorage.getInstance().copyStream(new FileInputStream(dumpedDB), new FileOutputStream(oldDB));
            Log.d("xx_flow_track", "== DB Copied");
            return true;
        } else {
            Log.d("xx_flow_track", "== new DB does not exist "+newDBLocation);
        }

        return false;
    }

    /**
     * Runs only when no database file exists yet, and onUpgrade is not called afterwards for that
     * install. So every column and table that onUpgrade adds also appears here, so that fresh and
     * migrated databases agree.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Most columns are TEXT even where the values are numeric, such as coordinates, flags and
        // ids. Readers convert them; for example, SettingsDao parses birthday_id text into a long.
        sqLiteDatabase.execSQL("CREATE TABLE  tbl_bday_main ( birthday_id INTEGER PRIMARY KEY, user_id TEXT, birthday_title TEXT,  secondary_title TEXT,  me_flag TEXT,  date_of_birthday TEXT,  time_of_birthday TEXT,  place_name TEXT,  address_name TEXT,  place_lat TEXT,  datetime TEXT, place_lng TEXT );");

        // birthday_id is plain TEXT with no unique constraint, so the schema alone allows several
        // settings rows per birthday. SettingsDao avoids this by calling hasSettings before each
        // insert.
        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_settings ( settings_id INTEGER PRIMARY KEY, birthday_id TEXT,  user_id TEXT, bg_image_name TEXT,  f_dp_image_name TEXT,  s_dp_image_name TEXT,  c_dp_image_name TEXT,  bg_image_blur_effect_flag TEXT,  bg_image_pan_effect_flag TEXT,  music_play_flag TEXT,  music_file_name TEXT,  music_file_display_name TEXT,  notification_flag TEXT, notification_hour TEXT, notification_minute TEXT, random_string TEXT,  time_zone TEXT );");

        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_counter_properties ( counter_properties_id INTEGER PRIMARY KEY,  user_id TEXT, birthday_id TEXT,  bg_image_resource_name TEXT,  bg_image_size TEXT,  bg_image_alpha_value TEXT,  counter_text_color TEXT,  counter_text_color_alpha TEXT, counter_text_size TEXT, counter_name_text_size TEXT, counter_label_text_size TEXT, counter_font_name TEXT, counter_count_parts TEXT, counter_top_text TEXT, counter_blur_value TEXT, counter_bottom_text TEXT );");

        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_card_properties ( card_properties_id INTEGER PRIMARY KEY,  user_id TEXT, birthday_id TEXT,  card_line1_text_color TEXT,  card_line1_text_size TEXT,  card_line1_font_name TEXT,  card_line1_text TEXT,  card_line2_text_color TEXT,  card_line2_text_size TEXT,  card_line2_font_name TEXT,  card_line2_text TEXT,  card_line3_text_color TEXT,  card_line3_text_size TEXT,  card_line3_font_name TEXT,  card_line3_text TEXT,  card_line4_text_color TEXT,  card_line4_text_size TEXT,  card_line4_font_name TEXT,  card_line4_text TEXT,  card_line5_text_color TEXT,  card_line5_text_size TEXT,  card_line5_font_name TEXT,  card_line5_text TEXT,  card_line6_text_color TEXT,  card_line6_text_size TEXT,  card_line6_font_name TEXT,  card_line6_text TEXT,  card_line7_text_color TEXT,  card_line7_text_size TEXT,  card_line7_font_name TEXT,  card_line7_text TEXT,  card_bg TEXT   );");

        // The schema does not make (birthday_id, page_name) unique. PageDao.savePage keeps one row
        // per pair by checking for an existing row first.
        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_pages ( page_id INTEGER PRIMARY KEY,  user_id TEXT, birthday_id TEXT, page_name TEXT, page_status TEXT,  page_completed_date TEXT );");

        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_themes ( id INTEGER PRIMARY KEY,  theme_id INTEGER, birthday_id INTEGER,bg_blur INTEGER,  center_shape TEXT,  cover_anim TEXT,  cover_img TEXT,  cover_mode TEXT,  date_txt_color TEXT,  day_txt_size INTEGER,  design_enabled TEXT, date_txt_size INTEGER,  digit_bg TEXT,  digit_bg_color_alpha INTEGER,  digit_color_alpha TEXT,  date_font TEXT, digit_font TEXT,  digit_label_color_alpha TEXT,  digit_label_font TEXT,  digit_label_text_color TEXT,  digit_label_text_size INTEGER,  digit_orientation TEXT,  digit_parts TEXT,  digit_text_color TEXT,  digit_text_size INTEGER,  has_quotes_enabled TEXT,  layout_id TEXT,  name_lines INTEGER,  lbl_countdown TEXT,  name_txt_color TEXT,  name_txt_size INTEGER,  paid TEXT,  position INTEGER,  post_content_txt_color_alpha TEXT, post_content_txt_color TEXT,  post_content_txt TEXT,  post_txt_size INTEGER,  pre_date_content TEXT,  published TEXT,  quotes_txt_size INTEGER,  support_individual_photo TEXT,  txt_color_alpha TEXT,  txt_orientation TEXT,  theme_bg_color TEXT,  theme_color TEXT,  theme_font TEXT,  theme_mode TEXT,  theme_name TEXT,  theme_txt_color TEXT,  thumb_url TEXT,  name_joiner TEXT,  support_single_photo TEXT,  name_font TEXT,  day_label_text_size INTEGER,  seconds_text_color TEXT,  congrats_text TEXT,  cover_filter TEXT   );");

        // birthday_id is INTEGER here, unlike the TEXT ids elsewhere. String arguments bound
        // against it are converted by SQLite's numeric affinity, so "5" still matches 5.
        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_dynamic_ui ( id INTEGER PRIMARY KEY,  birthday_id INTEGER, order_num INTEGER,ui_type TEXT,  meta_name TEXT,  text_value TEXT,  fg_color TEXT,  bg_color TEXT,  fg_opacity TEXT,  bg_opacity TEXT, text_size INTEGER,  text_style TEXT, text_align TEXT,  font TEXT,  scale_type INTEGER,  image_path TEXT,  rotation INTEGER,  x_pos INTEGER,  y_pos INTEGER,  z_pos INTEGER,  animation TEXT,  padding INTEGER,  z_index INTEGER,  shadow_color TEXT,  shadow_size INTEGER,  stroke_color TEXT,  stroke_size INTEGER   );");

        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_user ( id INTEGER PRIMARY KEY,  uuid TEXT, name TEXT, dob TEXT, gender TEXT, email_id TEXT, phone TEXT, dp_image TEXT, cover_image TEXT, avatar TEXT, website TEXT, location TEXT, is_premium_user TEXT, is_ad_removed TEXT, subscription TEXT, status TEXT   );");

        sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_app_settings ( id INTEGER PRIMARY KEY,  uuid TEXT, daily_quotes_is_muted TEXT, default_bcd_id TEXT, daily_quotes_hour TEXT, daily_quotes_minute TEXT );");

    }

    /**
     * The branch matching oldVersion runs, then the version-3 step for every version below 4.
     * newVersion is not read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version 1 database lacks both the bg_opacity column and the app settings table, so it
        // gets both. A version 2 database already has bg_opacity and only needs the table.
        if(oldVersion == 1) {
            sqLiteDatabase.execSQL("ALTER TABLE tbl_bday_dynamic_ui ADD COLUMN bg_opacity TEXT");
            sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_app_settings ( id INTEGER PRIMARY KEY,  uuid TEXT, daily_quotes_is_muted TEXT, default_bcd_id TEXT, daily_quotes_hour TEXT, daily_quotes_minute TEXT );");
        } else if(oldVersion == 2) {
            sqLiteDatabase.execSQL("CREATE TABLE tbl_bday_app_settings ( id INTEGER PRIMARY KEY,  uuid TEXT, daily_quotes_is_muted TEXT, default_bcd_id TEXT, daily_quotes_hour TEXT, daily_quotes_minute TEXT );");
        }
        // This is a separate check, not another else-if, so older versions fall through. For
        // example, a version 1 database runs the first branch and then these two theme columns,
        // ending at version 4.
        if(oldVersion <= 3) {
            // ALTER TABLE ADD COLUMN fails when the column already exists. The oldVersion guard
            // makes each statement run at most once per database.
            sqLiteDatabase.execSQL("ALTER TABLE tbl_bday_themes ADD COLUMN post_content_txt_color_alpha TEXT");
            sqLiteDatabase.execSQL("ALTER TABLE tbl_bday_themes ADD COLUMN date_font TEXT");
        }
    }

}
