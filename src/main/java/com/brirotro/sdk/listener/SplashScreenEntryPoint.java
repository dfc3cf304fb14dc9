package com.brirotro.sdk.listener;

import com.velvinex.life.ui.view.SplashScreen;
import com.brirotro.sdk.di.AppComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point tied to SplashScreen and installed in AppComponent, so the injection goes
 * through that component.
 */
@OriginatingElement(
    topLevelClass = SplashScreen.class
)
@GeneratedEntryPoint
@InstallIn(AppComponent.class)
public interface SplashScreenEntryPoint {
  void inject(SplashScreen splashScreen);
}
