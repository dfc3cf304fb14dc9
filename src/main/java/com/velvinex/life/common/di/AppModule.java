package com.velvinex.life.common.di;

import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * Application module listed in AppComponents.AppComponent. The generated graph takes no binding
 * from it (HiltComponents.Builder.appModule is deprecated); the network bindings come from
 * NetworkModule.
 */
@Module
@InstallIn(SingletonComponent.class)
public class AppModule {
}
