/*
 * Keeps one frame animation, passed to the constructor and held unchanged in a final field.
 */
package wa.vdostatus.maker.utils;

import android.graphics.drawable.AnimationDrawable;

/**
 * Holds a frame animation.
 */
public class FrameAnimationWrapper {

    private final AnimationDrawable animation;

    public FrameAnimationWrapper(AnimationDrawable animation) {
        this.animation = animation;
    }
}
