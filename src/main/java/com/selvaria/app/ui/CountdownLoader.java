package com.selvaria.app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayPage;
import com.selvaria.app.reactive.models.OpenCountDownEvent;
import com.selvaria.app.reactive.models.OpenHomeEvent;
import com.selvaria.app.reactive.models.EditBirthdayEvent;

import app.database.BirthdayRepository;
import app.database.PageDao;

import events.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.backup.BirthdayUtils;
import app.backup.PrefStore;

/**
 * Loads the saved birthdays in the background and posts the result on the event bus.
 */
public class CountdownLoader {

    private ArrayList<Birthday> countdowns = new ArrayList<>();
    private String unfinishedBirthdayId = "";
    private final Context context;

    CountdownLoader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void loadCountdowns() {

        new LoadTask(this).execute();
    }

    /**
     * Background loader — queries DB and builds display list.
     */
    private static class LoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Held weakly so a pending load does not keep the loader alive.
         */
        private final WeakReference<CountdownLoader> activityRef;

        LoadTask(CountdownLoader loader) {
            this.activityRef = new WeakReference<>(loader);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // One strong reference for the whole load, so the loader cannot be cleared midway.
            CountdownLoader loader = activityRef.get();
            if (loader == null)
                return false;

            // The selected id is cleared on every load, even when no birthdays exist.
            PrefStore.writePref("selected_bcd_id", "", loader.getContext());

            BirthdayRepository birthdayDao = new BirthdayRepository(loader.getContext());

            // With no birthdays, false is returned and onPostExecute posts EditBirthdayEvent(null).
            if (!birthdayDao.hasBirthdays())
                return false;

            PageDao pageDao = new PageDao(loader.getContext());

            ArrayList<Birthday> birthdays = birthdayDao.getAllBirthdays();

            ArrayList<BirthdayPage> pages = pageDao.getAllPages();

            // These fields are written off the main thread and read in onPostExecute.
            loader.countdowns = BirthdayUtils.getInstance().searchBirthdays(new ArrayList<>(), birthdays, pages, null);

            loader.unfinishedBirthdayId = BirthdayUtils.getInstance().getFirstPage1Id(birthdays, pages);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean hasBirthdays) {

            CountdownLoader loader = activityRef.get();
            if (loader == null)
                return;

            // Order of precedence: a non-empty first page id wins. Otherwise a single countdown
            // posts its id, and more than one posts OpenHomeEvent. An empty list posts
            // nothing.
            if (hasBirthdays) {
                if (loader.unfinishedBirthdayId != null && !loader.unfinishedBirthdayId.isEmpty()) {
                    EventBus.getInstance().post(new EditBirthdayEvent(loader.unfinishedBirthdayId));
                } else {
                    if (loader.countdowns != null && loader.countdowns.size() == 1) {

                        String birthdayId = String.valueOf(loader.countdowns.get(0).getId());

                        EventBus.getInstance().post(new OpenCountDownEvent(birthdayId));
                    } else if (loader.countdowns != null && loader.countdowns.size() > 1) {
                        EventBus.getInstance().post(new OpenHomeEvent());
                    }
                }
            } else {

                EventBus.getInstance().post(new EditBirthdayEvent(null));

            }

        }
    }
}
