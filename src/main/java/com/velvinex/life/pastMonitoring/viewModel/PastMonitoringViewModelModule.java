/*
 * Registers PastMonitoringViewModel with Hilt's view model lookup in two halves. One module binds
 * the class into a string-keyed ViewModel map in the view model component. The other adds the same
 * string to a key set in the activity-retained component.
 */
package com.velvinex.life.pastMonitoring.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
        topLevelClass = PastMonitoringViewModel.class
)
public final class PastMonitoringViewModelModule {

    @Module
    @InstallIn({ViewModelComponent.class})
    public abstract static class ViewModelBindsModule {
        private ViewModelBindsModule() {
        }

        @Binds
        @IntoMap
        @StringKey("com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel")
        @HiltViewModelMap
        public abstract ViewModel bindViewModel(PastMonitoringViewModel viewModel);
    }

    @Module
    @InstallIn({ActivityRetainedComponent.class})
    public static final class ViewModelKeySetModule {
        private ViewModelKeySetModule() {
        }

        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provideKey() {
            return "com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel";
        }
    }

    private PastMonitoringViewModelModule() {
    }
}
