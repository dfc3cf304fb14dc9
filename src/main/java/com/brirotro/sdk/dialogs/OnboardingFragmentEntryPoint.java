package com.brirotro.sdk.dialogs;

import com.velvinex.life.onboarding.view.ScanDeviceFragment;
import com.brirotro.sdk.di.AppComponent2;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({AppComponent2.class})
@GeneratedEntryPoint
@OriginatingElement(
        topLevelClass = ScanDeviceFragment.class
)
public interface OnboardingFragmentEntryPoint {

    // HiltBaseFragment.inject casts its generated component to this type, so the AppComponent2
    // component has to implement it.
    void injectFragment(ScanDeviceFragment fragment);
}
