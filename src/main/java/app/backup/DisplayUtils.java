package app.backup;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;

import app.style.ThemeStyler;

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
     * Sets the size in sp and the font of that name from the asset "<font>.ttf", when the app has
     * it.
     */
    public void applyFont(TextView view, String font, int size, Context context) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        if (font == null || font.trim().isEmpty()) {
            return;
        }
        try {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), font.trim() + ".ttf"));
        } catch (RuntimeException e) {
            // no such font asset: the view keeps its typeface
        }
    }

    /**
     * Gap between the date line and the sticker below it.
     */
    public int getDateOffset(Context context) {
        return (int) dpToPx(context, 30);
    }

    public int getStickerY(Context context, int windowHeight) {
        return windowHeight / 4;
    }

    /**
     * The digits sit in the middle of the default sticker.
     */
    public int getDigitsY(Context context, int windowHeight) {
        return windowHeight * 45 / 100;
    }

    public int getMessageY(Context context, int windowHeight) {
        return windowHeight * 3 / 4;
    }

    /**
     * Digits and colons: the digit font.
     */
    public void applyColonFonts(ArrayList<TextView> views, Context context) {
        for (TextView view : views) {
            applyFont(view, ThemeStyler.digitFont, ThemeStyler.digitTextSize, context);
        }
    }

    /**
     * The days, hours, minutes and seconds labels: the digit label font.
     */
    public void applyLabelFonts(ArrayList<TextView> views, Context context) {
        for (TextView view : views) {
            applyFont(view, ThemeStyler.digitLabelFont, ThemeStyler.labelTextSize, context);
        }
    }
}
