/*
 * Hilt entry point installed in ActivityComponent; its single inject method lets that component
 * fill a LoginScreen instance's injected members.
 */
package com.brirotro.sdk.entrypoint2;

import com.velvinex.life.login.view.LoginScreen;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point in ActivityComponent used to inject LoginScreen's members.
 */
@OriginatingElement(
    topLevelClass = LoginScreen.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface LoginScreenEntryPoint {
  void inject(LoginScreen loginScreen);
}
