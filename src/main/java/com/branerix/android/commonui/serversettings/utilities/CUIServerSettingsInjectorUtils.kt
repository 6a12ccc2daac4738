package com.branerix.android.commonui.serversettings.utilities

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGenerator

/**
 * Supplies the server settings classes with their collaborators.
 */
object CUIServerSettingsInjectorUtils {

    fun provideBarcodeGenerator() = CUIBarcodeGenerator()
}
