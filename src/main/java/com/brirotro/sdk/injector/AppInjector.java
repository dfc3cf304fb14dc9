/*
 * Tied by OriginatingElement to VigoLifeMonitorApp and installed in SingletonComponent, so the app
 * is injected from application-wide bindings.
 */
package com.brirotro.sdk.injector;

import com.velvinex.life.VigoLifeMonitorApp;
import dagger.hilt.components.SingletonComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the generated component injects VigoLifeMonitorApp.
 */
@OriginatingElement(
    topLevelClass = VigoLifeMonitorApp.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface AppInjector {
  /**
   * Fills the application object's injected members.
   */
  void injectVigoLifeMonitorApp(VigoLifeMonitorApp vigoLifeMonitorApp);
}
