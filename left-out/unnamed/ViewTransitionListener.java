/*
 * Manages a view's alpha and layer type during an animation and its scene transition. On animation
 * start it may switch the view to a hardware layer and records that in layerChanged, which the end
 * callback reads to restore no layer. Cancellation and a normal end reset the transition alpha to
 * 1. Pause stores the current alpha under a view tag, and resume clears that tag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.app.chromux.R;

public final class ViewTransitionListener extends AnimatorListenerAdapter implements TransitionCallbacks {
    /**
     * Set only when onAnimationStart added the hardware layer, so the end callback removes only a
     * layer this listener added.
     */
    public boolean layerChanged = false;
    public final View view;

    public ViewTransitionListener(View view) {
        this.view = view;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        ViewUtilsHolder.impl.setTransitionAlpha(this.view, 1.0f);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        onAnimationEnd(animator, false);
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        View view = this.view;
        // Use a hardware layer while animating if the view has none
        if (view.hasOverlappingRendering() && view.getLayerType() == 0) {
            this.layerChanged = true;
            view.setLayerType(2, null);
        }
    }

    @Override
    public final void onTransitionCancel(SceneTransition transition) {
    }

    @Override
    public final void onTransitionEnd(SceneTransition transition) {
        throw null;
    }

    @Override
    public final void onTransitionPause(SceneTransition transition) {
        View view = this.view;
        // A visible view (visibility 0) stores its transition alpha, while an invisible or gone
        // view stores 0.
        view.setTag(R.id.transition_pause_alpha, Float.valueOf(view.getVisibility() == 0 ? ViewUtilsHolder.impl.getTransitionAlpha(view) : 0.0f));
    }

    @Override
    public final void onTransitionResume(SceneTransition transition) {
        this.view.setTag(R.id.transition_pause_alpha, null);
    }

    @Override
    public final void onTransitionStart(SceneTransition transition) {
        throw null;
    }

    @Override
    public final void onTransitionStart(SceneTransition transition, boolean z) {
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean z) {
        if (this.layerChanged) {
            this.view.setLayerType(0, null);
        }
        // The alpha is reset to 1 only when z is false; the layer is restored either way.
        if (!z) {
            KeyDerivation viewUtils = ViewUtilsHolder.impl;
            View view = this.view;
            viewUtils.setTransitionAlpha(view, 1.0f);
            viewUtils.getClass();
        }
    }

    @Override
    public final void onTransitionEnd(SceneTransition transition, boolean z) {
    }
}
