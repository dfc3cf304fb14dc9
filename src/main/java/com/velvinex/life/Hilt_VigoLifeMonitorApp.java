/*
 * Base Application that owns the app's root dependency component and injects the app from it.
 * componentManager builds the component when first asked, through a supplier that passes this
 * Application to ApplicationContextModule. getProvider and generatedComponent expose the
 * component. onCreate injects before calling super, and the injected flag stops a second injection
 * however often injectIfNecessary runs.
 */
package com.velvinex.life;

import android.app.Application;

import androidx.annotation.CallSuper;

import com.brirotro.sdk.injector.AppInjector;
import com.brirotro.sdk.value.ChainedProvider;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VigoLifeMonitorApp extends Application implements ChainedProvider {

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        return HiltComponents.builder()
            .applicationContextModule(new ApplicationContextModule(Hilt_VigoLifeMonitorApp.this))
            .build();
      }
    });

  private boolean injected = false;

  @Override
  public final ApplicationComponentManager getProvider() {
    return componentManager;
  }

  public void injectIfNecessary() {
    if (!injected) {
      // Set before injecting, so a call made during injection returns without injecting again.
      injected = true;
      ((AppInjector) generatedComponent()).injectVigoLifeMonitorApp((VigoLifeMonitorApp) UnsafeCasts.unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    injectIfNecessary();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return getProvider().generatedComponent();
  }
}
