package com.branerix.android.commonui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;

import androidx.exifinterface.media.ExifInterface;

import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator;
import com.branerix.ln.resourceassignments.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Shared by the common UI example and tests. */
public final class CommonUiFixtures {

    private CommonUiFixtures() {
    }

    /** A server with a QR string (the app's Server has none). */
    public static CUIIServer server(final String id, final String qrCodeString) {
        return new CUIIServer() {
            @Override public String getID() { return id; }
            @Override public String getName() { return id; }
            @Override public String getOAuthURL() { return null; }
            @Override public String getTenant() { return null; }
            @Override public String getURL() { return null; }
            @Override public boolean isMDMServer() { return false; }
            @Override public boolean isSelected() { return false; }
            @Override public String getQRCodeString() { return qrCodeString; }
            @Override public boolean supportsClearingData() { return false; }
            @Override public int describeContents() { return 0; }
            @Override public void writeToParcel(Parcel dest, int flags) { }
        };
    }

    /** Runs the QR share generator and waits for the result the listener gets on the main thread. */
    public static CUIResult<List<File>> generate(Application app, CUIIServer... servers) throws InterruptedException {
        AtomicReference<CUIResult<List<File>>> result = new AtomicReference<>();
        new CUIServerQRBackgroundGenerator(app, result::set).execute(servers);
        TestSupport.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** A width x height JPEG, red on its left half and blue on its right, tagged with the EXIF orientation. */
    public static File jpeg(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
