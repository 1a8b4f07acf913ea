/*
 * Interface for building a KenBurnsAnimation from a source rectangle and a target rectangle.
 */
package unnamed;

import android.graphics.RectF;

public interface KenBurnsProvider {
    public KenBurnsAnimation createAnimation(RectF source, RectF target);
}
