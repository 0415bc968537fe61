/*
 * Shows frame drawables by resource id and marks the one equal to ThemeStyler.bgFrameResId, the
 * frame currently chosen. The id 0 stands for no frame. It is not passed to Glide and shows a
 * "none" icon instead.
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

public class FrameListAdapter extends ArrayAdapter<Integer> {

    private final List<Integer> frames;

    public FrameListAdapter(Context context, List<Integer> frames) {
        super(context, 0, frames);
        this.frames = frames;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.adapter_editor_list_frame, parent, false);
        }

        ImageView bgView = view.findViewById(R.id.shapeView);
        View indicatorView = view.findViewById(R.id.indicator_selected);

        // Glide is skipped for 0 because 0 is never a valid resource id.
        if (frames.get(position) != 0) {
            Glide.with(getContext()).load(frames.get(position)).centerInside().into(bgView);
        }
        // When the current frame is 0, the "none" entry is the one marked.
        if (frames.get(position).intValue() == ThemeStyler.bgFrameResId) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        // A recycled row keeps whatever image it showed last, so the 0 entry sets its icon
        // explicitly.
        if (frames.get(position) == 0) {
            bgView.setImageResource(R.drawable.ic_none);
        }

        return view;
    }

}
