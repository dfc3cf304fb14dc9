package com.brirotro.sdk.dialog;

import com.brirotro.sdk.component.AppComponent2;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * HiltDialogFragment.inject casts its generated component to this type and calls inject.
 */
@OriginatingElement(
        topLevelClass = ReplaceDeviceDialog.class
)
@InstallIn({AppComponent2.class})
@GeneratedEntryPoint
public interface FragmentInjector {
    void inject(ReplaceDeviceDialog activity);
}
