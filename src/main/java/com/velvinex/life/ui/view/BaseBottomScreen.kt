/*
 * Animates a bottom-sheet screen inside an activity, with a full-screen overlay that fades and a
 * sheet view that slides vertically over it. Subclasses supply the overlay, sheet and header views
 * through the abstract accessors. Showing and hiding each chain two animations, so the sheet's
 * slide begins when the overlay's fade begins. Each use of the getters applies !!, so they must
 * return views before any show or hide call.
 */
package com.velvinex.life.ui.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.velvinex.life.common.BaseActivity
import com.brirotro.sdk.callbacks.DampedCosineInterpolator
import timber.log.Timber
import vigo.life.android.R

abstract class BaseBottomScreen : BaseActivity() {

    private fun showBottomSheet() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_animation)

        getSheetLayout()!!.startAnimation(animation)
        getSheetLayout()!!.visibility = View.VISIBLE

        animation.interpolator = DampedCosineInterpolator(0.06, 15.0)
        getSheetLayout()!!.startAnimation(animation)
        animation.setAnimationListener(FocusRequestAnimationListener())
    }

    fun showScreen() {
        // The overlay is made visible before the finishing check, so on a finishing activity it
        // stays shown without animation and the sheet's visibility is not touched.
        getOverlayLayout()!!.visibility = View.VISIBLE

        if (isFinishing)
            return

        val fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        val slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_widget)

        slideUpAnimation.duration = 400

        slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
                // Revealing the sheet only here means it first appears already under the slide-up
                // transform rather than at its resting place.
                getSheetLayout()!!.visibility = View.VISIBLE
            }
        })

        fadeInAnimation.duration = 300
        // fillAfter keeps the overlay at the fade's final alpha once the 300 ms run ends instead
        // of snapping back.
        fadeInAnimation.fillAfter = true

        // The sheet slides up as soon as the overlay starts fading in
        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
                getSheetLayout()!!.startAnimation(slideUpAnimation)
            }
        })

        // Both animations start together: the overlay fade ends at 300 ms and the sheet slide ends
        // at 400 ms.
        getOverlayLayout()!!.startAnimation(fadeInAnimation)

    }

    fun hideScreen() {

        val fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        val slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down)

        slideDownAnimation.duration = 400

        slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The sheet leaves the layout at 400 ms, while the overlay is set GONE earlier, at
                // 300 ms, when its fade ends.
                getSheetLayout()!!.visibility = View.GONE
            }
        })

        fadeOutAnimation.duration = 300
        fadeOutAnimation.fillAfter = true

        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                getOverlayLayout()!!.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
                getSheetLayout()!!.startAnimation(slideDownAnimation)
            }
        })
        getOverlayLayout()!!.startAnimation(fadeOutAnimation)

    }

    fun dismiss() {
        hideScreen()
        // finish is called right after the hide animations are started, without waiting for their
        // end callbacks.
        finish()

    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity; its only effect is a
     * verbose log line when the animation starts.
     */
    class FocusRequestAnimationListener : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
        }

        override fun onAnimationStart(animation: Animation?) {
            Timber.v("Request for focus")
        }
    }

    abstract fun getSheetLayout(): RelativeLayout?
    abstract fun getOverlayLayout(): RelativeLayout?
    abstract fun getHeaderLayout(): LinearLayout?


    abstract fun setSheetLayout(relativeLayout: RelativeLayout?)
    abstract fun setOverlayLayout(overlayLayout: RelativeLayout?)
    abstract fun setHeaderLayout(header: LinearLayout?)

}
