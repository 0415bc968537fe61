/*
 * Checks the about screen by building it in setUp with the source extra, reading its version
 * label, firing its mail link and its two store buttons, and reading each resulting intent from
 * the application's shadow through next(). Both tests share the one controller built before each
 * test and destroyed after it. The second test also registers a store activity that accepts market
 * links, so the rate button resolves to the market scheme instead of the web address.
 */
package com.selvaria.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.selvaria.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.Host;

/** The about page, opened from the list's menu as HomeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private ActivityController<AboutActivity> controller;
    private AboutActivity about;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("ARG_ACTIVITY_SOURCE", "Home");
        controller = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        about = controller.get();
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying ends the screen's lifecycle before setUp builds a fresh
        // one for the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheVersionAndSendsMailRateAndOtherAppIntents() {
        assertEquals("Version 0.1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        TextView paragraph = about.findViewById(R.id.paragraph_two);
        // The first URL span in the second paragraph is the mail link; calling its onClick starts
        // a view intent for that address.
        URLSpan[] links = ((Spanned) paragraph.getText()).getSpans(0, paragraph.length(), URLSpan.class);
        links[0].onClick(paragraph);
        assertEquals("mailto:team@sample-mail.example", next().getDataString());

        // Idling between clicks lets the next click through; the second test shows that a click
        // with no such wait starts nothing.
        Host.idle(11);
        about.findViewById(R.id.rate_this_app).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.selvaria.app", next().getDataString());

        Host.idle(11);
        about.findViewById(R.id.btn_install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.selvaria.ecd", next().getDataString());
    }

    @Test
    public void aTapInTheFirstSecondIsRefusedAndAStoreAppGetsTheMarketLink() {
        about.findViewById(R.id.rate_this_app).performClick();
        // next() returns null when no activity was started, so this proves the early tap was
        // refused.
        assertNull(next());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        PackageManager pm = about.getPackageManager();
        // An activity with a VIEW filter in the DEFAULT category for the market scheme makes
        // market intents resolve, so the rate button now sends the market link.
        shadowOf(pm).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(store, filter);
        Host.idle(11);
        about.findViewById(R.id.rate_this_app).performClick();
        assertEquals("market://details?id=com.selvaria.app", next().getDataString());
    }

    private static Intent next() {
        // Each call removes the oldest started intent, so successive calls read the clicks in
        // order and return null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
