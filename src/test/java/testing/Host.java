package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import app.database.BirthdayDbHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests need of the host to run a job from its start (see the Robolectric recipes in the
 * shared notes): the main looper and the background threads moved on together, the app's process-wide
 * database emptied between tests, an internet connection and a sound decoder.
 */
public final class Host {

    private static final String[] TABLES = {"tbl_bday_main", "tbl_bday_settings", "tbl_bday_counter_properties",
            "tbl_bday_card_properties", "tbl_bday_pages", "tbl_bday_themes", "tbl_bday_dynamic_ui", "tbl_bday_user",
            "tbl_bday_app_settings"};

    private Host() {
    }

    /** Moves the main looper on by 100 ms at a time, letting background threads run, count times. */
    public static void idle(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles until the condition holds, for at most about max steps; returns whether it held. */
    public static boolean idleUntil(BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(1);
        }
        return condition.getAsBoolean();
    }

    /** Empties every table of the app's one database, which lives as long as the test JVM. */
    public static void clearDatabase() {
        SQLiteDatabase database = BirthdayDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : TABLES) {
            database.delete(table, null, null);
        }
    }

    /** Gives the active network the internet capability, as a connected phone has. */
    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Stands for the device's decoder: every sound is a minute long, so MediaPlayer.create works. */
    public static void soundDecoder() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }
}
