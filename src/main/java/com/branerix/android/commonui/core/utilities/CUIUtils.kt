package com.branerix.android.commonui.core.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * Helpers that read values from a [Context]'s theme.
 */
object CUIUtils {

    /**
     * @return the colour the theme gives [attr], whether it holds a colour or refers to one
     */
    fun getColorFromTheme(context: Context, @AttrRes attr: Int): Int {
        val value = resolveAttribute(context, attr)
        return if (value.resourceId != 0) {
            ContextCompat.getColor(context, value.resourceId)
        } else {
            value.data
        }
    }

    /**
     * @return the drawable the theme gives [attr]
     */
    fun getDrawableFromTheme(context: Context, @AttrRes attr: Int): Drawable {
        return ContextCompat.getDrawable(context, resolveAttribute(context, attr).resourceId)!!
    }

    private fun resolveAttribute(context: Context, @AttrRes attr: Int): TypedValue {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value
    }
}
