package com.brirotro.sdk.listener;

import com.velvinex.life.ui.view.SplashScreen;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point tied to SplashScreen and installed in ActivityComponent, so the injection goes
 * through that component.
 */
@OriginatingElement(
    topLevelClass = SplashScreen.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SplashScreenEntryPoint {
  void inject(SplashScreen splashScreen);
}
