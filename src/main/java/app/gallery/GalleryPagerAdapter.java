/*
 * Builds each tab's fragment and title from two parallel arrays indexed by pager position. The tab
 * count is fixed once, in the constructor, from the navigation hint, so positions past it are
 * never requested.
 */
package app.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selvaria.app.R;

/**
 * The gallery's tabs: backgrounds, then card backgrounds. Opened from the edit wizard or the design
 * screen ("EditActivity", "Design"), it holds the backgrounds tab alone.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    /**
     * TYPES and TITLES are parallel arrays: index 0 is backgrounds and index 1 is card
     * backgrounds. With a count of 1, only index 0 is used.
     */
    private static final String[] TYPES = {"bg", "card_bg"};
    private static final int[] TITLES = {R.string.tab_backgrounds, R.string.tab_card_backgrounds};

    private final Context context;
    private final int count;

    public GalleryPagerAdapter(Context context, FragmentManager fm, String navNext) {
        // With this behaviour only the visible fragment reaches the resumed state; the others stop
        // at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        // Null becomes empty, and the match ignores case and surrounding spaces; for example, "
        // design " still limits the pager to one tab.
        String next = navNext == null ? "" : navNext.trim();
        this.count = next.equalsIgnoreCase("EditActivity") || next.equalsIgnoreCase("Design") ? 1 : TYPES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets a 1-based number, so position 0 passes 1 together with "bg".
        return GalleryFragment.newInstance(position + 1, TYPES[position]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
