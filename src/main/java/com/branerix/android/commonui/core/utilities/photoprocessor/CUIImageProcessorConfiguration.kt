package com.branerix.android.commonui.core.utilities.photoprocessor

import android.util.Size

/**
 * How [CUIImageUtils] processes an image: the [targetSize] a larger image is sampled down to
 * (null keeps the image's size) and the [croppingSetting] that decides the size sampled to.
 */
data class CUIImageProcessorConfiguration(
    val targetSize: Size? = null,
    val croppingSetting: CUIPhotoProcessorCroppingSetting = CUIPhotoProcessorCroppingSetting.NONE
)
