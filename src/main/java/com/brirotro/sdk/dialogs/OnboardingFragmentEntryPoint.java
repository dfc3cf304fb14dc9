package com.brirotro.sdk.dialogs;

import com.velvinex.life.onboarding.view.ScanDeviceFragment;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(
        topLevelClass = ScanDeviceFragment.class
)
public interface OnboardingFragmentEntryPoint {

    // HiltBaseFragment.inject casts its generated component to this type, so the FragmentComponent
    // component has to implement it.
    void injectFragment(ScanDeviceFragment fragment);
}
