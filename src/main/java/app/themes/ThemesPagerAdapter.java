/*
 * Gives a view pager exactly one page, a ThemesFragment; because getCount returns 1, getItem is
 * only ever asked for position 0.
 */
package app.themes;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The themes screen's single page: the list of published themes.
 */
public class ThemesPagerAdapter extends FragmentPagerAdapter {

    public ThemesPagerAdapter(Context context, FragmentManager fm) {
        // Only the page currently on screen is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return new ThemesFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
