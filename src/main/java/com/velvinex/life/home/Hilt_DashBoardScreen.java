/*
 * Lets DashBoardScreen receive its fields from the activity component through an entry-point
 * interface. The constructor registers a context-available listener, so injection runs once a
 * context is attached.
 */
package com.velvinex.life.home;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseActivity;
import com.brirotro.sdk.injection.DashBoardScreenEntryPoint;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DashBoardScreen extends BaseActivity {
    private boolean injected = false;

    public Hilt_DashBoardScreen() {
        addInjectListener();
    }

    private void addInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_DashBoardScreen.this.inject();
            }
        });
    }

    @Override // com.velvinex.life.common.Hilt_BaseActivity
    public void inject() {
        // This flag is distinct from any flag a superclass keeps; once it is set, later calls from
        // this listener or elsewhere do nothing, so members are injected only once.
        if (!this.injected) {
            this.injected = true;
            ((DashBoardScreenEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectDashBoardScreen((DashBoardScreen) UnsafeCasts.unsafeCast(this));
        }
    }
}
