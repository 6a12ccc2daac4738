package com.branerix.android.commonui.core.utilities

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.AttrRes

fun Resources.getColorBackwardCompatible(id: Int, theme: Resources.Theme?): Int {
    // The theme-aware getColor exists only from API 23 (M); on older devices the theme argument is
    // ignored.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(id, theme)
    } else {
        getColor(id)
    }
}

/**
 * A [ColorStateList] backward compatible getter for [Resources]. [getColorStateList]
 *
 * @param id The id of the color state list
 * @param theme The accompanying theme
 */
@Suppress("DEPRECATION")
fun Resources.getColorStateListBackwardCompatible(id: Int, theme: Resources.Theme?): ColorStateList {
    // Same split as for colors: before API 23 the theme argument is dropped.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColorStateList(id, theme)
    }
    else {
        getColorStateList(id)
    }
}

/**
 * A convenience extension function to get the [Color] from the theme. Note that if the
 * attribute is an ID reference, then [attr] needs to be an implicit ID Reference
 * i.e. R.attr.ID, R.drawable.ID, and R.color.ID are all incorrect.
 *
 * Passing in a resolved value is valid.
 *
 * @param attr The resource ID of the theme attribute to fetch.
 * @return Resolved color integer of the theme attribute.
 */
fun Context.getColorFromTheme(@AttrRes attr: Int): Int {
    return CUIUtils.getColorFromTheme(this, attr)
}

/**
 * A convenience extension function to get the [Drawable] from the theme. Note that if the
 * attribute is an ID reference, then [attr] needs to be an implicit ID Reference
 * i.e. R.attr.ID, R.drawable.ID, and R.color.ID are all incorrect.
 *
 * Passing in a resolved value is valid.
 *
 * @param attr The resource ID of the theme attribute to fetch.
 * @return Resolved [Drawable] of the theme attribute.
 */
fun Context.getDrawableFromTheme(@AttrRes attr: Int): Drawable {
    return CUIUtils.getDrawableFromTheme(this, attr)
}
