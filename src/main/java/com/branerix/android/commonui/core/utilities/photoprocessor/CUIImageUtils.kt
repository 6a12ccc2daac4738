package com.branerix.android.commonui.core.utilities.photoprocessor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.Size
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import com.branerix.android.commonui.core.R
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException

/**
 * Utility class to process images as streams to prevent OutOfMemory errors due to large images.
 */
object CUIImageUtils {

    private const val IMAGE_UTILS_TAG = "CUIImageUtils"

    fun processDataUri(
        appContext: Context,
        dataUri: Uri,
        configuration: CUIImageProcessorConfiguration
    ): Bitmap? {
        return processImage(configuration) { appContext.contentResolver.openInputStream(dataUri)?.buffered() }
    }

    fun processFile(file: File, configuration: CUIImageProcessorConfiguration): Bitmap? {
        return processImage(configuration) { file.inputStream().buffered() }
    }

    /**
     * The main driver method to process images as streams given an [inputStreamCreator] to create
     * individual streams and a [configuration] to configure the processing.
     *
     * Checks if the orientation of the image was corrupted at certain orientations and checks if
     * a target size limit is imposed on the image to scale it down to.
     *
     * @param configuration The configuration to configure the processing pipeline.
     * @param inputStreamCreator The input stream creator that can create and return a lambda function used
     * to create individual streams of the source Uri.
     */
    fun processImage(
        configuration: CUIImageProcessorConfiguration,
        inputStreamCreator: () -> BufferedInputStream?): Bitmap? {
        // One Options object carries the bounds from the first pass into the sampling and the
        // final decode.
        val options = BitmapFactory.Options()
        try {
            // Each pass consumes its stream, so the creator must return a fresh stream on every
            // call. If it returns null here, outWidth and outHeight stay 0 and no downsampling
            // happens.
            inputStreamCreator()?.use {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
                // flag is reset so the final decode yields a bitmap.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, null, options)
                options.inJustDecodeBounds = false
            }
            val orientation: Int? = inputStreamCreator()?.use {
                try {
                    // A missing tag and a failed read both give 0, which matches no case below, so
                    // the image is left untransformed.
                    ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                } catch (e: IOException) {
                    e.printStackTrace()
                    0
                }
            }
            inputStreamCreator()?.use {
                val targetSize = configuration.targetSize
                if (targetSize != null && (options.outWidth > targetSize.width || options.outHeight > targetSize.height)) {
                    // EXIF orientations 6 and 8 mean a 90 or 270 degree turn, so the displayed
                    // size is the stored size with width and height swapped.
                    if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                        orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        var newSize = Size(options.outHeight, options.outWidth)
                        if (configuration.croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                            newSize = centerCrop(newSize, targetSize)
                        }
                        // Arguments are swapped back because outWidth and outHeight describe the
                        // stored, unrotated image.
                        addInSampleOptions(options, newSize.height, newSize.width)
                    }
                    else {
                        var newSize = Size(options.outWidth, options.outHeight)
                        if (configuration.croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                            newSize = centerCrop(newSize, targetSize)
                        }
                        addInSampleOptions(options, newSize.width, newSize.height)
                    }
                }
                // A failed decode returns null before any rotation; leaving through return also
                // closes the stream.
                var processedBitmap = BitmapFactory.decodeStream(it, null, options) ?: return null
                when(orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> processedBitmap = processedBitmap.rotate(90)
                    ExifInterface.ORIENTATION_ROTATE_180 -> processedBitmap = processedBitmap.rotate(180)
                    ExifInterface.ORIENTATION_ROTATE_270 -> processedBitmap = processedBitmap.rotate(270)
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> processedBitmap = processedBitmap.flip(false, true)
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> processedBitmap = processedBitmap.flip(true, false)
                }

                // Return the processed bitmap.
                return processedBitmap
            }
        } catch (e: Exception) {
            // Any exception from opening, decoding or transforming is printed and turned into a
            // null result.
            e.printStackTrace()
        }
        return null
    }

    fun pickImage(
        activity: Activity,
        requestCode: Int
    ): Boolean {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.type = "image/*"
        try {
            activity.startActivityForResult(photoPickerIntent, requestCode)
            return true
        } catch (ex: ActivityNotFoundException) {
            // When no app handles ACTION_GET_CONTENT for images, a dialog is shown and false
            // returned.
            AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cui_core_photo_gallery_not_found)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }

        return false
    }

    /**
     * When [options].[inJustDecodeBounds] is set to true, then the [options].[outWidth] and
     * [options].[outHeight] will contain the dimensions of the image file without loading the
     * image into memory.
     *
     * @param options The [BitmapFactory.Options] fetched via the Image file with the use of
     * [BitmapFactory.Options.inJustDecodeBounds].
     * @param requiredWidth The desired width of the output.
     * @param requiredHeight The desired height of the output.
     * @return The [BitmapFactory.Options].
     */
    fun addInSampleOptions(options: BitmapFactory.Options, requiredWidth: Int?, requiredHeight: Int?): BitmapFactory.Options {
        // Without both required sizes nothing is computed; an inSampleSize of 0 is only raised to
        // 1.
        if (requiredWidth != null && requiredHeight != null) {
            // Check if the desired width or height is 0, return original options.
            if(requiredWidth == 0 || requiredHeight == 0) {
                Log.e(IMAGE_UTILS_TAG, "Required width or height is 0.")
                return options
            }

            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            // Only both being 0 is taken as the bounds never having been decoded.
            if (height == 0 && width == 0) {
                Log.e(
                    IMAGE_UTILS_TAG, "Options.outHeight and Options.outWidth are both 0. These" +
                            "values should contain the real Bitmap's size. Use Options.inJustDecodeBounds."
                )
                return options
            }

            // Initialize the out sample size to 1.
            var inSampleSize = 1
            // Example: 4000x3000 with 1000x750 required halves to 2000x1500; the check passes at 1
            // and 2 and fails at 4 (500 < 1000), so inSampleSize is 4 and the decode is 1000x750.
            if (height > requiredHeight || width > requiredWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2

                // Double the sample size while both halved dimensions still meet the required size.
                while (halfHeight / inSampleSize >= requiredHeight &&
                    halfWidth / inSampleSize >= requiredWidth) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
        } else if (options.inSampleSize == 0) {
            options.inSampleSize = 1
        }
        return options
    }
}
