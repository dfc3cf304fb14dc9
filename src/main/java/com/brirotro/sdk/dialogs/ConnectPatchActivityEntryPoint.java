package com.brirotro.sdk.dialogs;

import com.velvinex.life.onboarding.view.ConnectPatchActivity;
import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The component generated for ActivityComponent has to implement this interface so that
 * ConnectPatchActivity can be injected through it.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = ConnectPatchActivity.class)
@GeneratedEntryPoint
public interface ConnectPatchActivityEntryPoint {
    void injectConnectPatchActivity(ConnectPatchActivity activity);

}
