package com.brirotro.sdk.casehome;

import com.brirotro.sdk.di.AppComponent2;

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
@InstallIn(AppComponent2.class)
public interface DialogFragmentEntryPoint {

    /**
     * Called once per dialog from HiltDialogFragment.inject, which casts it to
     * LogSymptomsFragment.
     */
    void inject(LogSymptomsFragment fragment);
}
