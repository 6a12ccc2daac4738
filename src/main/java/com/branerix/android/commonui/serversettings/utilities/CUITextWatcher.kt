package com.branerix.android.commonui.serversettings.utilities

import android.text.Editable
import android.text.TextWatcher

/**
 * A [TextWatcher] that hands the new text to [onTextChanged] on every change.
 */
class CUITextWatcher(private val onTextChanged: (CharSequence?) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(s)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
