package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/**
 * The scene last entered on a scene root. Exiting it runs its exit action; a transition begun on
 * the root exits it and leaves the root with no current scene.
 */
class SceneCompat {
    private static final WeakHashMap<View, SceneCompat> currentScenes = new WeakHashMap<View, SceneCompat>();
    private final View sceneRoot;
    private final Runnable exitAction;

    SceneCompat(View sceneRoot, Runnable exitAction) {
        this.sceneRoot = sceneRoot;
        this.exitAction = exitAction;
    }

    static SceneCompat getCurrentScene(View sceneRoot) {
        return currentScenes.get(sceneRoot);
    }

    static void setCurrentScene(View sceneRoot, SceneCompat scene) {
        currentScenes.put(sceneRoot, scene);
    }

    void exit() {
        if (getCurrentScene(sceneRoot) == this && exitAction != null) {
            exitAction.run();
        }
    }
}
