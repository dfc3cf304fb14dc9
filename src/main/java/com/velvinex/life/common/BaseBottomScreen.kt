/*
 * Adds an animated bottom sheet to BaseActivity: a widget layout that fades in and out, and a
 * panel layout that slides up and down. Subclasses supply both views through the abstract getters
 * and setters. Each fade's start callback launches the panel's slide, so both run together. The
 * views must be set before showing or hiding, because every getter is dereferenced with !!.
 */
package com.velvinex.life.common

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.brinerio.analytics.EventsUtils
import com.brinerio.control.Statics
import com.brirotro.sdk.callbacks.DampedCosineInterpolator
import vigo.life.android.R

abstract class BaseBottomScreen : BaseActivity() {

    /**
     * A null return here makes the !! calls throw NullPointerException once an animation runs or
     * ends.
     */
    abstract fun getWidgetLayout(): RelativeLayout?
    abstract fun setWidgetLayout(widgetLayout: RelativeLayout?)
    abstract fun getBottomContainer(): LinearLayout?
    abstract fun setBottomContainer(bottomContainer: LinearLayout?)
    abstract fun getPanelLayout(): RelativeLayout?
    abstract fun setPanelLayout(panelLayout: RelativeLayout?)

    /**
     * The widget becomes visible before the check. The animations use Statics.CURRENT_ACTIVITY,
     * which is the activity that resumed last and not necessarily this one. If that activity is
     * finishing, only an analytics event is sent and the widget appears without animation.
     */
    fun showBottomWidget() {

        getWidgetLayout()!!.visibility = View.VISIBLE
        /*Creating Animations for these views*/
        if (Statics.CURRENT_ACTIVITY.isFinishing) {
            EventsUtils.sendEventWithData("BaseBottomContext", "null")
        } else {
            val fadeInAnimation: Animation =
                AnimationUtils.loadAnimation(Statics.CURRENT_ACTIVITY, android.R.anim.fade_in)
            val slideUpWidget =
                AnimationUtils.loadAnimation(Statics.CURRENT_ACTIVITY, R.anim.slide_up_widget)
            // Timeline: the widget fades in over 300 ms. At its start the panel begins a 400 ms
            // slide and becomes visible, so the slide ends about 100 ms after the fade. fillAfter
            // keeps the widget at full opacity afterwards.
            slideUpWidget.duration = 400
            slideUpWidget.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    getPanelLayout()!!.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            fadeInAnimation.duration = 300
            fadeInAnimation.fillAfter = true
            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    getPanelLayout()!!.startAnimation(slideUpWidget)
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            getWidgetLayout()!!.startAnimation(fadeInAnimation)
        }
    }

    /**
     * This reverses showBottomWidget. The 300 ms widget fade-out starts the 400 ms panel
     * slide-down; the widget is set GONE at about 300 ms and the panel at about 400 ms. fillAfter
     * keeps the widget transparent.
     */
    private fun hideBottomPanel() {
        /*Creating Animations for these views*/
        val anim: Animation =
            AnimationUtils.loadAnimation(Statics.CURRENT_ACTIVITY, android.R.anim.fade_out)
        val slideDown = AnimationUtils.loadAnimation(Statics.CURRENT_ACTIVITY, R.anim.slide_down)
        slideDown.duration = 400
        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                getPanelLayout()!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        anim.duration = 300
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                getPanelLayout()!!.startAnimation(slideDown)
            }

            override fun onAnimationEnd(animation: Animation) {
                getWidgetLayout()!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        getWidgetLayout()!!.startAnimation(anim)
    }

    /**
     * The panel slides up under DampedCosineInterpolator(0.06, 15.0), with FocusAnimationListener
     * attached to the slide.
     */
    private fun showBottomPanel() {
        val slideUp: Animation =
            AnimationUtils.loadAnimation(Statics.CURRENT_ACTIVITY, R.anim.slide_up_animation)
        getPanelLayout()!!.startAnimation(slideUp)
        getPanelLayout()!!.visibility = View.VISIBLE
        slideUp.interpolator =
            DampedCosineInterpolator(0.06, 15.0)
        getPanelLayout()!!.startAnimation(slideUp)
        slideUp.setAnimationListener(FocusAnimationListener())
    }

    /**
     * hideBottomPanel only starts the animations; finish() is called right away without waiting
     * for their end callbacks.
     */
    fun closeBottomScreen() {
        hideBottomPanel()
        finish()
    }


}
