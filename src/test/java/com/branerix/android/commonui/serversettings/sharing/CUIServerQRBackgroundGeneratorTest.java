/*
 * Runs CUIServerQRBackgroundGenerator through CommonUiFixtures.generate, which starts it and idles
 * the main looper until the listener has a CUIResult. The cases cover one PNG per server that has
 * a QR string, removal of files already written when a later code fails, and deletion of old files
 * from the shared directory. Every file is expected directly in the directory returned by
 * Companion.getTempDir.
 */
package com.branerix.android.commonui.serversettings.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branerix.android.commonui.CommonUiFixtures;
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult;
import com.branerix.android.commonui.serversettings.R;

import com.branerix.ln.resourceassignments.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUIServerQRBackgroundGeneratorTest {

    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(false);


    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Resolved with the same helper the generator uses, so the parent-directory assertions compare
     * exactly that directory.
     */
    private final File qrDir = CUIServerQRBackgroundGenerator.Companion.getTempDir(app);

    @Test
    public void writesOnePngPerServerWithAQrString() throws Exception {
        // The third server has a null QR string. It is skipped without causing an error, so two
        // files are expected.
        CUIResult<List<File>> result = CommonUiFixtures.generate(app,
                CommonUiFixtures.server("plant-a", "{\"ti\":\"A\"}"),
                CommonUiFixtures.server("b", "{\"ti\":\"B\"}"),
                CommonUiFixtures.server("plant-c", null));

        assertNull(result.getError());
        assertEquals(2, result.getData().size());
        // Names begin with the server id, and the first file belongs to the first server passed
        // in.
        assertTrue(result.getData().get(0).getName().startsWith("plant-a"));
        for (File png : result.getData()) {
            assertEquals(qrDir, png.getParentFile());
            byte[] bytes = Files.readAllBytes(png.toPath());
            // These four bytes begin the PNG signature, so the check verifies the content and not
            // just the file name.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Each decoded code is a 512x512 square.
            assertEquals(512, bitmap.getWidth());
            assertEquals(512, bitmap.getHeight());
        }
    }

    @Test
    public void failureRemovesTheFilesItWrote() throws Exception {
        // The first code is written, the second (empty text) cannot be encoded.
        CUIResult<List<File>> result = CommonUiFixtures.generate(app,
                CommonUiFixtures.server("plant-a", "{\"ti\":\"A\"}"),
                CommonUiFixtures.server("plant-b", ""));

        // A failure returns no data at all, even though the first server's code was encoded.
        assertNull(result.getData());
        // The error begins with the share_server_error text followed by a newline, and the detail
        // comes after it.
        assertTrue(result.getError().startsWith(app.getString(R.string.share_server_error) + "\n"));
        // The file written for plant-a must be gone, leaving the directory empty.
        assertEquals(0, qrDir.list().length);
    }

    @Test
    public void cleanupDeletesCodesADayOld() throws Exception {
        qrDir.mkdirs();
        long now = System.currentTimeMillis();
        File old = new File(qrDir, "old.png");
        File recent = new File(qrDir, "recent.png");
        old.createNewFile();
        recent.createNewFile();
        // One file is exactly 24 hours old and the other 23. The cut-off lies between them, and a
        // file that is exactly a day old counts as old.
        old.setLastModified(now - 24 * 60 * 60 * 1000L);
        recent.setLastModified(now - 23 * 60 * 60 * 1000L);

        // The cleanup runs on the test thread, so the files can be checked straight away without
        // idling.
        CUIServerQRBackgroundGenerator.Companion.deleteOldSharedQRCodesOnCurrentThread(app);

        assertTrue(!old.exists() && recent.exists());
    }
}
