package com.selvaria.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.selvaria.app.R;

import app.database.BirthdayRepository;
import app.database.PageDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import testing.Host;

/**
 * What the start, continue, migration and home tests share: birthdays stored through the app's
 * repositories as its wizard stores them, and the screens they open.
 */
final class StoredCountdowns {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Stores a birthday as step 1 of the wizard does, and as step 2 does when complete. */
    static long save(String title, LocalDateTime birth, boolean complete) {
        Context context = RuntimeEnvironment.getApplication();
        long id = new BirthdayRepository(context).addBirthday("u1", title, "null", null,
                birth.format(DateTimeFormatter.ofPattern("M/d/yyyy")), birth.format(DateTimeFormatter.ofPattern("h:mm a")),
                "", "", "0.0", "0.0", birth.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00")));
        PageDao pages = new PageDao(context);
        pages.savePage("u1", String.valueOf(id), "page1", "1");
        if (complete) {
            pages.savePage("u1", String.valueOf(id), "page2", "1");
        }
        return id;
    }

    /** Keeps a built screen, to be destroyed by {@link #closeAll()}. */
    <T extends ActivityController<?>> T keep(T controller) {
        opened.add(controller);
        return controller;
    }

    /** Opens the landing page as the launcher does (MAIN/LAUNCHER), once the screens of an earlier run are gone. */
    ActivityController<LandingActivity> launchLanding() {
        closeScreens();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LandingActivity.class);
        return keep(Robolectric.buildActivity(LandingActivity.class, intent).setup());
    }

    /** Taps Continue on the landing page once the page has shown its content. */
    static void tapContinue(LandingActivity landing) {
        Host.idle(15);
        landing.findViewById(R.id.btn_settings).performClick();
    }

    void closeAll() {
        closeScreens();
        Host.clearDatabase();
    }

    private void closeScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The next screen the app started, waiting for it a while; null when none was started. */
    static Intent nextScreen(int max) {
        Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, max);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
