/*
 * Gives GuestUserBottomSheetScreen its fields through an entry-point interface on its component. A
 * listener added in the constructor triggers injection as soon as a context is available.
 */
package com.velvinex.life.login.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.velvinex.life.common.BaseBottomScreen;
import com.brirotro.sdk.entrypoint2.GuestUserBottomSheetEntryPoint;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_GuestUserBottomSheetScreen extends BaseBottomScreen {
    private boolean injected = false;

    public Hilt_GuestUserBottomSheetScreen() {
        addInjectListener();
    }

    private void addInjectListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override // androidx.activity.contextaware.OnContextAvailableListener
            public void onContextAvailable(Context context) {
                Hilt_GuestUserBottomSheetScreen.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        // Setting the flag before the inject call means a repeated or re-entrant call returns at
        // once, so the entry point's inject runs a single time for this screen.
        if (!this.injected) {
            this.injected = true;
            ((GuestUserBottomSheetEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((GuestUserBottomSheetScreen) UnsafeCasts.unsafeCast(this));
        }
    }
}
