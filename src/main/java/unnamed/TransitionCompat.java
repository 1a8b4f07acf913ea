/*
 * A caller takes the start snapshot with captureValues, changes the views, takes the end snapshot
 * and calls playTransition. playTransition asks createAnimator about each view and starts all the
 * animators it returns together. The transition ends when the last of those animators ends, or at
 * once when none was made; ending clears both snapshots and notifies the listeners.
 * runningAnimators is the state that playing, pausing and resuming share, and copy yields an
 * instance with none of this state.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Captures the bounds and visibility of every view under a scene root before and after a change,
 * then plays the animators that createAnimator makes from each view's two sets of values.
 */
abstract class TransitionCompat implements Cloneable {

    interface TransitionListener {
        void onTransitionEnd(TransitionCompat transition);
    }

    /** What is captured of one view. */
    static class Values {
        final ViewParent parent;
        final boolean visible;
        final float alpha;
        final int left;
        final int top;
        final int right;
        final int bottom;

        /**
         * A snapshot of one moment; later changes to the view do not alter it.
         */
        Values(View view) {
            parent = view.getParent();
            visible = view.getVisibility() == View.VISIBLE;
            alpha = view.getAlpha();
            left = view.getLeft();
            top = view.getTop();
            right = view.getRight();
            bottom = view.getBottom();
        }
    }

    private ArrayMap<View, Values> startValues = new ArrayMap<View, Values>();
    private ArrayMap<View, Values> endValues = new ArrayMap<View, Values>();
    private ArrayList<TransitionListener> listeners = new ArrayList<TransitionListener>();
    private ArrayList<Animator> runningAnimators = new ArrayList<Animator>();

    /**
     * Makes the animator for one view, or returns null to leave it alone. start is null for a view
     * that was not under the root before the change, end for one that is not there after it.
     */
    abstract Animator createAnimator(ViewGroup sceneRoot, View view, Values start, Values end);

    boolean isCaptured(View view, boolean start) {
        return (start ? startValues : endValues).containsKey(view);
    }

    /**
     * Clears the chosen snapshot first, so views removed since an earlier capture do not linger;
     * only descendants of the root are recorded, not the root itself.
     */
    void captureValues(ViewGroup sceneRoot, boolean start) {
        ArrayMap<View, Values> values = start ? startValues : endValues;
        values.clear();
        captureHierarchy(sceneRoot, values);
    }

    private void captureHierarchy(ViewGroup parent, ArrayMap<View, Values> values) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            values.put(child, new Values(child));
            if (child instanceof ViewGroup) {
                captureHierarchy((ViewGroup) child, values);
            }
        }
    }

    void clearValues(boolean start) {
        (start ? startValues : endValues).clear();
    }

    /**
     * Animator pause and resume exist only from API level 19; on earlier levels the animators keep
     * running.
     */
    void pause(View sceneRoot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (Animator animator : runningAnimators) {
                animator.pause();
            }
        }
    }

    void resume(View sceneRoot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (Animator animator : runningAnimators) {
                animator.resume();
            }
        }
    }

    void playTransition(ViewGroup sceneRoot) {
        // The union lists start-snapshot views first, then views found only in the end snapshot,
        // so appearing and disappearing views each get exactly one call.
        Set<View> views = new LinkedHashSet<View>(startValues.keySet());
        views.addAll(endValues.keySet());
        for (View view : views) {
            final Animator animator = createAnimator(sceneRoot, view, startValues.get(view), endValues.get(view));
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The transition ends only when the last registered animator ends; remove
                        // returns false for an animator already removed, so a repeated end
                        // callback does nothing.
                        if (runningAnimators.remove(animator) && runningAnimators.isEmpty()) {
                            end();
                        }
                    }
                });
                runningAnimators.add(animator);
            }
        }
        // With no animators there is nothing to wait for, so the transition ends immediately.
        if (runningAnimators.isEmpty()) {
            end();
            return;
        }
        // A copy is iterated because an animator that ends during start removes itself from
        // runningAnimators through its listener.
        for (Animator animator : new ArrayList<Animator>(runningAnimators)) {
            animator.start();
        }
    }

    private void end() {
        clearValues(true);
        clearValues(false);
        // Listeners are called from a copy, so one may add a listener while being notified.
        for (TransitionListener listener : new ArrayList<TransitionListener>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    TransitionCompat addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    /** A fresh copy with no captured values, listeners or running animators. */
    TransitionCompat copy() {
        try {
            // super.clone copies fields shallowly, so each collection is replaced to keep the copy
            // from sharing snapshots, listeners or animators with this instance.
            TransitionCompat copy = (TransitionCompat) super.clone();
            copy.startValues = new ArrayMap<View, Values>();
            copy.endValues = new ArrayMap<View, Values>();
            copy.listeners = new ArrayList<TransitionListener>();
            copy.runningAnimators = new ArrayList<Animator>();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
