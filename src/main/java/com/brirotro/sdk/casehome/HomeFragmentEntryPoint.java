/*
 * Hilt fragment-component entry point for HomeFragment; BaseFragment casts its generated component
 * to this type and calls inject on itself once, from either onAttach overload.
 */
package com.brirotro.sdk.casehome;

import com.velvinex.life.home.view.HomeFragment;
import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point used to inject {@link HomeFragment}.
 */
@OriginatingElement(
    topLevelClass = HomeFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HomeFragmentEntryPoint {

    void inject(HomeFragment fragment);
}
