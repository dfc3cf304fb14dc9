/*
 * Lets Hilt's fragment component fill the help screen's injected fields from fragment-scoped
 * bindings.
 */
package com.brirotro.sdk.hilt2;

import com.velvinex.life.home.help.HelpFragment;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Hilt entry point in FragmentComponent; BaseHiltFragment injects HelpFragment through it.
 */
@InstallIn(FragmentComponent.class)
@OriginatingElement(
        topLevelClass = HelpFragment.class
)
@GeneratedEntryPoint
public interface HelpFragmentEntryPoint {
  /**
   * Called at most once per fragment instance, behind BaseHiltFragment's injected flag.
   */
  void inject(HelpFragment HelpFragment);
}
