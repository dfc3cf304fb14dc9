package com.brirotro.sdk.dialogs;

import com.velvinex.life.onboarding.view.ConnectPatchActivity;
import com.brirotro.sdk.di.AppComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The component generated for AppComponent has to implement this interface so that
 * ConnectPatchActivity can be injected through it.
 */
@InstallIn(AppComponent.class)
@OriginatingElement(topLevelClass = ConnectPatchActivity.class)
@GeneratedEntryPoint
public interface ConnectPatchActivityEntryPoint {
    void injectConnectPatchActivity(ConnectPatchActivity activity);

}
