/*
 * Drives the themes screen under Robolectric by its explicit intent, as its own comment says. Each
 * test starts from an emptied database holding one stored countdown and the themes that
 * addThemesToTheDatabase inserts. It clicks a row's set-as-theme button and reads the outcome in
 * three places: ThemeDao for the stored countdown's id, the shadow's next started activity, and
 * the latest toast. themeList must run before themeItem, because it waits until the list has rows.
 * tearDown ends the screen only if a test has not already destroyed it, then empties the database
 * again.
 */
package com.selvaria.app.ui;

import static com.selvaria.app.ui.countdown.DesignCountDownActivityTest.addThemesToTheDatabase;
import static com.selvaria.app.ui.countdown.DesignCountDownActivityTest.inDays;
import static com.selvaria.app.ui.countdown.DesignCountDownActivityTest.storeCountdown;
import static com.selvaria.app.ui.countdown.DesignCountDownActivityTest.themeItem;
import static com.selvaria.app.ui.countdown.DesignCountDownActivityTest.themeNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selvaria.app.R;
import com.selvaria.app.ui.countdown.DesignCountDownActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.backup.PrefStore;
import app.database.ThemeDao;
import testing.Host;

/**
 * The themes screen. No line of the app opens it; it stays declared in the manifest, so it is
 * opened here by its intent, on a countdown stored as the wizard stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppThemesActivityTest {

    /**
     * Built anew in setUp for every test; tearDown ends its lifecycle.
     */
    private ActivityController<AppThemesActivity> controller;
    /**
     * Id of the countdown stored in setUp; every ThemeDao lookup uses it to see which theme was
     * applied.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        Host.clearDatabase();
        // Both the countdown and the themes are stored before setup() creates the screen, so its
        // first load already finds them.
        id = storeCountdown("Anna", inDays(5), false);
        addThemesToTheDatabase();
        controller = Robolectric.buildActivity(AppThemesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppThemesActivity.class)).setup();
    }

    @After
    public void tearDown() {
        // A screen that only finished is not yet destroyed, so it still gets pause, stop and
        // destroy here; one already destroyed is left alone.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Host.clearDatabase();
    }

    @Test
    public void listsThePublishedThemesAndAFreeOneAppliesAndOpensTheDesignScreen() {
        RecyclerView list = themeList();
        // Rows keep this order, so index 2 is Sunset and index 3 is Gold in the clicks below.
        assertEquals(Arrays.asList("Classic", "Meadow", "Sunset", "Gold"), themeNames(list));

        themeItem(list, 2).findViewById(R.id.btnSetAsTheme).performClick();
        // Applying a free theme ends the screen; the wait is bounded by 300 in Host.idleUntil's
        // own units.
        assertTrue(Host.idleUntil(() -> controller.get().isFinishing(), 300));

        // Row index 2 maps to theme id 3 with layout "layoutThree" in this data set.
        assertEquals(3, new ThemeDao(RuntimeEnvironment.getApplication()).getTheme(id).getId());
        assertEquals("layoutThree", new ThemeDao(RuntimeEnvironment.getApplication()).getTheme(id).getLayoutId());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DesignCountDownActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the design screen it was opened from the themes list.
        assertEquals("Themes", next.getStringExtra("ARG_ACTIVITY_SOURCE"));
    }

    @Test
    public void aPaidThemeIsRefusedWhileUnpaid() {
        RecyclerView list = themeList();

        // Row 3, Gold, is the paid theme; the refusal shows as a toast.
        themeItem(list, 3).findViewById(R.id.btnSetAsTheme).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 300));

        assertEquals(controller.get().getString(R.string.error_activating_theme), ShadowToast.getTextOfLatestToast());
        // The countdown's theme id stays 0, so the refusal stored nothing, and the screen neither
        // finishes nor starts another.
        assertEquals(0, new ThemeDao(RuntimeEnvironment.getApplication()).getTheme(id).getId());
        assertFalse(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aFreeThemeAppliesWhileNoCountdownIsSelected() {
        // An empty selected_bcd_id means no countdown is selected; a free theme must still finish
        // the screen without any toast.
        PrefStore.writePref("selected_bcd_id", "", RuntimeEnvironment.getApplication());

        themeItem(themeList(), 2).findViewById(R.id.btnSetAsTheme).performClick();
        assertTrue(Host.idleUntil(() -> controller.get().isFinishing(), 300));
        assertNull(ShadowToast.getLatestToast());
    }

    private RecyclerView themeList() {
        // The first fragment's root view is itself the RecyclerView; the cast would fail if the
        // layout wrapped it.
        RecyclerView list = (RecyclerView) controller.get().getSupportFragmentManager().getFragments().get(0).requireView();
        // Waits for at least one bound row, since themeItem reads rows that are already laid out.
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 300));
        return list;
    }

}
