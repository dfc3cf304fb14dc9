/*
 * Hilt fragment-component entry point; HiltDialogFragment casts its generated component to this
 * type and calls inject on itself once when attached.
 */
package com.brirotro.sdk.casehome;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point used to inject {@link LogSymptomsFragment}.
 */
@OriginatingElement(
    topLevelClass = LogSymptomsFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface DialogFragmentEntryPoint {

    void inject(LogSymptomsFragment fragment);
}
