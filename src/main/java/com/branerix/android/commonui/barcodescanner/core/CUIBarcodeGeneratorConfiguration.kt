package com.branerix.android.commonui.barcodescanner.core

import android.graphics.Color

/**
 * The colours of a generated barcode: [colorForeground] for its dark modules and
 * [colorBackground] for the rest. Black on white by default.
 */
data class CUIBarcodeGeneratorConfiguration(
    val colorForeground: Int = Color.BLACK,
    val colorBackground: Int = Color.WHITE
)
