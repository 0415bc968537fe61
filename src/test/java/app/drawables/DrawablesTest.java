/*
 * Covers DrawableLoader's lookups by resource id, with and without a theme, and a Glide load whose
 * DrawableOptions transition cross-fades into an ImageView.
 */
package app.drawables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvaria.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class DrawablesTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    // Glide keeps a process-wide instance; tearing it down after each test stops requests and
    // caches from carrying over.
    Glide.tearDown();
  }

  @Test
  public void loaderLoadsByIdAndABadIdThrows() {
    Drawable close = DrawableLoader.loadDrawable(context, R.drawable.countdown_ic_close, null);
    assertTrue(close instanceof GradientDrawable);
    // The intrinsic width is 24 dp in pixels, rounded: 24 at density 1.0 and 72 at density 3.0.
    assertEquals(Math.round(24 * context.getResources().getDisplayMetrics().density), close.getIntrinsicWidth());

    assertTrue(DrawableLoader.loadDrawable(context, R.drawable.countdown_ic_close, context.getTheme())
        instanceof GradientDrawable);
    // Id 0 is never a valid resource, so the lookup throws NotFoundException rather than returning
    // null; loadDrawableFromContext fails the same way for an id with no resource.
    assertThrows(Resources.NotFoundException.class, () -> DrawableLoader.loadDrawable(context, 0, null));
    assertThrows(Resources.NotFoundException.class,
        () -> DrawableLoader.loadDrawableFromContext(context, context, 0x7f0fffff));
  }

  @Test
  public void transitionCrossFadesTheLoadedDrawableIntoAnImageView() {
    ImageView view = new ImageView(context);
    Drawable close = DrawableLoader.loadDrawable(context, R.drawable.countdown_ic_close, null);

    // override fixes the size at 24 by 24, so the load does not wait for the detached view to be
    // measured.
    Glide.with(context).load(close).override(24, 24).transition(DrawableOptions.withTransitionDuration(300)).into(view);

    // The load completes on background threads; idleUntil keeps advancing, up to 50 rounds, until
    // the view holds the TransitionDrawable.
    assertTrue(Host.idleUntil(() -> view.getDrawable() instanceof TransitionDrawable, 50));
    TransitionDrawable fade = (TransitionDrawable) view.getDrawable();
    // Layer 0 is what was shown before, and layer 1 is the loaded drawable the fade ends on.
    assertEquals(2, fade.getNumberOfLayers());
    assertTrue(fade.getDrawable(1) instanceof GradientDrawable);
  }
}
