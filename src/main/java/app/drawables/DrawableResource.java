/*
 * Base Glide resource holding one non-null drawable; subclasses supply sizing and recycling.
 * initialize prepares the bitmap before display, and get hands out a fresh copy per call where the
 * drawable allows it.
 */
package app.drawables;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T resource;

    public DrawableResource(T resource) {
        // checkNotNull throws on a null drawable, so resource is never null afterwards.
        this.resource = Preconditions.checkNotNull(resource);
    }

    @Override
    public void initialize() {
        // Uploads the underlying bitmap ahead of the first draw
        T drawable = this.resource;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }

    @Override
    public final T get() {
        Drawable.ConstantState constantState = resource.getConstantState();
        // With a constant state, each caller gets its own drawable from newDrawable; without one,
        // every caller gets the same instance.
        return constantState == null ? resource : (T) constantState.newDrawable();
    }
}
