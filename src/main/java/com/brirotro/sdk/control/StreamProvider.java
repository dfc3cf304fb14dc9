/*
 * Exposes voltage, status and level as raw RxJava ObservableSource streams; each getter carries
 * both NonNull and Nullable annotations.
 */
package com.brirotro.sdk.control;

import androidx.annotation.NonNull;

import io.reactivex.ObservableSource;

import org.jetbrains.annotations.Nullable;

/*
 *
 * Provides reactive streams
 *
 * */
public interface StreamProvider {

    @NonNull
    @Nullable
    ObservableSource getVoltageObservable();

    @NonNull
    @Nullable
    ObservableSource getStatusObservable();

    @NonNull
    @Nullable
    ObservableSource getLevelObservable();

}
