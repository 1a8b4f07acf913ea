/*
 * Animates a layout change under a scene root on older platforms, as a delayed transition.
 * beginDelayedTransition marks the root as pending, copies the transition, pauses transitions
 * already running there, captures start values and clears the current scene. A listener then waits
 * for the next pre-draw, which captures end values, resumes the paused transitions and plays the
 * copy. If the root detaches first, the listener undoes the pending state instead. Running
 * transitions are tracked per thread in a map keyed by scene root, and the pending list is static
 * and shared.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(VERSION_CODES.ICE_CREAM_SANDWICH)
class TransitionManagerCompat {
    /**
     * Roots with a transition waiting for their next pre-draw; while a root is listed, further
     * beginDelayedTransition calls for it do nothing.
     */
    static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<ViewGroup>();
    private static TransitionCompat defaultTransition = new AutoTransitionCompat();
    /**
     * Held through a WeakReference, so after the map is collected getRunningTransitions starts a
     * new empty one and earlier running lists are no longer seen.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<TransitionCompat>>>> sceneRootTransitions =
            new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<TransitionCompat>>>>();
    private static final String[] EMPTY_ARRAY = new String[0];
    private static String LOG_TAG = "TransitionManager";

    static ArrayMap<ViewGroup, ArrayList<TransitionCompat>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<TransitionCompat>>> runningTransitions = sceneRootTransitions.get();
        // Creates and stores a map both on a thread's first call and after the old map was
        // collected.
        if (runningTransitions == null || runningTransitions.get() == null) {
            ArrayMap<ViewGroup, ArrayList<TransitionCompat>> transitions = new ArrayMap<ViewGroup, ArrayList<TransitionCompat>>();
            runningTransitions = new WeakReference<ArrayMap<ViewGroup, ArrayList<TransitionCompat>>>(transitions);
            sceneRootTransitions.set(runningTransitions);
        }
        return runningTransitions.get();
    }

    private static void setupTransitionListeners(ViewGroup sceneRoot, TransitionCompat transition) {
        // Nothing is registered when either argument is null, so no pre-draw will play that
        // transition.
        if (!(transition == null || sceneRoot == null)) {
            SceneChangeListener listener = new SceneChangeListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    static class SceneChangeListener implements View.OnAttachStateChangeListener,
            ViewTreeObserver.OnPreDrawListener {
        TransitionCompat transition;
        ViewGroup sceneRoot;

        SceneChangeListener(TransitionCompat transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detached before drawing: listeners and pending state are cleared, paused transitions
            // resume, and the copy's captured values are dropped without playing it.
            removeListeners();

            pendingSceneRoots.remove(sceneRoot);
            ArrayList<TransitionCompat> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (TransitionCompat trans : runningTransitions) {
                    trans.resume(sceneRoot);
                }
            }
            transition.clearValues(true);
        }

        @Override
        public boolean onPreDraw() {
            // Removed at once so the transition plays on the first pre-draw only.
            removeListeners();
            pendingSceneRoots.remove(sceneRoot);
            final ArrayMap<ViewGroup, ArrayList<TransitionCompat>> runningTransitions = getRunningTransitions();
            ArrayList<TransitionCompat> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<TransitionCompat> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<TransitionCompat>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Snapshot taken before the new transition is added, so only the transitions
                // paused earlier are resumed below.
                previousRunningTransitions = new ArrayList<TransitionCompat>(currentTransitions);
            }
            currentTransitions.add(transition);
            // drop the transition from the running list once it ends
            transition.addListener(new TransitionCompat.TransitionListener() {
                @Override
                public void onTransitionEnd(TransitionCompat transition) {
                    ArrayList<TransitionCompat> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            // Called with false after the change has been laid out; startTransition used true
            // before the change.
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (TransitionCompat runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);

            // Returning true lets this frame draw.
            return true;
        }
    }

    private static void startTransition(ViewGroup sceneRoot, TransitionCompat transition) {
        // Transitions already running on this root are paused before the new start values are
        // captured.
        ArrayList<TransitionCompat> runningTransitions = getRunningTransitions().get(sceneRoot);
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (TransitionCompat runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        SceneCompat currentScene = SceneCompat.getCurrentScene(sceneRoot);
        if (currentScene != null) {
            currentScene.exit();
        }
    }


    public static void beginDelayedTransition(final ViewGroup sceneRoot, TransitionCompat transition) {
        // Skipped when a transition is already pending for this root or it has not been laid out,
        // so the change then happens without animation.
        if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            pendingSceneRoots.add(sceneRoot);

            if (transition == null) {
                transition = defaultTransition;
            }
            // The copy, not the passed or default transition, is what gets captured, listened to
            // and played.
            TransitionCompat transitionClone = transition.copy();
            startTransition(sceneRoot, transitionClone);
            SceneCompat.setCurrentScene(sceneRoot, null);
            setupTransitionListeners(sceneRoot, transitionClone);
        }
    }
}
