/*
 * Supplies ConnectPatchActivity with its fields by casting the activity's component to an
 * entry-point interface. Injection is tied to a context-available listener registered in the
 * constructor.
 */
package com.velvinex.life.onboarding.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseActivity;
import com.brirotro.sdk.dialogs.ConnectPatchActivityEntryPoint;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ConnectPatchActivity extends BaseActivity {
    private boolean injected = false;

    public Hilt_ConnectPatchActivity() {
        addInjectListener();
    }

    private void addInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_ConnectPatchActivity.this.inject();
            }
        });
    }

    @Override // com.velvinex.life.common.Hilt_BaseActivity
    public void inject() {
        // Because the flag is set before calling the entry point, the injection body runs once per
        // activity instance, however many times inject() is called afterwards.
        if (!this.injected) {
            this.injected = true;
            ((ConnectPatchActivityEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectConnectPatchActivity((ConnectPatchActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
