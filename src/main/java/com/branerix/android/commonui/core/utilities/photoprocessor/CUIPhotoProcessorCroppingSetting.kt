package com.branerix.android.commonui.core.utilities.photoprocessor

/**
 * How an image larger than the target size is brought down to it.
 */
enum class CUIPhotoProcessorCroppingSetting {
    /** The image is not cropped. */
    NONE,
    /** The image is scaled to cover the target size, as for a crop around its centre. */
    CROP_CENTER
}
