/*
 * Registers HomeScreenViewModel with Hilt in two halves that share one key string.
 * HomeScreenBindsModule puts the view model into a string-keyed ViewModel map in the view-model
 * component. HomeScreenKeySetModule adds the same string to a key set in the activity-retained
 * component, and HomeScreenKeyFactory reads it.
 */
package com.velvinex.life.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * A generated module to help @HiltViewModel construct HomeScreenViewModel.
 */
@OriginatingElement(topLevelClass = HomeScreenViewModel.class)
public final class HomeScreenViewModelModules {
  /**
   * Only the nested modules are used, and the private constructor blocks instantiation.
   */
  private HomeScreenViewModelModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class HomeScreenBindsModule {
    private HomeScreenBindsModule() {
    }

    /**
     * This map key must equal provideHomeScreenKey's string exactly, so the key set and the map
     * name the same entry.
     */
    @Binds
    @IntoMap
    @StringKey("com.velvinex.life.viewmodel.HomeScreenViewModel")
    @HiltViewModelMap
    public abstract ViewModel bindHomeScreenViewModel(HomeScreenViewModel homeScreenViewModel);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class HomeScreenKeySetModule {
    private HomeScreenKeySetModule() {
    }

    /**
     * Takes no arguments and always returns the same literal.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provideHomeScreenKey() {
      return "com.velvinex.life.viewmodel.HomeScreenViewModel";
    }
  }
}
