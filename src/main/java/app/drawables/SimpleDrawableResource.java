/*
 * Glide resource for a plain drawable that has nothing to free, sized from its intrinsic
 * dimensions.
 */
package app.drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class SimpleDrawableResource extends DrawableResource<Drawable> {
    private SimpleDrawableResource(Drawable resource) {
        super(resource);
    }

    static Resource<Drawable> wrap(Drawable resource) {
        // A null drawable returns null instead of reaching the constructor, which would throw.
        return resource != null ? new SimpleDrawableResource(resource) : null;
    }

    @Override
    public void recycle() {
    }

    /**
     * For example, 100 by 50 gives 20000. A drawable reporting -1 for one side gives a negative
     * product, which is clamped to 1.
     */
    @Override
    public int getSize() {
        // Estimated byte size at four bytes per pixel, never below one
        return Math.max(1, resource.getIntrinsicWidth() * resource.getIntrinsicHeight() * 4);
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) resource.getClass();
    }
}
