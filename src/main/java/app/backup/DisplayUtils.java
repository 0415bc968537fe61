package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** Gap between the date line and the top of the sticker. */
    public int getDateOffset(Context context) {
        return (int) dpToPx(context, 30);
    }

    /** Gap between the title's top and the date line, for a title of that many lines. */
    public int getTitleOffset(Context context, int lineCount) {
        return (int) dpToPx(context, 5 + 30 * Math.max(1, lineCount));
    }

    /** The sticker is centred horizontally. */
    public int getStickerX(Context context, int screenWidth) {
        return screenWidth / 2 - (int) dpToPx(context, ThemeStyler.bgImageSize) / 2;
    }

    /** The sticker's top sits at a quarter of the screen height. */
    public int getStickerY(Context context, int screenHeight) {
        return screenHeight / 4;
    }

    private int getStickerBottom(Context context, int screenHeight) {
        float height = dpToPx(context, ThemeStyler.bgImageSize) * ShapeConfigs.forResourceId(ThemeStyler.bgImageResId).getScale();
        return getStickerY(context, screenHeight) + (int) height;
    }

    /** The digit labels sit just below the digits, which are centred in the sticker. */
    public int getTextsY(Context context, int screenHeight) {
        return (getStickerY(context, screenHeight) + getStickerBottom(context, screenHeight)) / 2 + (int) dpToPx(context, 24);
    }

    public int getMessageY(Context context, int screenHeight) {
        return getStickerBottom(context, screenHeight) + (int) dpToPx(context, 8);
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

    public int getQuotesY(Context context, int screenHeight) {
        return getMessageY(context, screenHeight) + (int) dpToPx(context, 48);
    }

    /** The view as a TextView whose text can be selected or not. */
    public TextView asTextView(View view, boolean selectable) {
        TextView textView = (TextView) view;
        textView.setTextIsSelectable(selectable);
        return textView;
    }

    /**
     * Draws the view into "<name>.jpg" in the temp folder and returns its path, or "" when the
     * file cannot be written.
     */
    public String saveScreenshot(View view, String name, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(FileStorage.getInstance().getTempDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
