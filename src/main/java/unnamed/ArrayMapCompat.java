package unnamed;

import android.support.v4.util.ArrayMap;

/**
 * The support library's ArrayMap under the name TransitionManagerCompat uses.
 */
class ArrayMapCompat<K, V> extends ArrayMap<K, V> {
}
