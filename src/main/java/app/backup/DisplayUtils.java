package app.backup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Screen maths and text styling for the countdown views.
 */
public class DisplayUtils {

    private static DisplayUtils instance;

    private DisplayUtils() {
    }

    public static synchronized DisplayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    public float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the size in sp and the font of that name from the font resources (lower case), when
     * the app has it.
     */
    public void applyFont(TextView view, String font, int size, Context context) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        if (font == null || font.trim().isEmpty()) {
            return;
        }
        int fontId = context.getResources().getIdentifier(font.trim().toLowerCase().replace(' ', '_'), "font", context.getPackageName());
        if (fontId != 0) {
            Typeface typeface = ResourcesCompat.getFont(context, fontId);
            if (typeface != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
