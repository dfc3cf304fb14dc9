/*
 * Injects a SplashScreen's dependencies once, as soon as the activity gets its context. The
 * constructor registers a context-available listener, the listener calls inject(), and inject()
 * fetches this activity's component and passes the concrete SplashScreen to
 * SplashScreenEntryPoint.inject.
 */
package com.velvinex.life.ui.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseActivity;
import com.brirotro.sdk.listener.SplashScreenEntryPoint;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A custom base android.app.Activity class for activities that use Hilt injection.
 */
public abstract class Hilt_SplashScreen extends BaseActivity {


  /**
   * It is set to true before the injection call, so a repeated listener callback or a direct call
   * does nothing.
   */
  private boolean isInjected = false;

  public Hilt_SplashScreen() {
    // Registering in the constructor puts the listener in place before any context exists.
    addInjectListener();
  }

  private void addInjectListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    if (!isInjected) {
      isInjected = true;
      // Throws ClassCastException unless this activity is a component holder whose component
      // implements SplashScreenEntryPoint and this object is a SplashScreen.
      Object provider = ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
          .generatedComponent();
      ((SplashScreenEntryPoint) provider)
          .inject((SplashScreen) UnsafeCasts.unsafeCast(this));
    }
  }
}
