/*
 * Loads a drawable resource, trying AppCompat's loader first and falling back to the framework
 * loader through ResourcesCompat. Both public entry points go through loadDrawableWithFallback.
 * loadDrawable uses one context for both roles, while loadDrawableFromContext takes resources from
 * a second context and passes no theme.
 */
package app.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableLoader {
    /**
     * Shared by all callers. Once AppCompat classes are found missing it stays false, and later
     * loads go straight to the framework path.
     */
    private static volatile boolean appCompatAvailable = true;

    private static Drawable loadDrawableWithFallback(Context configuredContext, Context resourceContext, int resourceId, Resources.Theme theme) {
        try {
            if (appCompatAvailable) {
                return loadAppCompatDrawable(resourceContext, resourceId, theme);
            }
        } catch (NoClassDefFoundError ignored) {
            // AppCompat is absent, so this call and every later one use the framework loader
            // below.
            appCompatAvailable = false;
        } catch (IllegalStateException ex) {
            // Only resources of another package may fall back to the plain context lookup
            if (!configuredContext.getPackageName().equals(resourceContext.getPackageName())) {
                return ContextCompat.getDrawable(resourceContext, resourceId);
            }
            // For the app's own package, the AppCompat failure is rethrown rather than hidden.
            throw ex;
        } catch (Resources.NotFoundException ignored) {
        }
        // Reached when AppCompat is disabled or reported the resource missing; a null theme is
        // replaced by the resource context's theme.
        Resources.Theme usedTheme = theme == null ? resourceContext.getTheme() : theme;
        return loadFrameworkDrawable(resourceContext, resourceId, usedTheme);
    }

    private static Drawable loadFrameworkDrawable(Context context, int resourceId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resourceId, theme);
    }

    private static Drawable loadAppCompatDrawable(Context context, int resourceId, Resources.Theme theme) {
        Context wrappedContext = theme != null
                ? new ContextThemeWrapper(context, theme)
                : context;
        return AppCompatResources.getDrawable(wrappedContext, resourceId);
    }

    public static Drawable loadDrawable(Context context, int resourceId, Resources.Theme theme) {
        return loadDrawableWithFallback(context, context, resourceId, theme);
    }

    public static Drawable loadDrawableFromContext(Context configuredContext, Context resourceContext, int resourceId) {
        return loadDrawableWithFallback(configuredContext, resourceContext, resourceId, null);
    }
}
