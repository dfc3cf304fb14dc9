/*
 * Installed in ActivityComponent and linked to PastMonitoringActivity through OriginatingElement,
 * so the activity receives the bindings visible at activity scope.
 */
package com.brirotro.sdk.screen;

import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the generated component injects PastMonitoringActivity.
 */
@OriginatingElement(
    topLevelClass = PastMonitoringActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ActivityEntryPoint {
  /**
   * Generated code calls this with the activity to fill its injected fields.
   */
  void injectPastMonitoringActivity(PastMonitoringActivity pastMonitoringActivity);
}
