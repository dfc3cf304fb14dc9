/*
 * Network check that reports the checker as valid when the application context shows a network is
 * available. One eager shared instance is exposed through both the static field and
 * Companion.getInstance().
 */
package com.brinerio.utils;

import android.annotation.SuppressLint;

import com.brinerio.control.Statics;

import zenmenia.devicestats.library.network.NetworkStats;

import org.jetbrains.annotations.NotNull;

public final class NetworkChecker extends VitalsChecker {

    @NotNull
    public static final Companion Companion = new Companion();

    @SuppressLint("MissingPermission")
    private final boolean networkAvailability() {
        // A new NetworkStats is built from the application on every check, so each result reflects
        // the network state at the moment of the call.
        NetworkStats networkStats = new NetworkStats(Statics.INSTANCE.getAPP());
        return networkStats.isNetworkAvailable();
    }

    @Override
    public boolean isValid() {
        return networkAvailability();
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final NetworkChecker getInstance() {
            return instance;
        }
    }

    @NotNull
    public static final NetworkChecker instance = new NetworkChecker();
}
