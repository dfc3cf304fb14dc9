/*
 * Tied by OriginatingElement to MandatoryDetailsPopup and installed in FragmentComponent, so the
 * popup is injected with fragment-level bindings available.
 */
package com.brirotro.sdk.fragment;

import com.velvinex.life.MandatoryDetailsPopup;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point through which the generated component injects MandatoryDetailsPopup.
 */
@OriginatingElement(
    topLevelClass = MandatoryDetailsPopup.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface FragmentEntryPoint {
  /**
   * Fills the popup's injected members from the fragment component.
   */
  void injectMandatoryDetailsPopup(MandatoryDetailsPopup mandatoryDetailsPopup);
}
