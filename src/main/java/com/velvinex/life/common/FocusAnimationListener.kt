/*
 * Animation listener that only writes a verbose Timber log when an animation starts; its end and
 * repeat callbacks do nothing.
 */
package com.velvinex.life.common

import android.view.animation.Animation
import timber.log.Timber

class FocusAnimationListener : Animation.AnimationListener{
    override fun onAnimationStart(animation: Animation?) {
        Timber.v("Request for focus")
    }

    override fun onAnimationEnd(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
