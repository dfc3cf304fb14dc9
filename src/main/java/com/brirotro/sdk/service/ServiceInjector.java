/*
 * Installed in ServiceComponent and linked to TriggerService through OriginatingElement, so the
 * service receives service-scoped bindings.
 */
package com.brirotro.sdk.service;

import com.velvinex.life.ui.services.TriggerService;
import dagger.hilt.android.components.ServiceComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the generated component injects TriggerService.
 */
@OriginatingElement(
    topLevelClass = TriggerService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface ServiceInjector {
  /**
   * Generated code calls this with the service to fill its injected fields.
   */
  void injectTriggerService(TriggerService triggerService);
}
