package testing;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowNativePath;

/**
 * The host's Path.op (java.awt areas in Robolectric's legacy graphics) takes minutes on the quotes
 * time picker's AM/PM shapes; this answers at once with an empty path (no overlap), which only
 * changes how a shape's edges would be drawn. Set for every test in robolectric.properties, so that
 * every Path of the shared sandbox has this shadow in legacy graphics; its picker, as Robolectric's
 * own ShadowPath picks, leaves native graphics (the start command) their own ShadowNativePath.
 */
@Implements(value = Path.class, isInAndroidSdk = false, shadowPicker = QuickPathOps.Picker.class)
public class QuickPathOps extends ShadowLegacyPath {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(QuickPathOps.class, ShadowNativePath.class);
        }
    }

    @RealObject
    private Path real;

    @Implementation
    @Override
    protected boolean op(Path first, Path second, Path.Op op) {
        real.reset();
        return true;
    }
}
