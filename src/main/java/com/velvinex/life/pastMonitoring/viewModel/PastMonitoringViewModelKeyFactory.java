/*
 * Provides the PastMonitoringViewModel key string as a Dagger factory: get() and the static
 * provideKeySet() both return the module's constant key. create() returns one shared instance,
 * held by a nested class that is only loaded on first use.
 */
package com.velvinex.life.pastMonitoring.viewModel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata({"dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"})
@DaggerGenerated
public final class PastMonitoringViewModelKeyFactory implements Factory<String> {
    @Override
    public String get() {
        return provideKeySet();
    }

    public static PastMonitoringViewModelKeyFactory create() {
        return PastMonitoringViewModelKeyFactory.InstanceHolder.getInstance();
    }

    // A null from the module would throw a NullPointerException here instead of reaching the key
    // set.
    public static String provideKeySet() {
        // Passes the module key through checkNotNullFromProvides before returning it.
        return Preconditions.checkNotNullFromProvides(PastMonitoringViewModelModule.ViewModelKeySetModule.provideKey());
    }

    public static final class InstanceHolder {
        private static final PastMonitoringViewModelKeyFactory INSTANCE = new PastMonitoringViewModelKeyFactory();

        private InstanceHolder() {
        }

        public static PastMonitoringViewModelKeyFactory getInstance() {
            return INSTANCE;
        }
    }
}
