/*
 * Hilt fragment-component entry point for EcgRenderingScreen; HiltBaseFragment casts its generated
 * component to this type and calls inject on itself once, guarded by its injected flag.
 */
package com.brirotro.sdk.casehome;

import com.velvinex.life.home.view.EcgRenderingScreen;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point used to inject {@link EcgRenderingScreen}.
 */
@OriginatingElement(
    topLevelClass = EcgRenderingScreen.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ViewEntryPoint {

    void inject(EcgRenderingScreen view);
}
