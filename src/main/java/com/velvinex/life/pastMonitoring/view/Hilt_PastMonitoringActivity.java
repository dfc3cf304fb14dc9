/*
 * Fills PastMonitoringActivity's fields by asking this object, viewed as a component manager, for
 * its component and casting that component to an entry-point interface. A constructor-registered
 * listener starts this once a context is attached.
 */
package com.velvinex.life.pastMonitoring.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseActivity;
import com.brirotro.sdk.screen.ActivityEntryPoint;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PastMonitoringActivity extends BaseActivity {
    private boolean injected = false;

    public Hilt_PastMonitoringActivity() {
        addInjectListener();
    }

    private void addInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_PastMonitoringActivity.this.inject();
            }
        });
    }

    @Override // com.velvinex.life.common.Hilt_BaseActivity
    public void inject() {
        // Guards against double injection: the first call sets the flag and injects, and any later
        // call from the listener or elsewhere returns with nothing done.
        if (!this.injected) {
            this.injected = true;
            ((ActivityEntryPoint) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectPastMonitoringActivity((PastMonitoringActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
