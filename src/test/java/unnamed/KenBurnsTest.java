/*
 * Checks the crop rectangles of the Ken Burns pan-and-zoom animation. Random crops from
 * RandomKenBurnsProvider keep the view's aspect ratio, stay inside the image, move linearly over
 * the duration and hold at the end. A second animation from the same provider starts where the
 * last one ended. Building an animation from rectangles of different ratios throws
 * AspectRatioException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KenBurnsTest {

    private static void assertCrop(RectF source, float aspectRatio, RectF crop) {
        // The ratio must be within 0.01 of the target, and the crop wholly inside the source.
        assertEquals(aspectRatio, crop.width() / crop.height(), 0.01f);
        assertTrue(crop.toShortString(), crop.left >= source.left && crop.top >= source.top
                && crop.right <= source.right && crop.bottom <= source.bottom);
    }

    private static void assertSameRect(RectF expected, RectF actual) {
        assertEquals(expected.left, actual.left, 0.01f);
        assertEquals(expected.top, actual.top, 0.01f);
        assertEquals(expected.right, actual.right, 0.01f);
        assertEquals(expected.bottom, actual.bottom, 0.01f);
    }

    @Test
    public void randomCropsKeepTheTargetsRatioAndInterpolateOverTime() {
        RectF source = new RectF(0, 0, 400, 200);
        RandomKenBurnsProvider provider = new RandomKenBurnsProvider(1000, new LinearInterpolator());
        KenBurnsAnimation first = provider.createAnimation(source, new RectF(0, 0, 100, 100));
        RectF start = new RectF(first.getRectAt(0));
        RectF end = first.getEndRect();
        assertCrop(source, 1, start);
        assertCrop(source, 1, end);
        // Half of the 1000 ms duration under a linear interpolator gives the midpoint of both
        // centre and width.
        RectF middle = first.getRectAt(500);
        assertEquals((start.centerX() + end.centerX()) / 2, middle.centerX(), 0.01f);
        assertEquals((start.width() + end.width()) / 2, middle.width(), 0.01f);
        // 2000 ms is past the duration and still gives the end rectangle.
        assertSameRect(end, first.getRectAt(2000));

        // the next animation on the same source and ratio goes on from where the last one ended
        KenBurnsAnimation next = provider.createAnimation(source, new RectF(0, 0, 50, 50));
        assertSameRect(end, next.getRectAt(0));
        // A 160x90 view needs a crop ratio of about 1.78 cut from the 2:1 source.
        KenBurnsAnimation wide = provider.createAnimation(source, new RectF(0, 0, 160, 90));
        assertCrop(source, 160 / 90f, new RectF(wide.getRectAt(0)));
        assertCrop(source, 160 / 90f, wide.getEndRect());
    }

    @Test(expected = AspectRatioException.class)
    public void distinctAspectRatiosAreRefused() {
        // A 1:1 start against a 2:1 end.
        new KenBurnsAnimation(new RectF(0, 0, 100, 100), new RectF(0, 0, 200, 100), 1000, new LinearInterpolator());
    }
}
