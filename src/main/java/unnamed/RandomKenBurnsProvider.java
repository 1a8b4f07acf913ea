package unnamed;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

public class RandomKenBurnsProvider implements KenBurnsProvider {

    private final Random random = new Random(System.currentTimeMillis());
    private RectF lastSource;
    private KenBurnsAnimation currentAnimation;
    private long durationMs;
    private Interpolator interpolator;

    /**
     * Creates a new {@code RandomKenBurnsProvider} with the given duration and interpolator.
     *
     * @param durationMs   Duration of the effect in milliseconds.
     * @param interpolator A time interpolator for the animation.
     */
    public RandomKenBurnsProvider(long durationMs, Interpolator interpolator) {
        setDuration(durationMs);
        setInterpolator(interpolator);
    }

    /**
     * Creates a new {@code RandomKenBurnsProvider} with a duration of 4000ms and
     * an AccelerateDecelerateInterpolator by default.
     */
    public RandomKenBurnsProvider() {
        this(4000, new AccelerateDecelerateInterpolator());
    }

    @Override
    public KenBurnsAnimation createAnimation(RectF source, RectF target) {
        boolean first = currentAnimation == null;
        boolean sourceChanged = true;
        boolean aspectRatioChanged = true;
        RectF start = null;
        if (!first) {
            RectF lastEnd = currentAnimation.getEndRect();
            //noinspection SimplifiableIfStatement
            if (source.equals(lastSource)) {
                sourceChanged = false;
            }
            if (RectUtils.aspectRatiosMatch(lastEnd, target)) {
                aspectRatioChanged = false;
            }
            start = lastEnd;
        }
        if (start == null || sourceChanged || aspectRatioChanged) {
            start = randomCrop(source, target);
        }
        RectF end = randomCrop(source, target);
        currentAnimation = new KenBurnsAnimation(start, end, durationMs, interpolator);
        lastSource = source;
        return currentAnimation;
    }

    private RectF randomCrop(RectF source, RectF target) {
        RectF crop;
        if (RectUtils.getAspectRatio(source) > RectUtils.getAspectRatio(target)) {
            float scale = source.height() / target.height();
            float width = target.width() * scale;
            crop = new RectF(0, 0, width, source.height());
        } else {
            float scale = source.width() / target.width();
            float height = target.height() * scale;
            crop = new RectF(0, 0, source.width(), height);
        }
        float zoom = RectUtils.roundTo(random.nextFloat(), 2) * 0.3f + 0.7f; // vary between 0.7 and 1.0
        float croppedWidth = crop.width() * zoom;
        float croppedHeight = crop.height() * zoom;
        int maxX = (int) (source.width() - croppedWidth);
        int maxY = (int) (source.height() - croppedHeight);
        int x = maxX > 0 ? random.nextInt(maxX) : 0;
        int y = maxY > 0 ? random.nextInt(maxY) : 0;
        return new RectF(x, y, x + croppedWidth, y + croppedHeight);
    }

    /**
     * Set the duration in milliseconds of the effect.
     *
     * @param durationMs Duration of the effect in milliseconds
     */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Set the time interpolator of the effect.
     *
     * @param interpolator A time interpolator for the effect to use.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

}
