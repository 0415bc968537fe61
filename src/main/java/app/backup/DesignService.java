package app.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.selvaria.app.App;
import com.selvaria.app.models.UiElement;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide helpers of the design screens: the device key stored with each birthday, the purchase
 * gates (read from the prefs that the purchase flow writes), launch counters, the stored image and
 * music files of a birthday, sharing and the store page.
 */
public class DesignService {

    private static final long TEMP_AD_FREE_MILLIS = 24L * 60 * 60 * 1000;
    /** Store id of the promoted companion app; a placeholder. */
    private static final String ECD_APP_ID = "com.selvaria.ecd";

    private static DesignService instance;

    private DesignService() {
    }

    public static synchronized DesignService getInstance() {
        if (instance == null) {
            instance = new DesignService();
        }
        return instance;
    }

    /**
     * Makes sure this install has its device key.
     */
    public void init(Context context) {
        getDeviceKey(context);
    }

    /**
     * The key of this install ("unique_id"): a random id followed by ANDROID_ID, made once.
     */
    public String getDeviceKey(Context context) {
        String key = PrefStore.readPref("unique_id", context);
        if (key == null || key.trim().isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            key = new RandomId().nextId() + androidId;
            PrefStore.writePref("unique_id", key, context);
        }
        return key;
    }

    public boolean isPremium(Context context) {
        return "true".equals(PrefStore.readPref("premium_purchase", context));
    }

    public boolean isAdRemoved(Context context) {
        return "true".equals(PrefStore.readPref("ad_removal_purchase", context));
    }

    /**
     * Paid themes and backgrounds come with the premium upgrade.
     */
    public boolean isPaidUnlocked(Context context) {
        return isPremium(context);
    }

    /**
     * True within 24 hours after a rewarded ad removed the ads.
     */
    public boolean isTempAdFree(Context context) {
        long start = parseLong(PrefStore.readPref("temp_ad_removal_start_time", context));
        long elapsed = System.currentTimeMillis() - start;
        return start > 0 && elapsed >= 0 && elapsed < TEMP_AD_FREE_MILLIS;
    }

    public int getLaunchCount(Context context) {
        return (int) parseLong(PrefStore.readPref("counter_launched", context));
    }

    /**
     * Stores current + 1 under the key and returns it; a blank or bad current counts as 0.
     */
    public int incrementCount(String key, String current, Context context) {
        int count = (int) parseLong(current) + 1;
        PrefStore.writePref(key, String.valueOf(count), context);
        return count;
    }

    /**
     * The element with that meta tag, or null.
     */
    public UiElement getElement(ArrayList<UiElement> elements, String metaTag) {
        if (elements != null) {
            for (UiElement element : elements) {
                if (element.getMetaName() != null && element.getMetaName().trim().equalsIgnoreCase(metaTag)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * The stored image of the birthday, type 1 background, 2 first person, 3 second person, 4 common
     * photo; "" when there is none.
     */
    public String getImagePath(int type, String birthdayId) {
        String name = type == 2 ? "dp_fp" : type == 3 ? "dp_sp" : type == 4 ? "dp_common" : "bg";
        File[] files = FileStorage.getInstance().getBirthdayDir(birthdayId).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(name + ".")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * The music file: the saved path's file in the birthday's folder when it is there, else the
     * saved path itself ("" for none).
     */
    public String getMusicPath(String musicFilePath, String birthdayId) {
        if (musicFilePath == null || musicFilePath.trim().isEmpty()) {
            return "";
        }
        File local = new File(FileStorage.getInstance().getBirthdayDir(birthdayId), new File(musicFilePath.trim()).getName());
        return local.exists() ? local.getAbsolutePath() : musicFilePath.trim();
    }

    /**
     * The share title: the remote template with {title} filled in, or the title.
     */
    public String getShareTitle(String title) {
        String template = PrefStore.readPref("cd_share_title_template", App.getAppContext());
        return template.trim().isEmpty() ? title : template.replace("{title}", title);
    }

    /**
     * The share text: the remote template with {title} and {link} filled in, or title and link.
     */
    public String getShareMessage(String link, String title) {
        String template = PrefStore.readPref("cd_share_msg_template", App.getAppContext());
        return template.trim().isEmpty() ? title + "\n" + link : template.replace("{title}", title).replace("{link}", link);
    }

    public Intent createShareIntent(String link, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareTitle(title));
        intent.putExtra(Intent.EXTRA_TEXT, getShareMessage(link, title));
        return intent;
    }

    /**
     * Opens this app's page in the store app, or in the browser without one.
     */
    public void openStoreRating(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Opens the store page of the promoted companion app ("ecd"), where it can be installed.
     */
    public void installEcdApp(Context context) {
        openStorePage(context, ECD_APP_ID);
    }

    private void openStorePage(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        }
        context.startActivity(intent);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
