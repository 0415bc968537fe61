/*
 * Blurs bitmaps with RenderScript's intrinsic blur through one RenderScript context made by init.
 * getInstance throws until init has run, so init must be called first; later init calls return
 * early and keep the first context.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurKit {

    private static BlurKit instance;

    private RenderScript renderScript;

    /**
     * scale shrinks the bitmap and the canvas matrix together so the whole view still fits: a 1080
     * by 1920 view at 0.5 gives 540 by 960.
     */
    private Bitmap captureView(View view, float scale) {

        Bitmap bitmap = Bitmap.createBitmap(
                (int) (view.getWidth() * scale),
                (int) (view.getHeight() * scale),
                Bitmap.Config.ARGB_4444
        );

        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        canvas.setMatrix(matrix);
        view.draw(canvas);

        return bitmap;

    }

    public static BlurKit getInstance() {

        if (instance == null) {
            throw new RuntimeException("BlurKit not initialized!");
        }

        return instance;

    }

    public static void init(Context context) {

        if (instance != null) {
            return;
        }

        instance = new BlurKit();
        instance.renderScript = RenderScript.create(context);

    }

    /**
     * Writes the blurred pixels back into input and returns that same bitmap; the allocations and
     * script are freed on each call. ScriptIntrinsicBlur accepts radii above 0 up to 25.
     */
    public Bitmap blur(Bitmap input, int radius) {

        Allocation inAlloc = Allocation.createFromBitmap(renderScript, input);
        Allocation outAlloc = Allocation.createTyped(renderScript, inAlloc.getType());

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(
                renderScript,
                Element.U8_4(renderScript)
        );

        blurScript.setRadius(radius);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(input);
        inAlloc.destroy();
        outAlloc.destroy();
        blurScript.destroy();

        return input;

    }

    /**
     * Captures at full size, so the view's width and height must be above zero for the bitmap to
     * be created.
     */
    public Bitmap blurView(View view, int radius) {

        Bitmap bitmap = captureView(view, 1f);
        return blur(bitmap, radius);

    }

}
