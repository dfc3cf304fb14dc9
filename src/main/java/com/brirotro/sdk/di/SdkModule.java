package com.brirotro.sdk.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirotro.sdk.service.SdkService;
import com.brirotro.sdk.service.SdkServiceConfig;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

/**
 * The SDK's own bindings ({@link SdkServiceFactory}, {@link SharedPreferencesFactory}): the SDK
 * service and the app's default SharedPreferences, where UserManager keeps the signed-in user.
 */
@Module
@InstallIn(SingletonComponent.class)
public class SdkModule {

    @Provides
    @Singleton
    public SdkService provideSdkService(SdkServiceConfig config) {
        // One service per app, since it is a Singleton in SingletonComponent.
        return new SdkService(config);
    }

    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences(@ApplicationContext Context context) {
        // The package name plus "_preferences", opened in private mode, is the file that
        // PreferenceManager's default preferences use, so both read the same data.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
