/*
 * Lets LoginScreen receive its fields from the component behind this activity, cast to an
 * entry-point interface. The constructor registers a listener that injects once a context exists.
 */
package com.velvinex.life.login.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseActivity;
import com.brirotro.sdk.entrypoint2.LoginScreenEntryPoint;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LoginScreen extends BaseActivity {
    private boolean injected = false;

    public Hilt_LoginScreen() {
        addInjectListener();
    }

    private void addInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_LoginScreen.this.inject();
            }
        });
    }

    @Override // com.velvinex.life.common.Hilt_BaseActivity
    public void inject() {
        // Only the first call does the work; because the flag belongs to this class, repeated
        // listener callbacks or direct calls leave already injected fields untouched.
        if (!this.injected) {
            this.injected = true;
            ((LoginScreenEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((LoginScreen) UnsafeCasts.unsafeCast(this));
        }
    }
}
