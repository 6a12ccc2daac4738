package com.branerix.android.commonui.barcodescanner.core.utils

/**
 * The outcome of an operation: its [data], or an [error] message saying why there is none.
 */
data class CUIResult<T>(val data: T? = null, val error: String? = null)
