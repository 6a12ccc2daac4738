package com.branerix.android.commonui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult;
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration;
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils;
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIPhotoProcessorCroppingSetting;
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The common UI parts nothing in the app starts (see README): the QR share generator and its
 * cleanup of old codes, and CUIImageUtils.processFile. Run: mvn -B test -Dtest=CommonUiExample
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUiExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File qrDir = CUIServerQRBackgroundGenerator.Companion.getTempDir(app);

        // Share two servers; the second has no QR string, so it is skipped.
        CUIResult<List<File>> result = CommonUiFixtures.generate(app,
                CommonUiFixtures.server("cloud-server", "{\"ti\":\"TENANT\",\"iu\":\"https://example.com/ionapi\"}"),
                CommonUiFixtures.server("no-qr-server", null));
        System.out.println("QR share generator wrote " + result.getData().size() + " file(s) in " + qrDir + ":");
        for (File png : result.getData()) {
            Bitmap bitmap;
            try (FileInputStream in = new FileInputStream(png)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            System.out.println("  " + png.getName() + ": " + png.length() + " bytes, "
                    + bitmap.getWidth() + "x" + bitmap.getHeight() + " PNG");
        }

        // A code shared two days ago is removed, today's stay.
        File old = new File(qrDir, "shared-before.png");
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        CUIServerQRBackgroundGenerator.Companion.deleteOldSharedQRCodesOnCurrentThread(app);
        System.out.println("Cleanup of old codes: " + old.getName() + (old.exists() ? " kept" : " deleted")
                + "; left: " + Arrays.toString(qrDir.list()));

        // A 1600x1200 photo taken with the camera turned (EXIF orientation 6), fitted to 300x300.
        File photo = CommonUiFixtures.jpeg(new File(app.getCacheDir(), "photo.jpg"), 1600, 1200, 6);
        Bitmap processed = CUIImageUtils.INSTANCE.processFile(photo, new CUIImageProcessorConfiguration(
                new Size(300, 300), CUIPhotoProcessorCroppingSetting.CROP_CENTER));
        System.out.println("processFile: 1600x1200 JPEG with EXIF orientation 6 -> "
                + processed.getWidth() + "x" + processed.getHeight() + " bitmap, sampled down and turned upright"
                + " (its left half, red, is now on top: top pixel " + Integer.toHexString(processed.getPixel(processed.getWidth() / 2, 5))
                + ", bottom pixel " + Integer.toHexString(processed.getPixel(processed.getWidth() / 2, processed.getHeight() - 5)) + ")");
    }
}
