package unnamed;

import android.graphics.RectF;
import android.view.animation.Interpolator;

public class KenBurnsAnimation {

    private final RectF currentRect = new RectF();
    private RectF startRect;
    private RectF endRect;
    private long durationMs;
    private Interpolator interpolator;

    // pre-computed deltas between the start and end rectangles
    private float widthDelta;
    private float heightDelta;
    private float centerXDelta;
    private float centerYDelta;

    /**
     * Create a new {@code KenBurnsAnimation} from the given rectangles,
     * running with the specified duration and interpolation settings.
     *
     * @param startRect    Start rectangle
     * @param endRect      End rectangle
     * @param durationMs   Duration in milliseconds
     * @param interpolator Interpolator for the animation
     * @throws AspectRatioException If the aspect ratios of the two given rectangles do not match.
     */
    public KenBurnsAnimation(RectF startRect, RectF endRect, long durationMs, Interpolator interpolator) {
        if (!RectUtils.aspectRatiosMatch(startRect, endRect)) {
            throw new AspectRatioException();
        }
        this.startRect = startRect;
        this.endRect = endRect;
        this.durationMs = durationMs;
        this.interpolator = interpolator;
        widthDelta = endRect.width() - startRect.width();
        heightDelta = endRect.height() - startRect.height();
        centerXDelta = endRect.centerX() - startRect.centerX();
        centerYDelta = endRect.centerY() - startRect.centerY();
    }

    public RectF getEndRect() {
        return endRect;
    }

    /**
     * Get the interim rectangle at the specified time in the effect.
     *
     * @param elapsedMs Elapsed time in the effect lifecycle
     * @return Current rectangle
     */
    public RectF getRectAt(long elapsedMs) {
        float timeDelta = Math.min((float) elapsedMs / durationMs, 1.0f);
        float interpolation = interpolator.getInterpolation(timeDelta);
        float width = startRect.width() + widthDelta * interpolation;
        float height = startRect.height() + heightDelta * interpolation;
        float centerX = startRect.centerX() + centerXDelta * interpolation;
        float centerY = startRect.centerY() + centerYDelta * interpolation;
        float left = centerX - width / 2;
        float top = centerY - height / 2;
        currentRect.set(left, top, left + width, top + height);
        return currentRect;
    }

    public long getDurationMs(){
        return durationMs;
    }

}
