package com.brirotro.sdk.hilt;

import com.velvinex.life.home.clinicalprofile.ClinicalProfileFragment;
import com.brirotro.sdk.di.AppComponent2;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which BaseHiltFragment injects ClinicalProfileFragment from the
 * AppComponent2 component.
 */
@OriginatingElement(
        topLevelClass = ClinicalProfileFragment.class
)
@InstallIn(AppComponent2.class)
@GeneratedEntryPoint
public interface ClinicalProfileFragmentEntryPoint {
  void injectClinicalProfileFragment(ClinicalProfileFragment clinicalProfileFragment);
}
