package app.drawables;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import frames.FrameDrawable;

import resource.Preparable;
import resource.ResourceHolder;

import util.Checks;

/**
 * Holds one non-null drawable and hands out copies of it.
 */
public abstract class DrawableResource<T extends Drawable> implements ResourceHolder<T>, Preparable {
    protected final T resource;

    public DrawableResource(T resource) {
        this.resource = (T) Checks.checkNotNull(resource);
    }

    @Override
    public void prepare() {
        // Uploads the underlying bitmap ahead of the first draw
        T drawable = this.resource;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof FrameDrawable) {
            ((FrameDrawable) drawable).getFrameBitmap().prepareToDraw();
        }
    }

    @Override
    public final T get() {
        Drawable.ConstantState constantState = resource.getConstantState();
        // A new drawable from the shared constant state keeps callers' bounds and alpha apart.
        // Drawables without a constant state return the same instance each time.
        return constantState == null ? resource : (T) constantState.newDrawable();
    }
}
