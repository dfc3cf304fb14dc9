/*
 * Hilt installs this entry point in FragmentComponent, so the generated component object that
 * BaseHiltFragment obtains can be cast to this type.
 */
package com.brirotro.sdk.hilt;

import com.velvinex.life.home.clinicalprofile.ClinicalProfileFragment;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which BaseHiltFragment injects ClinicalProfileFragment from the
 * FragmentComponent component.
 */
@OriginatingElement(
        topLevelClass = ClinicalProfileFragment.class
)
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface ClinicalProfileFragmentEntryPoint {
  /**
   * Performs member injection on the given fragment; BaseHiltFragment.inject calls it only on its
   * first run, from either onAttach overload.
   */
  void injectClinicalProfileFragment(ClinicalProfileFragment clinicalProfileFragment);
}
