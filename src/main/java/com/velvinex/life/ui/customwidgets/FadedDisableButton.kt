/*
 * Alpha follows the enabled state: it is set once in init from the state the XML gave, then again
 * on each setEnabled call. For example, a disabled button draws at 0.5 and an enabled one at 1.
 */
package com.velvinex.life.ui.customwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button drawn faded while it is disabled and fully opaque while enabled.
 */
class FadedDisableButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        alpha = if (isEnabled) 1f else DISABLED_ALPHA
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.5f
    }
}
