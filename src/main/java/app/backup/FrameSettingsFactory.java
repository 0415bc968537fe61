/*
 * Maps a frame drawable resource id to a new FrameSettings on each call; any id not listed gets
 * default values.
 */
package app.backup;

import com.selvaria.app.R;

public class FrameSettingsFactory {

    public static FrameSettings forFrame(int drawable) {

        FrameSettings s = new FrameSettings();

        // The stamp and curves frames are the only ones with dots and offsets; their tile sizes
        // are 40 and 30.
        if (drawable == R.drawable.bg_frame_stamp) {

            s.setDotCount(30);
            s.setOffsetX(6.05f);
            s.setOffsetY(6.07f);
            s.setTileSize(40);
            s.setScale(1.0f);

        } else if (drawable == R.drawable.bg_frame_curves) {

            s.setDotCount(19);
            s.setOffsetX(4.22f);
            s.setOffsetY(4.22f);
            s.setTileSize(30);
            s.setScale(1.0f);

        } else if (drawable == R.drawable.bg_frame_pink_dots) {

            // The pink dots and red pattern frames share identical values.
            s.setDotCount(0);
            s.setOffsetX(0f);
            s.setOffsetY(0f);
            s.setTileSize(10);
            s.setScale(1.3f);

        } else if (drawable == R.drawable.bg_frame_red_pattern) {

            s.setDotCount(0);
            s.setOffsetX(0f);
            s.setOffsetY(0f);
            s.setTileSize(10);
            s.setScale(1.3f);

        } else if (drawable == R.drawable.bg_frame_scratch) {

            // Only this frame sets a shift, to -8.
            s.setDotCount(0);
            s.setOffsetX(0f);
            s.setOffsetY(0f);
            s.setTileSize(10);
            s.setScale(1.2f);
            s.setShift(-8);

        } else {

            // Same values as a freshly built FrameSettings.
            s.setDotCount(0);
            s.setOffsetX(0f);
            s.setOffsetY(0f);
            s.setTileSize(10);
            s.setScale(1.0f);

        }

        return s;

    }

}
