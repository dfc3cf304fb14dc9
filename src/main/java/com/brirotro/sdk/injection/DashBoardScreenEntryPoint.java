package com.brirotro.sdk.injection;

import com.velvinex.life.home.DashBoardScreen;
import com.brirotro.sdk.di.AppComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point that lets DashBoardScreen be injected from AppComponent.
 */
@GeneratedEntryPoint
@OriginatingElement(
        topLevelClass = DashBoardScreen.class
)
@InstallIn({AppComponent.class})
public interface DashBoardScreenEntryPoint {
    void injectDashBoardScreen(DashBoardScreen screen);
}
