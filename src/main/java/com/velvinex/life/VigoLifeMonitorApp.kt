package com.velvinex.life

import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.brinerio.control.Statics
import com.brinerio.env.Environment2
import com.brirotro.sdk.connectivity.Connectivity
import com.brirotro.sdk.database.DaoProvider
import com.brirotro.sdk.util4.NetworkConnectivity
import com.peel.prefs.SharedPrefs
import com.velvinex.life.networkconnecticvity.NetworkConnectivityMonitor
import com.velvinex.life.utils.ApplicationObserver
import com.velvinex.life.utils.LogUtils2
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

/**
 * The application: roots the Hilt graph (HiltComponents) and sets up the process-wide state the
 * rest of the app reads (Statics.APP, Statics.SERVER_ENV, the typed preferences, logging, the
 * foreground observer, the network state the screens observe in NetworkConnectivity, and the
 * database).
 */
@HiltAndroidApp
class VigoLifeMonitorApp : Hilt_VigoLifeMonitorApp() {

    override fun onCreate() {
        // Hilt_VigoLifeMonitorApp injects before the rest of onCreate runs.
        super.onCreate()
        Statics.APP = this
        Statics.SERVER_ENV = Environment2.local()
        SharedPrefs.init(this)
        LogUtils2.getTree()?.let { Timber.plant(it) }
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver())
        DaoProvider.initialize(this)
        NetworkConnectivityMonitor(this, getSystemService(ConnectivityManager::class.java)).run {
            addListener { state ->
                NetworkConnectivity.getInstance()?.setNetworkConnectivityStatus2(state is Connectivity.NetworkState.Connected)
            }
            NetworkConnectivity.getInstance()?.setNetworkConnectivityStatus2(currentNetworkState() is Connectivity.NetworkState.Connected)
            startListening()
        }
    }
}
