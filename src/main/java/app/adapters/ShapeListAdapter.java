/*
 * Shows shape drawables by resource id, loaded with Glide, and marks the one equal to
 * ThemeStyler.bgImageResId, the current background shape. Every entry, including 0, is passed to
 * Glide.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.style.ThemeStyler;

import com.selvaria.app.R;

import java.util.List;

public class ShapeListAdapter extends ArrayAdapter<Integer> {

    private final List<Integer> shapes;

    public ShapeListAdapter(Context context, List<Integer> shapes) {
        super(context, 0, shapes);
        this.shapes = shapes;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.adapter_editor_list_shape, parent, false);
        }

        ImageView bgView = view.findViewById(R.id.shapeView);
        View indicatorView = view.findViewById(R.id.indicator_selected);

        Glide.with(getContext()).load(shapes.get(position)).centerInside().into(bgView);
        // Visibility is set on both branches because a recycled row may have been the marked one;
        // every entry equal to the current id is marked.
        if (shapes.get(position).intValue() == ThemeStyler.bgImageResId) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        return view;
    }

}
