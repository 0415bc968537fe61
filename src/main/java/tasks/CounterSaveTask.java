/*
 * Runs off the main thread as an AsyncTask. It reads the selected countdown id from prefs and
 * checks CounterRepository for an existing style. Only when none exists does it save one built
 * from ThemeStyler's static fields and the device key.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.backup.DesignService;
import app.backup.PrefStore;
import app.database.CounterRepository;
import app.style.ThemeStyler;

/**
 * Gives the selected countdown (pref "selected_bcd_id") its counter style row, from the current
 * styling, when it has none yet; a stored style is kept.
 */
public class CounterSaveTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public CounterSaveTask(Activity activity) {
        // Only the application context is kept, so the task does not pin the activity while it
        // runs.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String birthdayId = PrefStore.readPref("selected_bcd_id", context);
        // No selection, or a blank one, ends the task without writing anything.
        if (birthdayId == null || birthdayId.trim().isEmpty()) {
            return null;
        }
        birthdayId = birthdayId.trim();
        CounterRepository counters = new CounterRepository(context);
        // A returned style whose birthday id is empty is read as no stored row; any other result
        // leaves the stored style alone.
        if (!counters.getCounterStyle(birthdayId).getBirthdayId().isEmpty()) {
            return null;
        }
        // Numbers are saved as strings, and the background resource id is saved as its resource
        // name through getResourceName.
        counters.saveSticker(DesignService.getInstance().getDeviceKey(context), birthdayId,
                context.getResources().getResourceName(ThemeStyler.bgImageResId),
                String.valueOf(ThemeStyler.bgImageSize), String.valueOf(ThemeStyler.bgImageAlpha),
                ThemeStyler.themeTextColor, ThemeStyler.textAlpha, String.valueOf(ThemeStyler.nameTextSize),
                String.valueOf(ThemeStyler.digitTextSize), String.valueOf(ThemeStyler.labelTextSize),
                ThemeStyler.themeFont, ThemeStyler.bottomText, String.valueOf(ThemeStyler.blurRadius));
        return null;
    }
}
