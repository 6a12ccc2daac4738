/*
 * Writes one QR code image per server as a 512x512 PNG into a "share/qr_codes" folder under the
 * app cache, running off the main thread as an AsyncTask, and passes the resulting list of files
 * to a listener on the main thread. Servers without a QR string are skipped. If a barcode or file
 * write fails, the files already written in that run are deleted and a single error result is
 * returned. The listener is notified at most once and is dropped after a result or a cancellation.
 * The companion prunes files in the same folder that are at least a day old.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.app.Application
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Size

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils

import java.io.File
import java.io.IOException
import java.util.GregorianCalendar
import java.util.UUID

internal class CUIServerQRBackgroundGenerator(private val appContext: Application,
                                              listener: Listener) : AsyncTask<CUIIServer, Void, CUIResult<List<File>>>() {
    companion object {

        private val COMPRESS_FORMAT: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG

        const val MIME_TYPE = "image/png"

        /**
         * Built fresh on each call and not created here; doInBackground creates it on demand, and
         * the pruning code lists it.
         */
        fun getTempDir(appContext: Application) = File(File(appContext.cacheDir, "share"), "qr_codes")

        fun deleteOldSharedQRCodes(appContext: Application) {
            Thread { deleteOldSharedQRCodesOnCurrentThread(appContext) }.start()
        }

        fun deleteOldSharedQRCodesOnCurrentThread(appContext: Application) {
            val qrDir = getTempDir(appContext)

            val now = GregorianCalendar.getInstance().timeInMillis
            // listFiles returns null when the folder does not exist, so nothing is deleted in that
            // case.
            qrDir.listFiles()?.forEach {
                // For example, a file written 25 hours ago is 90,000,000 ms old, which is at least
                // 86,400,000, so it is deleted. Failed deletes are ignored.
                if (now - it.lastModified() >= ONE_DAY_MILLIS) {
                    it.delete()
                }
            }
        }

        /**
         * Equals 86,400,000, which fits in an Int and is widened to Long in the comparison.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000 // 24 hours (in milliseconds)
    }

    /**
     * Kept nullable so it can be released after delivery or cancellation.
     */
    private var listenerInternal: Listener? = listener

    override fun doInBackground(vararg params: CUIIServer): CUIResult<List<File>> {
        val barcodeGenerator = CUIServerSettingsInjectorUtils.provideBarcodeGenerator()
        val tempDir = getTempDir(appContext)

        // When the folder cannot be created, the error holds only the generic share message.
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            return createErrorResult(null)
        }

        val files = arrayListOf<File>()

        for (server in params) {
            // After cancellation the loop stops and returns the files written so far, but
            // AsyncTask routes that result to onCancelled, so the listener never sees it.
            if (isCancelled) {
                break
            }

            // A skipped server produces no file, so the list can be shorter than the input or even
            // empty.
            val qrCodeString = server.qrCodeString ?: continue

            val barcodeResult = barcodeGenerator.generateBarcode(appContext, qrCodeString, CUIBarcodeFormat.QR_CODE, Size(512, 512))
            val bitmap = barcodeResult.data

            if (bitmap == null) {
                cleanupAfterFailure(files)
                return createErrorResult(barcodeResult.error)
            }

            // createTempFile rejects prefixes shorter than three characters, so short ids are
            // replaced by a random UUID. Because a random part is added to the prefix, duplicate
            // ids do not collide.
            val tempFileName = if (server.id.length >= 3) server.id else UUID.randomUUID().toString()
            try {
                val tempFile = File.createTempFile(tempFileName, ".png", tempDir)
                // The file is added before writing, so a failed write still gets its partial file
                // deleted by the cleanup.
                files.add(tempFile)
                tempFile.outputStream().buffered().use {
                    bitmap.compress(COMPRESS_FORMAT, 100, it)
                }
            } catch (exception: IllegalArgumentException) {
                cleanupAfterFailure(files)
                return createErrorResult(exception)
            } catch (exception: IOException) {
                cleanupAfterFailure(files)
                return createErrorResult(exception)
            } catch (exception: SecurityException) {
                cleanupAfterFailure(files)
                return createErrorResult(exception)
            }
        }

        return CUIResult(data = files)
    }

    override fun onPostExecute(result: CUIResult<List<File>>) {
        super.onPostExecute(result)
        listenerInternal?.onQRCodesGeneratorResult(result)
        listenerInternal = null
    }

    override fun onCancelled(result: CUIResult<List<File>>) {
        super.onCancelled(result)
        listenerInternal = null
    }

    override fun onCancelled() {
        super.onCancelled()
        listenerInternal = null
    }

    /**
     * localizedMessage can be null, and then only the generic message is used.
     */
    private fun createErrorResult(exception: Exception) = createErrorResult(exception.localizedMessage)

    /**
     * For example, a detail of "disk full" produces the share error string, a newline, and then
     * "disk full".
     */
    private fun createErrorResult(errorMessage: String?): CUIResult<List<File>> {
        var fullErrorMessage = appContext.getString(R.string.share_server_error)
        if (!errorMessage.isNullOrEmpty()) {
            fullErrorMessage += "\n" + errorMessage
        }
        return CUIResult(error = fullErrorMessage)
    }

    private fun cleanupAfterFailure(files: List<File>) {
        for (file in files) {
            file.delete()
        }
    }

    internal interface Listener {
        fun onQRCodesGeneratorResult(result: CUIResult<List<File>>)
    }

}
