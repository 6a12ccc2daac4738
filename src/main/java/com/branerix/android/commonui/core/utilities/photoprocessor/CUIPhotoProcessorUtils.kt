package com.branerix.android.commonui.core.utilities.photoprocessor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size

/**
 * The size [source] has once scaled, keeping its aspect ratio, so that it just covers [target]:
 * a crop of [target] around its centre then loses no pixels it needs.
 * For example a 4000x3000 source and a 1000x1000 target give 1334x1000.
 */
fun centerCrop(source: Size, target: Size): Size {
    // Compares target.width / source.width with target.height / source.height without dividing.
    return if (target.width.toLong() * source.height >= target.height.toLong() * source.width) {
        Size(target.width, ceilDiv(source.height.toLong() * target.width, source.width.toLong()))
    } else {
        Size(ceilDiv(source.width.toLong() * target.height, source.height.toLong()), target.height)
    }
}

private fun ceilDiv(dividend: Long, divisor: Long) = ((dividend + divisor - 1) / divisor).toInt()

/**
 * @return a copy of this bitmap turned clockwise by [degrees]
 */
fun Bitmap.rotate(degrees: Int): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(degrees.toFloat())
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * @return a copy of this bitmap mirrored left to right when [horizontal] and top to bottom when
 * [vertical]
 */
fun Bitmap.flip(horizontal: Boolean, vertical: Boolean): Bitmap {
    val matrix = Matrix()
    matrix.postScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f, width / 2f, height / 2f)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
