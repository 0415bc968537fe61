package testing;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code in the host. Robolectric's default ShadowViewAnimator keeps a
 * child index of its own and never moves ViewAnimator's, which ViewSwitcher.getNextView reads, so
 * every TextSwitcher.setText wrote the same child and every second change showed an empty one (a
 * countdown's seconds, a quote). Set for every test in robolectric.properties; no methods of its own.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
