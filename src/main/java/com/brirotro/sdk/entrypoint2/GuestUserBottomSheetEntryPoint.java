package com.brirotro.sdk.entrypoint2;

import com.velvinex.life.login.view.GuestUserBottomSheetScreen;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point installed in ActivityComponent; it lets that component inject the members of
 * GuestUserBottomSheetScreen.
 */
@OriginatingElement(
    topLevelClass = GuestUserBottomSheetScreen.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface GuestUserBottomSheetEntryPoint {
  void inject(GuestUserBottomSheetScreen guestUserBottomSheetScreen);
}
