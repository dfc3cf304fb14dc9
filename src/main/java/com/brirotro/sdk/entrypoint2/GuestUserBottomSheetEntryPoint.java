package com.brirotro.sdk.entrypoint2;

import com.velvinex.life.login.view.GuestUserBottomSheetScreen;
import com.brirotro.sdk.component.AppComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point installed in AppComponent; it lets that component inject the members of
 * GuestUserBottomSheetScreen.
 */
@OriginatingElement(
    topLevelClass = GuestUserBottomSheetScreen.class
)
@GeneratedEntryPoint
@InstallIn(AppComponent.class)
public interface GuestUserBottomSheetEntryPoint {
  void inject(GuestUserBottomSheetScreen guestUserBottomSheetScreen);
}
