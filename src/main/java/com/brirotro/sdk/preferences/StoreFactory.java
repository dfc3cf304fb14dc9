/*
 * Dagger factory that builds UserManager from a LoggedInComponent.Builder provider and a
 * SharedPreferences provider. get resolves both providers and passes the results to newInstance,
 * which calls the UserManager constructor. Each get creates a new instance; the singleton scope is
 * applied by Dagger's wrapper around this factory, not here.
 */
package com.brirotro.sdk.preferences;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import com.brirotro.sdk.session.LoggedInComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class StoreFactory implements Factory<UserManager> {
    /**
     * Providers are resolved lazily, so nothing is fetched until get is called.
     */
    private final Provider<LoggedInComponent.Builder> sourceProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    public StoreFactory(Provider<LoggedInComponent.Builder> sourceProvider,
            Provider<SharedPreferences> preferencesProvider) {
        this.sourceProvider = sourceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public UserManager get() {
        // Both providers are queried on every call, in builder-then-preferences order.
        return newInstance(sourceProvider.get(), preferencesProvider.get());
    }

    public static StoreFactory create(Provider<LoggedInComponent.Builder> sourceProvider,
            Provider<SharedPreferences> preferencesProvider) {
        return new StoreFactory(sourceProvider, preferencesProvider);
    }

    /**
     * This static entry point lets generated code construct UserManager without going through the
     * providers.
     */
    public static UserManager newInstance(LoggedInComponent.Builder source,
            SharedPreferences preferences) {
        return new UserManager(source, preferences);
    }
}
