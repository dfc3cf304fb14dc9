/*
 * Hilt entry point in the fragment component whose inject method supplies the dependencies of a
 * ReplaceDeviceDialog.
 */
package com.brirotro.sdk.dialog;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = ReplaceDeviceDialog.class
)
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface FragmentInjector {
    void inject(ReplaceDeviceDialog activity);
}
