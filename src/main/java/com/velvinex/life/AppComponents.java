/*
 * Declares the app's Dagger component tree. AppComponent is the singleton root, and through the
 * modules it lists it owns the activity-retained, service and logged-in subcomponents. The
 * activity-retained subcomponent owns the activity and ViewModel subcomponents, the activity
 * subcomponent owns the fragment and plain view subcomponents, and the fragment subcomponent owns
 * the view-with-fragment subcomponent. A parent learns of each child only through a small module.
 * The module's subcomponents attribute names the child, and its @Binds method exposes the child's
 * Builder as the builder type that is requested, so adding a level needs both the subcomponent and
 * its module.
 */
package com.velvinex.life;

import com.velvinex.life.common.di.AppModule;
import com.velvinex.life.common.di.LoggedInScope;
import com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModelModule;
import com.velvinex.life.viewmodel.ClinicalProfileViewModelModules;
import com.velvinex.life.viewmodel.EcgPatchPairingViewModelModules;
import com.velvinex.life.viewmodel.EcgViewModelModules;
import com.velvinex.life.viewmodel.HomeScreenViewModelModules;
import com.velvinex.life.viewmodel.LogSymptomsViewModelModules;
import com.velvinex.life.viewmodel.LoginActivityViewModelModules;
import com.velvinex.life.viewmodel.PatientEducationViewModelModules;
import com.velvinex.life.viewmodel.ReferFriendViewModelModules;
import com.velvinex.life.viewmodel.ReplaceDeviceViewModelModules;
import com.velvinex.life.viewmodel.StopMonitoringViewModelModules;
import com.brirotro.sdk.activity.ActivityInjector;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import com.brirotro.sdk.casehome.DialogFragmentEntryPoint;
import com.brirotro.sdk.casehome.HomeFragmentEntryPoint;
import com.brirotro.sdk.casehome.ViewEntryPoint;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import com.brirotro.sdk.dialogs.ConnectPatchActivityEntryPoint;
import com.brirotro.sdk.dialogs.OnboardingFragmentEntryPoint;
import com.brirotro.sdk.entrypoint.SdkEntryPoint;
import com.brirotro.sdk.entrypoint2.GuestUserBottomSheetEntryPoint;
import com.brirotro.sdk.entrypoint2.LoginScreenEntryPoint;
import com.brirotro.sdk.fragment.FragmentEntryPoint;
import com.brirotro.sdk.hilt.ClinicalProfileFragmentEntryPoint;
import com.brirotro.sdk.hilt2.HelpFragmentEntryPoint;
import com.brirotro.sdk.injection.DashBoardScreenEntryPoint;
import com.brirotro.sdk.injector.AppInjector;
import com.brirotro.sdk.dialog.FragmentInjector;
import com.velvinex.life.common.di.NetworkModule;
import com.brirotro.sdk.screen.ActivityEntryPoint;
import com.brirotro.sdk.service.ServiceInjector;
import com.brirotro.sdk.session.LoggedInComponent;
import com.brirotro.sdk.listener.SplashScreenEntryPoint;
import com.brirotro.sdk.value.Marker;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

public final class AppComponents {
  /**
   * Used only as a namespace for the nested types and never instantiated.
   */
  private AppComponents() {}

  /**
   * Naming the subcomponent here makes its Builder injectable in the component that installs this
   * module, which is FragmentSubcomponent.
   */
  @Module(  subcomponents = AppComponents.ViewSubcomponent.class)
  @DisableInstallInCheck
  public interface ViewSubcomponentModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewSubcomponent.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewSubcomponent implements ViewWithFragmentComponent, Marker {
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {}
  }

  @Module(  subcomponents = AppComponents.FragmentSubcomponent.class)
  @DisableInstallInCheck
  public interface FragmentSubcomponentModule {
    @Binds
    FragmentComponentBuilder bind(FragmentSubcomponent.Builder builder);
  }

  /**
   * Installs ViewSubcomponentModule, which is how views inside a fragment get a child component.
   * Each interface listed below adds its accessor methods to this component, so code holding a
   * fragment component can cast to any of them.
   */
  @Subcomponent(  modules = {AppComponents.ViewSubcomponentModule.class})
  @FragmentScoped
  public abstract static class FragmentSubcomponent
      implements FragmentInjector,
          FragmentEntryPoint,
          ClinicalProfileFragmentEntryPoint,
          HelpFragmentEntryPoint,
              ViewEntryPoint,
              HomeFragmentEntryPoint,
              DialogFragmentEntryPoint,
              OnboardingFragmentEntryPoint,
              FragmentComponent,
          dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
          ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
          Marker {
    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {}
  }

  /**
   * Same pattern as ViewSubcomponentModule, but for views built from an activity rather than a
   * fragment; ActivitySubcomponent installs it.
   */
  @Module(  subcomponents = AppComponents.ViewBindingSubcomponent.class)
  @DisableInstallInCheck
  public interface ViewBindingSubcomponentModule {
    @Binds
    ViewComponentBuilder bind(ViewBindingSubcomponent.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewBindingSubcomponent implements ViewComponent, Marker {
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {}
  }

  /**
   * ActivityRetainedSubcomponent installs this, so ViewModel components are built from the
   * retained component, not from an activity component.
   */
  @Module(  subcomponents = AppComponents.ViewModelSubcomponent.class)
  @DisableInstallInCheck
  public interface ViewModelSubcomponentModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelSubcomponent.Builder builder);
  }

  /**
   * The eleven screen Binds modules here pair one-for-one with the KeySet modules of the same
   * screens on ActivityRetainedSubcomponent. HiltViewModelFactory's module is installed alongside
   * them. A screen added to one list needs its counterpart in the other.
   */
  @Subcomponent(  modules = {ClinicalProfileViewModelModules.ClinicalProfileBindsModule.class, EcgPatchPairingViewModelModules.EcgPatchPairingBindsModule.class, EcgViewModelModules.EcgBindsModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule.class, HomeScreenViewModelModules.HomeScreenBindsModule.class, LogSymptomsViewModelModules.LogSymptomsBindsModule.class, LoginActivityViewModelModules.LoginActivityBindsModule.class, PastMonitoringViewModelModule.ViewModelBindsModule.class, PatientEducationViewModelModules.PatientEducationBindsModule.class, ReferFriendViewModelModules.ReferFriendBindsModule.class, ReplaceDeviceViewModelModules.ReplaceDeviceBindsModule.class, StopMonitoringViewModelModules.StopMonitoringBindsModule.class})
  @ViewModelScoped
  public abstract static class ViewModelSubcomponent
      implements ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, Marker {
    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {}
  }

  /**
   * Declares ActivitySubcomponent and binds its Builder, nothing more;
   * ActivityRetainedSubcomponent installs it.
   */
  @Module(  subcomponents = AppComponents.ActivitySubcomponent.class)
  @DisableInstallInCheck
  public interface ActivityModule {
    @Binds
    ActivityComponentBuilder bind(ActivitySubcomponent.Builder builder);
  }

  /**
   * Installs the fragment and view subcomponent modules, so both kinds of child are built from an
   * activity's component. Two Hilt wrapper modules are installed with them.
   */
  @Subcomponent(  modules = {dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule.class, dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentSubcomponentModule.class, ViewBindingSubcomponentModule.class})
  @ActivityScoped
  public abstract static class ActivitySubcomponent
      implements ActivityInjector,
          DashBoardScreenEntryPoint,
          GuestUserBottomSheetEntryPoint,
          LoginScreenEntryPoint,
          ConnectPatchActivityEntryPoint,
          ActivityEntryPoint,
          SplashScreenEntryPoint,
          ActivityComponent,
          dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
          dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
          dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
          ViewComponentManager.ViewComponentBuilderEntryPoint,
          Marker {
    @Subcomponent.Builder
    public interface Builder extends ActivityComponentBuilder {}
  }

  /**
   * AppComponent installs this, placing the retained component between the singleton root and each
   * activity.
   */
  @Module(  subcomponents = AppComponents.ActivityRetainedSubcomponent.class)
  @DisableInstallInCheck
  public interface ActivityRetainedSubcomponentModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedSubcomponent.Builder builder);
  }

  /**
   * Besides the screen KeySet modules, installs ActivityModule and ViewModelSubcomponentModule,
   * which makes this the parent of both activity and ViewModel components. It also installs Hilt's
   * retained-lifecycle module.
   */
  @Subcomponent(  modules = {ClinicalProfileViewModelModules.ClinicalProfileKeySetModule.class, EcgPatchPairingViewModelModules.EcgPatchPairingKeySetModule.class, EcgViewModelModules.EcgKeySetModule.class, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HomeScreenViewModelModules.HomeScreenKeySetModule.class, LogSymptomsViewModelModules.LogSymptomsKeySetModule.class, LoginActivityViewModelModules.LoginActivityKeySetModule.class, PastMonitoringViewModelModule.ViewModelKeySetModule.class, PatientEducationViewModelModules.PatientEducationKeySetModule.class, ReferFriendViewModelModules.ReferFriendKeySetModule.class, ReplaceDeviceViewModelModules.ReplaceDeviceKeySetModule.class, StopMonitoringViewModelModules.StopMonitoringKeySetModule.class, ActivityModule.class, ViewModelSubcomponentModule.class})
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedSubcomponent
      implements ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, Marker {
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {}
  }

  /**
   * Binds to LoggedInComponent.Builder instead of a Hilt builder type, so code requesting that
   * Builder gets this subcomponent.
   */
  @Module(  subcomponents = AppComponents.LoggedInSubcomponent.class)
  @DisableInstallInCheck
  public interface LoggedInSubcomponentModule {
    @Binds
    LoggedInComponent.Builder bind(LoggedInSubcomponent.Builder builder);
  }

  @LoggedInScope
  @Subcomponent
  public abstract static class LoggedInSubcomponent implements LoggedInComponent, SdkEntryPoint, Marker {
    @Subcomponent.Builder
    public interface Builder extends LoggedInComponent.Builder {}
  }

  /**
   * Declares ServiceSubcomponent directly under AppComponent, so services skip the retained and
   * activity levels.
   */
  @Module(  subcomponents = AppComponents.ServiceSubcomponent.class)
  @DisableInstallInCheck
  public interface ServiceSubcomponentModule {
    @Binds
    ServiceComponentBuilder bind(ServiceSubcomponent.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceSubcomponent implements ServiceInjector, ServiceComponent, Marker {
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {}
  }

  @Singleton
  @Component(  modules = {NetworkModule.class, dagger.hilt.android.internal.modules.ApplicationContextModule.class, dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, ActivityRetainedSubcomponentModule.class, ServiceSubcomponentModule.class, LoggedInSubcomponentModule.class})
  public abstract static class AppComponent
      implements AppInjector,
          FragmentGetContextFix.FragmentGetContextFixEntryPoint,
          dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
          dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
          SingletonComponent,
          Marker {}
}
