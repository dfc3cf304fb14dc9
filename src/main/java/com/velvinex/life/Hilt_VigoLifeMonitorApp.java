package com.velvinex.life;

import android.app.Application;

import androidx.annotation.CallSuper;

import com.brirotro.sdk.injector.AppInjector;
import com.brirotro.sdk.supplier.ComponentSupplier;
import com.brirotro.sdk.value.ChainedProvider;

public abstract class Hilt_VigoLifeMonitorApp extends Application implements ChainedProvider {

  /**
   * When the component is built, the supplier passes this application to the context module.
   */
  private final dagger.hilt.android.internal.managers.vvd componentManager =
      new dagger.hilt.android.internal.managers.vvd(new ComponentSupplier() {
      @Override
      public Object get() {
        return HiltComponents.builder()
            .contextModule(new dagger.hilt.android.internal.modules.vvc(Hilt_VigoLifeMonitorApp.this))
            .build();
      }
    });

  private boolean injected = false;

  @Override
  public final dagger.hilt.android.internal.managers.vvd getProvider() {
    return componentManager;
  }

  /**
   * The flag makes repeat calls do nothing, so injection runs at most once per instance.
   */
  public void injectIfNecessary() {
    if (!injected) {
      injected = true;
      ((AppInjector) generatedComponent()).inject((VigoLifeMonitorApp) dagger.hilt.internal.vvb.vva(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate(), so injected fields are already set when the base
    // onCreate runs.
    injectIfNecessary();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return getProvider().vvg();
  }
}
