package com.branerix.android.commonui.barcodescanner.core

/**
 * The barcode symbologies that can be generated.
 */
enum class CUIBarcodeFormat {
    QR_CODE
}
