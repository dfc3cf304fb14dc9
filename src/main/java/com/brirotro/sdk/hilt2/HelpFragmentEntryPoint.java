package com.brirotro.sdk.hilt2;

import com.velvinex.life.home.help.HelpFragment;
import com.brirotro.sdk.v9.AppComponent2;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point in AppComponent2; BaseHiltFragment injects HelpFragment through it.
 */
@InstallIn(AppComponent2 .class)
@OriginatingElement(
        topLevelClass = HelpFragment.class
)
@GeneratedEntryPoint
public interface HelpFragmentEntryPoint {
  void inject(HelpFragment HelpFragment);
}
