package unnamed;

import android.graphics.RectF;

public final class RectUtils {

    /**
     * Round the given value to the specified number of decimal places.
     */
    protected static float roundTo(float value, int places) {
        float multiplier = (float)Math.pow(10.0, places);
        return Math.round(value * multiplier) / multiplier;
    }

    /**
     * Compare two rectangles' aspect ratios.
     *
     * @return True if the absolute difference of the rectangles' rounded aspect ratios is at most 0.01, false otherwise.
     */
    protected static boolean aspectRatiosMatch(RectF r1, RectF r2) {
        float diff = Math.abs(roundTo(getAspectRatio(r1), 2) - roundTo(getAspectRatio(r2), 2));
        return diff <= 0.01F;
    }

    /**
     * Get the aspect ratio of the given rectangle.
     */
    protected static float getAspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

}
