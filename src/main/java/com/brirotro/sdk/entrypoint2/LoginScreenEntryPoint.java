package com.brirotro.sdk.entrypoint2;

import com.velvinex.life.login.view.LoginScreen;
import com.brirotro.sdk.component.AppComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point in AppComponent used to inject LoginScreen's members.
 */
@OriginatingElement(
    topLevelClass = LoginScreen.class
)
@GeneratedEntryPoint
@InstallIn(AppComponent.class)
public interface LoginScreenEntryPoint {
  void inject(LoginScreen loginScreen);
}
