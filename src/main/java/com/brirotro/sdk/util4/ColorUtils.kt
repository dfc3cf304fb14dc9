package com.brirotro.sdk.util4

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.brinerio.control.Statics

/**
 * Colours and drawables of the app's resources, read through the application context.
 */
object ColorUtils {
    /**
     * Resolved against the application context, so an activity's theme never applies.
     */
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Statics.APP, id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(Statics.APP, id)
}
