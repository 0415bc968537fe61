/*
 * Lists font names, each drawn in its own typeface, and marks the font currently chosen for the
 * element being edited. Typefaces are loaded from assets named "<font>.ttf" and kept in a static
 * cache shared by every instance, so a font file is read at most once per process. The current
 * font comes from ThemeStyler's static fields, chosen by its meta tag.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.style.ThemeStyler;

import com.selvaria.app.R;
import com.selvaria.app.models.UiElement;

import java.util.Hashtable;
import java.util.List;

public class FontListAdapter extends ArrayAdapter<String> {

    /**
     * Static, so cached typefaces outlive any one adapter; entries are added and never removed.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();
    private final Context context;
    private final List<String> fonts;

    public FontListAdapter(Context context, List<String> fonts) {
        super(context, 0, fonts);
        this.context = context;
        this.fonts = fonts;
    }

    /**
     * The check and the insert sit in one synchronized block, so two threads cannot both create
     * the same typeface. A name with no matching asset makes createFromAsset throw.
     */
    private Typeface loadTypeface(String fontName) {
        synchronized (fontCache) {
            if (!fontCache.containsKey(fontName)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("%s.ttf", fontName));
                fontCache.put(fontName, t);
            }
            return fontCache.get(fontName);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.adapter_editor_list_font, parent, false);
        }

        TextView nameView = view.findViewById(R.id.fontView);
        View indicatorView = view.findViewById(R.id.indicator_selected);

        nameView.setText(fonts.get(position));
        nameView.setTypeface(loadTypeface(fonts.get(position)));

        String currentTag = ThemeStyler.metaTag;
        String currentFont = ThemeStyler.themeFont;
        // The meta tag picks which font field counts as current; a tag that matches none of these
        // four keeps the theme-wide font.
        if (currentTag.equals(UiElement.META_TITLE_TAG)) {
            currentFont = ThemeStyler.nameFont;
        } else if (currentTag.equals(UiElement.META_DATE_TAG)) {
            currentFont = ThemeStyler.dateFont;
        } else if (currentTag.equals(UiElement.META_DIGIT_TAG)) {
            currentFont = ThemeStyler.digitFont;
        } else if (currentTag.equals(UiElement.META_BOTTOM_TAG)) {
            currentFont = ThemeStyler.postContentFont;
        }
        // Exact string comparison with the list entry; currentFont must not be null here.
        if (currentFont.equals(fonts.get(position))) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        return view;
    }

}
