package app.drawables;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import transition.DrawableTransitionFactory;

public final class DrawableOptions extends TransitionOptions<DrawableOptions, Drawable> {
    /**
     * Each factory starts from fresh options, so presets never share state.
     */
    public static DrawableOptions defaults() {
        return new DrawableOptions().withDefaultTransition();
    }

    /**
     * The duration is in milliseconds, for example 300 for a 0.3 second transition.
     */
    public static DrawableOptions withTransitionDuration(int durationMillis) {
        return new DrawableOptions().setTransitionDuration(durationMillis);
    }

    public DrawableOptions withDefaultTransition() {
        return withTransition(new DrawableTransitionFactory.Builder());
    }

    public DrawableOptions setTransitionDuration(int durationMillis) {
        return withTransition(new DrawableTransitionFactory.Builder(durationMillis));
    }

    public DrawableOptions withTransition(DrawableTransitionFactory.Builder transitionFactory) {
        return withTransitionOptions(transitionFactory.build());
    }

    public DrawableOptions withTransitionOptions(DrawableTransitionFactory transitionOptions) {
        return e(transitionOptions);
    }
}
