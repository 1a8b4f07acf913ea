package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/**
 * The scene last entered on a scene root; a transition begun on the root exits it and leaves the
 * root with no current scene. Nothing here enters scenes, so exiting has nothing to undo.
 */
class SceneCompat {
    private static final WeakHashMap<View, SceneCompat> currentScenes = new WeakHashMap<View, SceneCompat>();

    static SceneCompat getCurrentScene(View sceneRoot) {
        return currentScenes.get(sceneRoot);
    }

    static void setCurrentScene(View sceneRoot, SceneCompat scene) {
        currentScenes.put(sceneRoot, scene);
    }

    void exit() {
    }
}
