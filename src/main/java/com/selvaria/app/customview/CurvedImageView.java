package com.selvaria.app.customview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners, so that its background matches the rounded image
 * loaded into it.
 */
public class CurvedImageView extends ImageView {

    private static final float CORNER_RADIUS = 20f;

    public CurvedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), CORNER_RADIUS);
            }
        });
        setClipToOutline(true);
    }
}
