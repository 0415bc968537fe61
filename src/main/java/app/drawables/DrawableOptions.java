/*
 * Glide transition options for drawable loads that always use a cross-fade. The static factories
 * create an instance, and each instance method builds a DrawableCrossFadeFactory and hands it to
 * Glide's transition. Each returns this type so calls can be chained.
 */
package app.drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

public final class DrawableOptions extends TransitionOptions<DrawableOptions, Drawable> {
    public static DrawableOptions defaults() {
        return new DrawableOptions().withDefaultTransition();
    }

    public static DrawableOptions withTransitionDuration(int durationMillis) {
        return new DrawableOptions().setTransitionDuration(durationMillis);
    }

    public DrawableOptions withDefaultTransition() {
        // The no-argument builder uses its own default cross-fade duration.
        return withTransition(new DrawableCrossFadeFactory.Builder());
    }

    public DrawableOptions setTransitionDuration(int durationMillis) {
        return withTransition(new DrawableCrossFadeFactory.Builder(durationMillis));
    }

    public DrawableOptions withTransition(DrawableCrossFadeFactory.Builder transitionFactory) {
        return withTransitionOptions(transitionFactory.build());
    }

    public DrawableOptions withTransitionOptions(DrawableCrossFadeFactory transitionOptions) {
        return transition(transitionOptions);
    }
}
