package com.brirotro.sdk.casehome;

import com.velvinex.life.home.view.HomeFragment;
import com.brirotro.sdk.di.AppComponent2;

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
@InstallIn(AppComponent2.class)
public interface HomeFragmentEntryPoint {

    /**
     * Called once per fragment from BaseFragment.inject, which casts that fragment to
     * HomeFragment.
     */
    void inject(HomeFragment fragment);
}
