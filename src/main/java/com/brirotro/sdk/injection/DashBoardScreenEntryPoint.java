/*
 * Gives Hilt's ActivityComponent a members-injection method for DashBoardScreen;
 * OriginatingElement ties this interface to that class.
 */
package com.brirotro.sdk.injection;

import com.velvinex.life.home.DashBoardScreen;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point that lets DashBoardScreen be injected from ActivityComponent.
 */
@GeneratedEntryPoint
@OriginatingElement(
        topLevelClass = DashBoardScreen.class
)
@InstallIn(ActivityComponent.class)
public interface DashBoardScreenEntryPoint {
    /**
     * The screen instance is supplied by the caller; Hilt fills its injected members.
     */
    void injectDashBoardScreen(DashBoardScreen screen);
}
