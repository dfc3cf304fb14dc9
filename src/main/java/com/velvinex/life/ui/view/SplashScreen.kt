package com.velvinex.life.ui.view

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.DataSource
import com.google.firebase.messaging.FirebaseMessaging
import com.peel.prefs.SharedPrefs
import com.velvinex.life.ViewIds
import com.velvinex.life.login.view.LoginScreen
import com.brinerio.analytics.EventsUtils
import com.brinerio.analytics.Tracker
import com.brinerio.control.AppKeys
import com.brinerio.control.AppThread
import com.brinerio.models.IngestionConfigParams
import com.brinerio.utils.AppLogUtilities
import com.brinerio.workers.WorkerFrequency
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import vigo.life.android.R

@AndroidEntryPoint
class SplashScreen : Hilt_SplashScreen() {

    /**
     * Navigates to the login screen.
     */
    private fun goToLoginScreen() {
        AppLogUtilities.logD("SplashScreen goToLoginScreen")
        com.brirotro.sdk.callbacks.SettingsHelper.hideProgress()
        startActivity(Intent(this, LoginScreen::class.java))
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
        finish()
    }

    /**
     * Loads the splash screen background animation asynchronously, and register
     * a listener for the end of the animation.
     */
    private fun loadSplashBackground() {
        Glide.with(this)
            .load(R.drawable.vigo_life_splash_bg)
            .listener(object : RequestListener<Drawable?> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // An animated GIF reaches the next screen through its end callback; a
                    // static drawable schedules the next screen directly.
                    if (resource is GifDrawable) {
                        // One loop makes onAnimationEnd fire once; with endless looping the
                        // callback would never run and the splash would stay up.
                        resource.setLoopCount(1)
                        val splashScreen: SplashScreen = this@SplashScreen
                        resource.registerAnimationCallback(object :
                            Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable) {
                                splashScreen.scheduleNextScreen()
                            }
                        })
                    } else {
                        this@SplashScreen.scheduleNextScreen()
                    }
                    // Returning false lets Glide still place the drawable into the ImageView; true
                    // would leave the view empty.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load also returns false, so Glide runs its own failure handling,
                    // and the next screen is still scheduled from this path.
                    this@SplashScreen.scheduleNextScreen()
                    return false
                }
            })
            .into(findViewById<ImageView>(ViewIds.Id.splashImage))
    }

    /**
     * Schedule for the next screen to load.
     */
    private fun scheduleNextScreen() {
        // Waits 1000 ms after the animation ends, posted on the UI thread, because starting an
        // activity and calling finish() must happen there.
        AppThread.uiPost("load next screen", { routeToNextScreen(this) }, 1000L)
    }

    /**
     * Navigates to the login screen when no customer, case or guest info is saved,
     * otherwise continues to the home screen.
     */
    private fun routeToNextScreen(screen: SplashScreen) {
        // Login is shown only when customer, active case and guest info are all null; any one of
        // them saved goes to the home flow.
        if (SharedPrefs.get(AppKeys.CUSTOMER_INFO) == null &&
            SharedPrefs.get(AppKeys.ACTIVE_CASE) == null &&
            SharedPrefs.get(AppKeys.GUEST_INFO) == null
        ) {
            screen.goToLoginScreen()
        } else {
            screen.observeHomeScreenModel()
        }
    }

    /**
     * Save the fcm token generated on the device.
     *
     * @param token The String value of fcm token.
     */
    private fun saveFcmToken(token: String?) {
        // A null token is dropped, so the stored FCM id and user properties stay as they were.
        token?.let {
            SharedPrefs.put(AppKeys.FCM_ID, it)
            Tracker.getTracker()?.setUserProperties()
            Timber.d("fcm token saved")
            AppLogUtilities.logD("SplashScreen fcm token saved")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        EventsUtils.sendInsightEvent("AppLaunch")
        loadSplashBackground()

        val frequency = WorkerFrequency.COMMON_FREQUENCY.frequency
        val interval = WorkerFrequency.COMMON_FREQUENCY.interval
        val ingestionConfigParams: IngestionConfigParams =
            IngestionConfigParams(frequency, interval)
        // Written on every launch, so the stored ingestion settings always match COMMON_FREQUENCY.
        SharedPrefs.put(
            AppKeys.INGESTION_CONFIGURATION_DETAILS,
            ingestionConfigParams
        )

        // Only success is handled; a failed token fetch saves nothing and does not block
        // navigation.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { saveFcmToken(it) }
    }
}
