/*
 * Process-wide holder of a LiveData flag for network connectivity. The companion's synchronized
 * getInstance4 creates one instance lazily, and getInstance reaches it. The MutableLiveData itself
 * is static, so all instances share one status. Writers may call setNetworkConnectivityStatus from
 * any thread, and observers receive the read-only LiveData.
 */
package com.brirotro.sdk.util4;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NetworkConnectivity {
    @NotNull
    private static final MutableLiveData<Boolean> networkConnectivityStatus = new MutableLiveData<>();
    @Nullable
    private static NetworkConnectivity instance = null;
    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private static final String TAG = NetworkConnectivity.class.getSimpleName();

    private NetworkConnectivity() {
    }

    /**
     * Reads the field without locking; it returns null until getInstance has run.
     */
    public static final NetworkConnectivity getInstance3() {
        return instance;
    }

    /** The shared instance, created on first use. */
    @Nullable
    public static final NetworkConnectivity getInstance() {
        return Companion.getInstance4();
    }

    public static final String getTag() {
        return TAG;
    }

    public static final void setInstance(NetworkConnectivity instance) {
        NetworkConnectivity.instance = instance;
    }

    @NotNull
    public final LiveData<Boolean> getNetworkConnectivityStatus() {
        timber.log.Timber.d(TAG, "getNetworkConnectivityStatus() called");
        return networkConnectivityStatus;
    }

    public final void setNetworkConnectivityStatus(boolean connectivityStatus) {
        timber.log.Timber.v(TAG, "setNetworkConnectivityStatus() called with: connectivityStatus = [" + connectivityStatus + "]");
        // setValue may only be called on the main thread, so on other threads postValue schedules
        // the update instead. Several posts made before the main thread runs deliver only the last
        // value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            networkConnectivityStatus.setValue(connectivityStatus);
        } else {
            networkConnectivityStatus.postValue(connectivityStatus);
        }
    }

    // Kotlin default-constructor overload
    public NetworkConnectivity(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class Companion {
        @Nullable
        public final synchronized NetworkConnectivity getInstance4() {
            // Synchronized on the companion so two callers of this method cannot both see null and
            // create two instances.
            if (NetworkConnectivity.getInstance3() == null) {
                timber.log.Timber.v(getTag(), "getInstance() called: Creating new instance");
                NetworkConnectivity.setInstance(new NetworkConnectivity((DefaultConstructorMarker) null));
            }
            return NetworkConnectivity.getInstance3();
        }

        public final String getTag() {
            return NetworkConnectivity.getTag();
        }

        private Companion() {
        }

        // Kotlin default-constructor overload
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
