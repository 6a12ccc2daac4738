/*
 * Checks that CUIImageUtils.processFile turns a JPEG into a bitmap that is sampled down against a
 * 100x100 target and turned upright by its EXIF orientation. Each case writes a new two-coloured
 * JPEG through CommonUiFixtures.jpeg, processes it, and then checks the output size and which side
 * is red. The red left half shows the turn: where it lands in the output tells which way the image
 * was rotated or mirrored.
 */
package com.branerix.android.commonui.core.utilities.photoprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import com.branerix.android.commonui.CommonUiFixtures;

import com.branerix.ln.resourceassignments.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUIImageUtilsTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);


    /**
     * Every case uses this 100x100 target. The expected sizes below show that the output is not
     * cut down to 100x100.
     */
    private static final CUIImageProcessorConfiguration FIT_100 = new CUIImageProcessorConfiguration(
            new Size(100, 100), CUIPhotoProcessorCroppingSetting.CROP_CENTER);

    /** Decodes a width x height JPEG (red left half) with the EXIF orientation. */
    private Bitmap process(int width, int height, int orientation) throws Exception {
        // Every call uses the same cache file name. jpeg overwrites it, so each call reads only
        // the image it has just written.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        return CUIImageUtils.INSTANCE.processFile(CommonUiFixtures.jpeg(file, width, height, orientation), FIT_100);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Compares "WxH" strings so that a failure shows both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static boolean isRed(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // The loose thresholds allow for JPEG colour drift. Blue pixels and mixed pixels at the
        // colour border fail the test.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void largeImageIsSampledDownByPowersOfTwoUntilItJustCoversTheTarget() throws Exception {
        // 800x400 halved twice is 200x100, and both sides are still at least 100. A third halving
        // would give 100x50, whose height is below the target, so sampling stops at a factor of 4.
        // The red half stays on the left.
        Bitmap sampled = process(800, 400, 1);
        assertSize(200, 100, sampled);
        assertTrue(isRed(sampled, 50, 50) && !isRed(sampled, 150, 50));

        // 80x40 is already smaller than the target, so it comes back at its own size and is not
        // scaled up.
        assertSize(80, 40, process(80, 40, 1));
    }

    @Test
    public void exifOrientationTurnsTheImageUpright() throws Exception {
        // Orientation 6 turns the image 90 degrees clockwise. 400x200 is sampled to 200x100 and
        // then becomes 100x200, with the red left half moved to the top.
        Bitmap turned90 = process(400, 200, 6);
        assertSize(100, 200, turned90);
        assertTrue(isRed(turned90, 50, 50) && !isRed(turned90, 50, 150));

        // Orientation 8 turns it 90 degrees counter-clockwise, so the red half ends up at the
        // bottom instead.
        Bitmap turned270 = process(400, 200, 8);
        assertSize(100, 200, turned270);
        assertTrue(!isRed(turned270, 50, 50) && isRed(turned270, 50, 150));

        // Orientation 3 is a half turn: the size stays 200x100 and red moves to the right.
        Bitmap turned180 = process(400, 200, 3);
        assertSize(200, 100, turned180);
        assertTrue(!isRed(turned180, 50, 50) && isRed(turned180, 150, 50));

        // Orientation 2 only mirrors the image horizontally, so red moves to the right side.
        Bitmap mirrored = process(400, 200, 2);
        assertTrue(!isRed(mirrored, 50, 50) && isRed(mirrored, 150, 50));
    }
}
