/*
 * Lists background colors for text, including an empty entry that means no background, and marks
 * the one matching the current text background of the element being edited. A colored entry shows
 * a circle tinted with its parsed color, and the empty string shows a "none" icon. The current
 * value comes from ThemeStyler's static fields, chosen by its meta tag.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.style.ThemeStyler;

import com.selvaria.app.R;
import com.selvaria.app.models.UiElement;

import java.util.List;

public class TextColorListAdapter extends ArrayAdapter<String> {

    private final List<String> colors;

    public TextColorListAdapter(Context context, List<String> colors) {
        super(context, 0, colors);
        this.colors = colors;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.adapter_editor_list_text_color, parent, false);
        }

        String color = colors.get(position);

        ImageView colorView = view.findViewById(R.id.colorView);
        View indicatorView = view.findViewById(R.id.indicator_selected);

        // The image is set on both branches because a recycled row may hold the other one. Only a
        // non-empty string is parsed, since Color.parseColor would throw on "".
        if (!color.equals("")) {
            colorView.setImageResource(R.drawable.ic_bg_circle_30dp);
            colorView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        } else {
            colorView.setImageResource(R.drawable.ic_none);
        }

        String currentTag = ThemeStyler.metaTag;
        String currentColor = ThemeStyler.themeTextBgColor;
        // The meta tag picks which background field counts as current; a tag that matches none of
        // these four keeps the theme-wide text background.
        if (currentTag.equals(UiElement.META_TITLE_TAG)) {
            currentColor = ThemeStyler.nameTextBgColor;
        } else if (currentTag.equals(UiElement.META_DATE_TAG)) {
            currentColor = ThemeStyler.dateTextBgColor;
        } else if (currentTag.equals(UiElement.META_DIGIT_TAG)) {
            currentColor = ThemeStyler.digitTextBgColor;
        } else if (currentTag.equals(UiElement.META_BOTTOM_TAG)) {
            currentColor = ThemeStyler.postContentTextBgColor;
        }
        // A null current color marks nothing; an empty current color marks the "none" entry.
        if (currentColor != null && currentColor.equals(colors.get(position))) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        return view;
    }

}
