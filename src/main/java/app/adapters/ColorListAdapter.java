/*
 * Fills a list of color swatches from color strings and marks the one that matches the text color
 * of the element being edited. Each row tints an image with its parsed color. It then reads the
 * editor's static state in ThemeStyler to find the current color. The adapter keeps no selection
 * of its own, so a change to that state shows only when rows are redrawn.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.style.ThemeStyler;

import com.selvaria.app.R;
import com.selvaria.app.models.UiElement;

import java.util.List;

public class ColorListAdapter extends ArrayAdapter<String> {

    private final List<String> colors;

    public ColorListAdapter(Context context, List<String> colors) {
        super(context, 0, colors);
        this.colors = colors;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.adapter_editor_list_text_color, parent, false);
        }

        ImageView colorView = view.findViewById(R.id.colorView);
        View indicatorView = view.findViewById(R.id.indicator_selected);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // entry must be a parseable color such as "#FF0000".
        colorView.setColorFilter(Color.parseColor(colors.get(position)), PorterDuff.Mode.SRC_IN);

        String currentTag = ThemeStyler.metaTag;
        String currentColor = ThemeStyler.themeTextColor;

        Log.d("gfhfffh", "====" + currentColor);

        // The meta tag picks which color field counts as current; a tag that matches none of these
        // four keeps the theme-wide text color.
        if (currentTag.equals(UiElement.META_TITLE_TAG)) {
            currentColor = ThemeStyler.nameTextColor;
        } else if (currentTag.equals(UiElement.META_DATE_TAG)) {
            currentColor = ThemeStyler.dateTextColor;
        } else if (currentTag.equals(UiElement.META_DIGIT_TAG)) {
            currentColor = ThemeStyler.digitTextColor;
        } else if (currentTag.equals(UiElement.META_BOTTOM_TAG)) {
            currentColor = ThemeStyler.postContentTextColor;
        }
        // Matching is exact string equality, so "#ffffff" and "#FFFFFF" count as different colors
        // here; currentColor must not be null.
        if (currentColor.equals(colors.get(position))) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        return view;
    }

}
