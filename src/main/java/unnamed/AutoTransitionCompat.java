package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * The default transition: views that appear fade in, views that disappear fade out and views that
 * keep their parent but change bounds move to their new bounds. A view whose parent appears or
 * disappears with it is left to its parent's fade.
 */
class AutoTransitionCompat extends TransitionCompat {
    private static final long DURATION = 300;

    @Override
    Animator createAnimator(ViewGroup sceneRoot, final View view, final Values start, Values end) {
        boolean wasVisible = start != null && start.visible;
        boolean isVisible = end != null && end.visible;
        Animator animator = null;
        if (wasVisible && isVisible) {
            if (start.parent == end.parent && (start.left != end.left || start.top != end.top
                    || start.right != end.right || start.bottom != end.bottom)) {
                animator = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofInt("left", start.left, end.left),
                        PropertyValuesHolder.ofInt("top", start.top, end.top),
                        PropertyValuesHolder.ofInt("right", start.right, end.right),
                        PropertyValuesHolder.ofInt("bottom", start.bottom, end.bottom));
            }
        } else if (isVisible) {
            if (end.parent == sceneRoot || isCaptured((View) end.parent, true)) {
                animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, end.alpha);
            }
        } else if (wasVisible && (start.parent == sceneRoot || isCaptured((View) start.parent, false))) {
            if (end != null) {
                final int visibility = view.getVisibility();
                // shown for drawing only, so that it fades where it was and asks for no new layout
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    view.setTransitionVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                animator = ObjectAnimator.ofFloat(view, View.ALPHA, start.alpha, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(visibility);
                        view.setAlpha(start.alpha);
                    }
                });
            } else if (view.getParent() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // a removed view fades out in its old parent's overlay
                final ViewGroupOverlay overlay = ((ViewGroup) start.parent).getOverlay();
                overlay.add(view);
                animator = ObjectAnimator.ofFloat(view, View.ALPHA, start.alpha, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        overlay.remove(view);
                        view.setAlpha(start.alpha);
                    }
                });
            }
        }
        if (animator != null) {
            animator.setDuration(DURATION);
        }
        return animator;
    }
}
