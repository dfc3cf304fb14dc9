/*
 * Plays the enter and exit animations of an overlay made of a background layout and a panel
 * layout, both supplied by subclasses. showOverlay makes the background visible and fades it in,
 * and as soon as that fade starts it slides the panel up. hideOverlay runs the reverse pair and
 * sets each view to GONE when its own animation ends. Both methods dereference the abstract
 * layouts with !!, so a subclass must assign them before either is called. The class also keeps
 * its own id-to-view cache in place of the one in PermissionFragment and empties it when the view
 * is destroyed.
 */
package com.brirotro.sdk.listener

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.brirotro.sdk.callbacks.DampedCosineInterpolator
import timber.log.Timber
import vigo.life.android.R

abstract class AnimatedOverlayFragment : PermissionFragment() {

    /**
     * Supplied by the subclass: backgroundLayout receives the fade and panelLayout the slide, and
     * both must be non-null whenever showOverlay or hideOverlay runs.
     */
    abstract var backgroundLayout: RelativeLayout?
    abstract var panelLayout: RelativeLayout?
    abstract var headerLayout: LinearLayout?

    private val viewCache4 = mutableMapOf<Int, View>()

    private fun slideInOverlay() {
        val slideInAnimation = AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.slide_up_animation)
        panelLayout!!.startAnimation(slideInAnimation)
        panelLayout!!.visibility = View.VISIBLE
        slideInAnimation.interpolator = DampedCosineInterpolator(0.06, 15.0)
        panelLayout!!.startAnimation(slideInAnimation)
        slideInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                Timber.v("Request for focus")
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    fun showOverlay() {
        // This runs before the activity check, so when the activity is gone or finishing, the
        // background still becomes visible, just without animation and without the panel.
        backgroundLayout!!.visibility = View.VISIBLE
        activity?.let { it ->
            if (!it.isFinishing) {
                val fadeInAnimation = AnimationUtils.loadAnimation(
                    requireContext(), android.R.anim.fade_in
                )
                val slideUpAimation = AnimationUtils.loadAnimation(
                    requireContext(), R.anim.slide_up_widget
                )
                // Timing trace: the 300 ms fade and this 400 ms slide start together, so the
                // background is fully shown at about 300 ms and the panel settles about 100 ms
                // later.
                slideUpAimation.duration = 400


                slideUpAimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        // The panel is made visible only once its slide begins, so it does not
                        // appear before the slide places it.
                        panelLayout!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation) {
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                fadeInAnimation.duration = 300
                // fillAfter keeps the final alpha of the fade after it ends instead of snapping
                // back to the starting alpha.
                fadeInAnimation.fillAfter = true

                fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        // Chaining from the fade's start rather than its end runs the two
                        // animations in parallel.
                        panelLayout!!.startAnimation(slideUpAimation)
                    }

                    override fun onAnimationEnd(animation: Animation) {

                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }
                })
                backgroundLayout!!.startAnimation(fadeInAnimation)
            }
        }
    }

    /**
     * Must run while the fragment is attached, because requireContext throws otherwise.
     */
    fun hideOverlay() {
        // fade background
        val fadeOutAnimation = AnimationUtils.loadAnimation(
            requireContext(), android.R.anim.fade_out
        )

        val slidedDownAnimation = AnimationUtils.loadAnimation(
            requireContext(), R.anim.slide_down
        )

        slidedDownAnimation.duration = 400
        slidedDownAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // Hiding only at the end of the 400 ms slide lets the panel finish moving off
                // screen before it leaves layout, about 100 ms after the background has gone.
                panelLayout!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        fadeOutAnimation.duration = 300
        // With fillAfter, the background stays fully transparent from the end of the fade until
        // the GONE set in onAnimationEnd takes effect.
        fadeOutAnimation.fillAfter = true
        fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                backgroundLayout!!.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
                panelLayout!!.startAnimation(slidedDownAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        backgroundLayout!!.startAnimation(fadeOutAnimation)
    }

    /**
     * Same as hideOverlay, with the same preconditions.
     */
    fun dismissOverlay() {
        hideOverlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cache here stops views from a destroyed hierarchy being returned after the
        // view is recreated.
        clearViews()
    }

    override fun clearViews() {
        viewCache4.clear()
    }

    /**
     * Returns the cached view, or else looks it up in the current root view and caches it; a
     * missing root view or an unknown id gives null, which is not stored, so the lookup is retried
     * next time.
     */
    override fun findCachedView(id: Int): View? {
        return viewCache4[id] ?: view?.findViewById<View>(id)?.also {
            viewCache4[id] = it
        }
    }

}
