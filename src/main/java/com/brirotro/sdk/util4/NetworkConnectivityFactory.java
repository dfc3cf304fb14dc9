/*
 * A Dagger factory that builds a PendingIntentFlagsProvider from the injected Context; it creates
 * no NetworkConnectivity.
 */
package com.brirotro.sdk.util4;

import android.content.Context;

import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class NetworkConnectivityFactory implements Factory<PendingIntentFlagsProvider> {
    private final Provider<Context> contextProvider;

    public NetworkConnectivityFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public PendingIntentFlagsProvider get() {
        // Fetches the context from the provider on each call and builds a new object every time;
        // this factory keeps no instance itself.
        return newInstance(contextProvider.get());
    }

    public static NetworkConnectivityFactory create(Provider<Context> contextProvider) {
        return new NetworkConnectivityFactory(contextProvider);
    }

    public static PendingIntentFlagsProvider newInstance(Context context) {
        return new PendingIntentFlagsProvider(context);
    }
}
