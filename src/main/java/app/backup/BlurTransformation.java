/*
 * Plugs a RenderScript blur into Glide: Glide hands each decoded bitmap to transform and calls
 * updateDiskCacheKey to key the cached result.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs with a fixed radius set at construction. All instances share one
 * RenderScript context, made on first use.
 */
public class BlurTransformation extends BitmapTransformation {

    private static RenderScript renderScript;

    /**
     * The constructor always overwrites this starting value.
     */
    private float radius = 10.5f;

    public BlurTransformation(Context context, float radius) {
        if (renderScript == null) {
            // The application context is used because the reference is static and outlives any
            // single screen.
            renderScript = RenderScript.create(context.getApplicationContext());
        }
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        // Works on a mutable ARGB_8888 copy, so the bitmap Glide passed in stays unchanged and the
        // pixels fit the four-byte U8_4 element.
        Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        RenderScript rs = renderScript;

        Allocation input =
                Allocation.createFromBitmap(
                        rs, bitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output =  Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blur.setInput(input);
        blur.setRadius(radius);
        blur.forEach(output);
        // The blurred output goes into the copy, then the allocations and script are freed; the
        // shared RenderScript context stays open.
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        blur.destroy();

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Glide keys its cached results for this transformation with these bytes, so they hold
        // the radius.
        messageDigest.update(("blur transformation" + radius).getBytes());
    }

}
