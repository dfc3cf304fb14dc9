package com.velvinex.life;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.velvinex.life.common.BaseActivity;
import com.velvinex.life.common.di.NetworkModule;
import com.velvinex.life.home.DashBoardScreen;
import com.velvinex.life.home.clinicalprofile.ClinicalProfileFragment;
import com.velvinex.life.home.help.HelpFragment;
import com.velvinex.life.home.menu.PastMonitorDataUseCase;
import com.velvinex.life.home.view.EcgRenderingScreen;
import com.velvinex.life.home.view.HomeFragment;
import com.velvinex.life.login.view.GuestUserBottomSheetScreen;
import com.velvinex.life.login.view.LoginScreen;
import com.velvinex.life.onboarding.view.ConnectPatchActivity;
import com.velvinex.life.onboarding.view.ScanDeviceFragment;
import com.velvinex.life.pastMonitoring.view.PastMonitoringActivity;
import com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel;
import com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModelKeyFactory;
import com.velvinex.life.ui.services.TriggerService;
import com.velvinex.life.ui.view.SplashScreen;
import com.velvinex.life.viewmodel.ClinicalProfileKeyFactory;
import com.velvinex.life.viewmodel.ClinicalProfileViewModel;
import com.velvinex.life.viewmodel.EcgKeyFactory;
import com.velvinex.life.viewmodel.EcgPatchPairingKeyFactory;
import com.velvinex.life.viewmodel.EcgPatchPairingViewModel;
import com.velvinex.life.viewmodel.EcgViewModel;
import com.velvinex.life.viewmodel.HomeScreenKeyFactory;
import com.velvinex.life.viewmodel.HomeScreenViewModel;
import com.velvinex.life.viewmodel.LogSymptomsKeyFactory;
import com.velvinex.life.viewmodel.LogSymptomsViewModel;
import com.velvinex.life.viewmodel.LoginActivityKeyFactory;
import com.velvinex.life.viewmodel.LoginActivityViewModel;
import com.velvinex.life.viewmodel.PatientEducationKeyFactory;
import com.velvinex.life.viewmodel.PatientEducationViewModel;
import com.velvinex.life.viewmodel.ReferFriendKeyFactory;
import com.velvinex.life.viewmodel.ReferFriendViewModel;
import com.velvinex.life.viewmodel.ReplaceDeviceKeyFactory;
import com.velvinex.life.viewmodel.ReplaceDeviceViewModel;
import com.velvinex.life.viewmodel.StopMonitoringKeyFactory;
import com.velvinex.life.viewmodel.StopMonitoringViewModel;
import com.brinerio.usecase.admin.PageContentUseCase;
import com.brinerio.usecase.device.DashboardDeviceUseCase;
import com.brinerio.usecase.device.DeviceUseCase;
import com.brinerio.usecase.device.EcgDataUseCase;
import com.brinerio.usecase.device.EcgDeviceUseCase;
import com.brinerio.usecase.device.HomeDeviceDataUseCase;
import com.brinerio.usecase.device.HomeDeviceUseCase;
import com.brinerio.usecase.device.PairDeviceUseCase;
import com.brinerio.usecase.device.ReplaceDeviceUseCase;
import com.brinerio.usecase.device.ValidateDevicePatchUseCase;
import com.brinerio.usecase.device.ValidateDeviceUseCase;
import com.brinerio.usecase.patient.ClinicalProfileUseCase;
import com.brinerio.usecase.patient.CreateActiveCaseUseCase;
import com.brinerio.usecase.patient.CustomerUseCase;
import com.brinerio.usecase.patient.DataSyncCompleteUseCase;
import com.brinerio.usecase.patient.DeleteEventsUseCase;
import com.brinerio.usecase.patient.FetchCustomerUseCase;
import com.brinerio.usecase.patient.GetActiveCaseUseCase;
import com.brinerio.usecase.patient.HomePatientUseCase;
import com.brinerio.usecase.patient.LogSymptomsUseCase;
import com.brinerio.usecase.patient.LoginPatientUseCase;
import com.brinerio.usecase.patient.PastMonitoringUseCase;
import com.brinerio.usecase.patient.PatientDeleteUseCase;
import com.brinerio.usecase.patient.PatientSaveUseCase;
import com.brinerio.usecase.patient.PatientSearchUseCase;
import com.brinerio.usecase.patient.PatientUpdateUseCase;
import com.brinerio.usecase.patient.ReferFriendDetailsUseCase;
import com.brinerio.usecase.patient.ReferFriendUseCase;
import com.brinerio.usecase.patient.StopMonitoringPatientUseCase;
import com.brinerio.usecase.patient.StopMonitoringUseCase;
import com.brirotro.sdk.casehome.r;
import com.brirotro.sdk.y4.vvx;

import dagger.internal.DaggerGenerated;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@DaggerGenerated
public final class HiltComponents {
  private HiltComponents() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private dagger.hilt.android.internal.modules.vvc applicationContextModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * The argument is passed to vvb and then dropped. It has no effect on the built component.
     */
    @Deprecated
    public Builder appModule(com.brirotro.sdk.v4.vva appModule) {
      com.brirotro.sdk.ga.vvg.vvb(appModule);
      return this;
    }

    public Builder applicationContextModule(
        dagger.hilt.android.internal.modules.vvc applicationContextModule) {
      this.applicationContextModule = com.brirotro.sdk.ga.vvg.vvb(applicationContextModule);
      return this;
    }

    /**
     * applicationContextModule has no default, unlike networkModule, and it is checked here before
     * the component is built.
     */
    public AppComponents.SingletonC build() {
      com.brirotro.sdk.ga.vvg.vva(applicationContextModule, dagger.hilt.android.internal.modules.vvc.class);
      // If networkModule() was never called, a default NetworkModule is created here. Every
      // singleton provider passes this same instance to its factory call.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new SingletonComponentImpl(applicationContextModule, networkModule);
    }

    /**
     * The argument is passed to vvb and then dropped, just as in appModule().
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        dagger.hilt.android.flags.vva hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      com.brirotro.sdk.ga.vvg.vvb(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = com.brirotro.sdk.ga.vvg.vvb(networkModule);
      return this;
    }
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  public static final class SingletonComponentImpl extends AppComponents.SingletonC {
    private final dagger.hilt.android.internal.modules.vvc applicationContextModule;

    private final SingletonComponentImpl singletonComponentImpl = this;

    private final NetworkModule networkModule;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<Retrofit.Builder> retrofitBuilderProvider;

    private Provider<com.brirotro.sdk.d6.vvc> dataSourceProvider;

    private Provider<com.brirotro.sdk.n6.vvd> deviceRepositoryProvider;

    private Provider<com.brirotro.sdk.n6.vvc> deviceApiProvider;

    private Provider<OkHttpClient> okHttpClientSupplier;

    private Provider<Retrofit.Builder> retrofitProvider;

    private Provider<com.brirotro.sdk.d6.vva> dataSourceFactoryProvider;

    private Provider<com.brirotro.sdk.n6.vva> patientRepositoryProvider;

    /**
     * initialize() runs last, so the two module fields are already set when the providers are
     * created.
     */
    private SingletonComponentImpl(
        dagger.hilt.android.internal.modules.vvc applicationContextModuleParam,
        NetworkModule networkModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.networkModule = networkModuleParam;
      initialize(applicationContextModuleParam, networkModuleParam);

    }

    /**
     * A new repository object is created on every call, but it shares the data source instance
     * held by the provider.
     */
    private com.brirotro.sdk.o6.vva pageContentRepository() {
      return new com.brirotro.sdk.o6.vva(dataSourceFactoryProvider.get());
    }

    private com.brirotro.sdk.o6.vvd deviceApiRepository() {
      return new com.brirotro.sdk.o6.vvd(dataSourceProvider.get());
    }

    private com.brirotro.sdk.o6.vvf patientDeviceRepository() {
      return new com.brirotro.sdk.o6.vvf(dataSourceProvider.get());
    }

    /**
     * Each field wraps a SwitchingProvider whose id picks a branch of the switch in get(). Fields
     * are read only when get() runs, so assignment order here matters only in that every field
     * must be assigned before any get().
     */
    private void initialize(final dagger.hilt.android.internal.modules.vvc applicationContextModuleParam,
        final NetworkModule networkModuleParam) {
      this.okHttpClientProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 3));
      this.retrofitBuilderProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<Retrofit.Builder>(singletonComponentImpl, 2));
      this.dataSourceProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<com.brirotro.sdk.d6.vvc>(singletonComponentImpl, 1));
      this.deviceRepositoryProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<com.brirotro.sdk.n6.vvd>(singletonComponentImpl, 0));
      this.deviceApiProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<com.brirotro.sdk.n6.vvc>(singletonComponentImpl, 4));
      this.okHttpClientSupplier = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 8));
      this.retrofitProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<Retrofit.Builder>(singletonComponentImpl, 7));
      this.dataSourceFactoryProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<com.brirotro.sdk.d6.vva>(singletonComponentImpl, 6));
      this.patientRepositoryProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<com.brirotro.sdk.n6.vva>(singletonComponentImpl, 5));
    }

    /**
     * Nothing is injected into the application object.
     */
    @Override
    public void injectVigoLifeMonitorApp(VigoLifeMonitorApp vigoLifeMonitorApp) {
    }

    @Override
    public Set<Boolean> vvc() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public com.brirotro.sdk.x9.vvd vva() {
      return new ServiceComponentBuilder(singletonComponentImpl);
    }

    @Override
    public com.brirotro.sdk.x9.vvb vvd() {
      return new ActivityRetainedComponentBuilder(singletonComponentImpl);
    }

    /**
     * One provider class serves every singleton binding. The id picks which object get() builds.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      private final int id;

      public SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Ids 3, 2, 1, 0 form one chain: client, then retrofit builder, then data source, then
        // repository. Ids 8, 7, 6, 5 form a second, separate chain of the same shape. Cases 0 and
        // 1 feed the device repositories, and cases 5 and 6 feed the page content repository.
        // Moving a case to another number changes which object the matching field receives.
        switch (id) {
          case 0: // com.brirotro.sdk.n6.vvd 
          // This reads dataSourceProvider through patientDeviceRepository(), so id 1 is resolved
          // first.
          return (T) com.brirotro.sdk.v4.vvo.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.patientDeviceRepository());

          case 1: // com.brirotro.sdk.d6.vvc 
          return (T) com.brirotro.sdk.v4.vvn.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.retrofitBuilderProvider.get());

          case 2: // Retrofit.Builder 
          return (T) com.brirotro.sdk.v4.vvp.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.okHttpClientProvider.get());

          case 3: // OkHttpClient 
          return (T) com.brirotro.sdk.v4.vvm.vvc(singletonComponentImpl.networkModule);

          case 4: // com.brirotro.sdk.n6.vvc 
          return (T) com.brirotro.sdk.v4.vvl.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.deviceApiRepository());

          case 5: // com.brirotro.sdk.n6.vva 
          // This goes through the second client chain (ids 8, 7, 6), not the one used by the
          // device repositories.
          return (T) com.brirotro.sdk.v4.vvh.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.pageContentRepository());

          case 6: // com.brirotro.sdk.d6.vva 
          return (T) com.brirotro.sdk.v4.vvf.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.retrofitProvider.get());

          case 7: // Retrofit.Builder 
          return (T) com.brirotro.sdk.v4.vvi.vvc(singletonComponentImpl.networkModule, singletonComponentImpl.okHttpClientSupplier.get());

          case 8: // OkHttpClient 
          return (T) com.brirotro.sdk.v4.vvg.vvc(singletonComponentImpl.networkModule);

          default: throw new AssertionError(id);
        }
      }
    }
  }

  public static final class ActivityRetainedComponentBuilder implements AppComponents.ActivityRetainedC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private ActivityRetainedComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public AppComponents.ActivityRetainedC build() {
      return new ActivityRetainedComponentImpl(singletonComponentImpl);
    }
  }

  public static final class ActivityRetainedComponentImpl extends AppComponents.ActivityRetainedC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    private Provider<Object> lifecycleProvider;

    private ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      initialize();

    }

    /**
     * Only one retained-scope binding exists, and it is held behind a wrapped provider.
     */
    @SuppressWarnings("unchecked")
    private void initialize() {
      this.lifecycleProvider = com.brirotro.sdk.ga.vvc.vvb(new SwitchingProvider<Object>(singletonComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public com.brirotro.sdk.x9.vva vva() {
      return new ActivityComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public dagger.hilt.android.vva vvb() {
      // This is an unchecked cast from the Object provider and relies on case 0 of the switch
      // below.
      return (dagger.hilt.android.vva) lifecycleProvider.get();
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      public SwitchingProvider(SingletonComponentImpl singletonComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.vva 
          return (T) dagger.hilt.android.internal.managers.vvc.vvc();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  public static final class ActivityComponentBuilder implements AppComponents.ActivityC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private Activity activity;

    private ActivityComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityComponentBuilder vva(Activity activity) {
      this.activity = com.brirotro.sdk.ga.vvg.vvb(activity);
      return this;
    }

    /**
     * The activity must have been supplied through vva() before build(). The activity itself is
     * not stored in the component.
     */
    @Override
    public AppComponents.ActivityC build() {
      com.brirotro.sdk.ga.vvg.vva(activity, Activity.class);
      return new ActivityComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  public static final class ActivityComponentImpl extends AppComponents.ActivityC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl = this;

    /**
     * activityParam is accepted but not kept.
     */
    private ActivityComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

    }

    @Override
    public void injectLoginScreen(LoginScreen loginScreen) {
    }

    @Override
    public void injectDashBoardScreen(DashBoardScreen dashBoardScreen) {
    }

    @Override
    public void injectSplashScreen(SplashScreen splashScreen) {
    }

    @Override
    public void injectConnectPatchActivity(ConnectPatchActivity connectPatchActivity) {
    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
    }

    @Override
    public void injectGuestUserBottomSheetScreen(GuestUserBottomSheetScreen guestUserBottomSheetScreen) {
    }

    @Override
    public void injectPastMonitoringActivity(PastMonitoringActivity pastMonitoringActivity) {
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.vva.vvd vva() {
      // Every call builds a new ViewModelComponentBuilder, so each view model request gets its own
      // view model component.
      return dagger.hilt.android.internal.lifecycle.vvb.vvc(dagger.hilt.android.internal.modules.vvd.vvc(singletonComponentImpl.applicationContextModule), vvd(), new ViewModelComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl));
    }

    @Override
    public com.brirotro.sdk.x9.vve vvh() {
      return new ViewComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    @Override
    public Set<String> vvd() {
      // This set has to list the same eleven view models as the provider map in
      // ViewModelComponentImpl.vva(). A view model present in only one of the two places is not
      // wired up consistently.
      return ImmutableSet.<String>of(ClinicalProfileKeyFactory.providedKey(), EcgPatchPairingKeyFactory.providedKey(), EcgKeyFactory.providedKey(), HomeScreenKeyFactory.providedKey(), LogSymptomsKeyFactory.providedKey(), LoginActivityKeyFactory.providedKey(), PastMonitoringViewModelKeyFactory.providedKey(), PatientEducationKeyFactory.providedKey(), ReferFriendKeyFactory.providedKey(), ReplaceDeviceKeyFactory.providedKey(), StopMonitoringKeyFactory.providedKey());
    }

    @Override
    public com.brirotro.sdk.x9.vvf vvk() {
      return new ViewModelComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public com.brirotro.sdk.x9.vvc vvl() {
      return new FragmentComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }
  }

  public static final class FragmentComponentBuilder implements AppComponents.FragmentC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentComponentBuilder vva(Fragment fragment) {
      this.fragment = com.brirotro.sdk.ga.vvg.vvb(fragment);
      return this;
    }

    @Override
    public AppComponents.FragmentC build() {
      com.brirotro.sdk.ga.vvg.vva(fragment, Fragment.class);
      return new FragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  public static final class FragmentComponentImpl extends AppComponents.FragmentC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private FragmentComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }

    @Override
    public void injectScanDeviceFragment(ScanDeviceFragment scanDeviceFragment) {
    }

    @Override
    public void injectHelpFragment(HelpFragment helpFragment) {
    }

    @Override
    public void injectHomeFragment(HomeFragment homeFragment) {
    }

    @Override
    public void injectClinicalProfileFragment(ClinicalProfileFragment clinicalProfileFragment) {
    }

    /**
     * No fields are injected for this fragment type.
     */
    @Override
    public void vvd(r fragment) {
    }

    @Override
    public void injectEcgRenderingScreen(EcgRenderingScreen ecgRenderingScreen) {
    }

    /**
     * No fields are injected for this fragment type.
     */
    @Override
    public void vvf(vvx fragment) {
    }

    @Override
    public void injectMandatoryDetailsPopup(MandatoryDetailsPopup mandatoryDetailsPopup) {
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.vva.vvd vva() {
      // Fragments reuse the activity's factory, so a fragment's view models are resolved through
      // the activity-level key set and map.
      return activityComponentImpl.vva();
    }

    @Override
    public com.brirotro.sdk.x9.vvg vvc() {
      return new ViewWithFragmentComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl);
    }
  }

  public static final class ViewWithFragmentComponentBuilder implements AppComponents.ViewWithFragmentC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl;

    private View view;

    private ViewWithFragmentComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
      this.fragmentComponentImpl = fragmentComponentImpl;
    }

    @Override
    public ViewWithFragmentComponentBuilder vva(View view) {
      this.view = com.brirotro.sdk.ga.vvg.vvb(view);
      return this;
    }

    @Override
    public AppComponents.ViewWithFragmentC build() {
      com.brirotro.sdk.ga.vvg.vva(view, View.class);
      return new ViewWithFragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl, view);
    }
  }

  public static final class ViewWithFragmentComponentImpl extends AppComponents.ViewWithFragmentC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl;

    private final ViewWithFragmentComponentImpl viewWithFragmentComponentImpl = this;

    private ViewWithFragmentComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl,
        View viewParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
      this.fragmentComponentImpl = fragmentComponentImpl;


    }
  }

  public static final class ViewComponentBuilder implements AppComponents.ViewC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private View view;

    private ViewComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public ViewComponentBuilder vva(View view) {
      this.view = com.brirotro.sdk.ga.vvg.vvb(view);
      return this;
    }

    @Override
    public AppComponents.ViewC build() {
      com.brirotro.sdk.ga.vvg.vva(view, View.class);
      return new ViewComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, view);
    }
  }

  public static final class ViewComponentImpl extends AppComponents.ViewC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final ViewComponentImpl viewComponentImpl = this;

    private ViewComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, View viewParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }
  }

  public static final class ViewModelComponentBuilder implements AppComponents.ViewModelC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder vva(SavedStateHandle handle) {
      this.savedStateHandle = com.brirotro.sdk.ga.vvg.vvb(handle);
      return this;
    }

    /**
     * A SavedStateHandle must have been supplied through vva() before build().
     */
    @Override
    public AppComponents.ViewModelC build() {
      com.brirotro.sdk.ga.vvg.vva(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, savedStateHandle);
    }
  }

  public static final class ViewModelComponentImpl extends AppComponents.ViewModelC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private Provider<ClinicalProfileViewModel> clinicalProfileViewModelProvider;

    private Provider<EcgPatchPairingViewModel> ecgPatchPairingViewModelProvider;

    private Provider<EcgViewModel> ecgViewModelProvider;

    private Provider<HomeScreenViewModel> homeScreenViewModelProvider;

    private Provider<LogSymptomsViewModel> logSymptomsViewModelProvider;

    private Provider<LoginActivityViewModel> loginActivityViewModelProvider;

    private Provider<PastMonitoringViewModel> pastMonitoringViewModelProvider;

    private Provider<PatientEducationViewModel> patientEducationViewModelProvider;

    private Provider<ReferFriendViewModel> referFriendViewModelProvider;

    private Provider<ReplaceDeviceViewModel> replaceDeviceViewModelProvider;

    private Provider<StopMonitoringViewModel> stopMonitoringViewModelProvider;

    /**
     * The handle is passed to initialize() but no view model constructor receives it.
     */
    private ViewModelComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

      initialize(savedStateHandleParam);

    }

    /**
     * Like every use case factory in this class, this creates a new instance on each call around a
     * shared repository or API instance.
     */
    private PastMonitorDataUseCase pastMonitorDataUseCase() {
      return new PastMonitorDataUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PastMonitoringUseCase pastMonitoringUseCase() {
      return new PastMonitoringUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private HomePatientUseCase homePatientUseCase() {
      return new HomePatientUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PageContentUseCase pageContentUseCase() {
      return new PageContentUseCase(singletonComponentImpl.patientRepositoryProvider.get());
    }

    private LoginPatientUseCase loginPatientUseCase() {
      return new LoginPatientUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ReferFriendUseCase referFriendUseCase() {
      return new ReferFriendUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ReferFriendDetailsUseCase referFriendDetailsUseCase() {
      return new ReferFriendDetailsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    /**
     * Device-side use cases read deviceApiProvider (id 4), and patient-side use cases read
     * deviceRepositoryProvider (id 0). Swapping the two providers would hand a use case the wrong
     * repository type.
     */
    private ReplaceDeviceUseCase replaceDeviceUseCase() {
      return new ReplaceDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private StopMonitoringUseCase stopMonitoringUseCase() {
      return new StopMonitoringUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ClinicalProfileUseCase clinicalProfileUseCase() {
      return new ClinicalProfileUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ValidateDevicePatchUseCase validateDevicePatchUseCase() {
      return new ValidateDevicePatchUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private ValidateDeviceUseCase validateDeviceUseCase() {
      return new ValidateDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private LogSymptomsUseCase logSymptomsUseCase() {
      return new LogSymptomsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private DeviceUseCase deviceUseCase() {
      return new DeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private StopMonitoringPatientUseCase stopMonitoringPatientUseCase() {
      return new StopMonitoringPatientUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private HomeDeviceUseCase homeDeviceUseCase() {
      return new HomeDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private CreateActiveCaseUseCase createActiveCaseUseCase() {
      return new CreateActiveCaseUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private HomeDeviceDataUseCase homeDeviceDataUseCase() {
      return new HomeDeviceDataUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private CustomerUseCase customerUseCase() {
      return new CustomerUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private DataSyncCompleteUseCase dataSyncCompleteUseCase() {
      return new DataSyncCompleteUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private DeleteEventsUseCase deleteEventsUseCase() {
      return new DeleteEventsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private DashboardDeviceUseCase dashboardDeviceUseCase() {
      return new DashboardDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private FetchCustomerUseCase fetchCustomerUseCase() {
      return new FetchCustomerUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private GetActiveCaseUseCase getActiveCaseUseCase() {
      return new GetActiveCaseUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PatientSaveUseCase patientSaveUseCase() {
      return new PatientSaveUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private EcgDeviceUseCase ecgDeviceUseCase() {
      return new EcgDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private PatientDeleteUseCase patientDeleteUseCase() {
      return new PatientDeleteUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PatientSearchUseCase patientSearchUseCase() {
      return new PatientSearchUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PatientUpdateUseCase patientUpdateUseCase() {
      return new PatientUpdateUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private EcgDataUseCase ecgDataUseCase() {
      return new EcgDataUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private PairDeviceUseCase pairDeviceUseCase() {
      return new PairDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.clinicalProfileViewModelProvider = new SwitchingProvider<ClinicalProfileViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.ecgPatchPairingViewModelProvider = new SwitchingProvider<EcgPatchPairingViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.ecgViewModelProvider = new SwitchingProvider<EcgViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.homeScreenViewModelProvider = new SwitchingProvider<HomeScreenViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.logSymptomsViewModelProvider = new SwitchingProvider<LogSymptomsViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.loginActivityViewModelProvider = new SwitchingProvider<LoginActivityViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.pastMonitoringViewModelProvider = new SwitchingProvider<PastMonitoringViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.patientEducationViewModelProvider = new SwitchingProvider<PatientEducationViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.referFriendViewModelProvider = new SwitchingProvider<ReferFriendViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.replaceDeviceViewModelProvider = new SwitchingProvider<ReplaceDeviceViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
      this.stopMonitoringViewModelProvider = new SwitchingProvider<StopMonitoringViewModel>(singletonComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Provider<ViewModel>> vva() {
      // The keys are fully qualified class names and must match each view model's name exactly.
      // PastMonitoringViewModel sits in a different package from the other ten, so its key differs
      // from the common prefix. The expected size of 11 equals the number of entries. Adding a
      // view model means a new key here, a new provider field, a new switch case and a new key
      // factory in vvd() of the activity component.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(11).put("com.velvinex.life.viewmodel.ClinicalProfileViewModel", ((Provider) clinicalProfileViewModelProvider)).put("com.velvinex.life.viewmodel.EcgPatchPairingViewModel", ((Provider) ecgPatchPairingViewModelProvider)).put("com.velvinex.life.viewmodel.EcgViewModel", ((Provider) ecgViewModelProvider)).put("com.velvinex.life.viewmodel.HomeScreenViewModel", ((Provider) homeScreenViewModelProvider)).put("com.velvinex.life.viewmodel.LogSymptomsViewModel", ((Provider) logSymptomsViewModelProvider)).put("com.velvinex.life.viewmodel.LoginActivityViewModel", ((Provider) loginActivityViewModelProvider)).put("com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel", ((Provider) pastMonitoringViewModelProvider)).put("com.velvinex.life.viewmodel.PatientEducationViewModel", ((Provider) patientEducationViewModelProvider)).put("com.velvinex.life.viewmodel.ReferFriendViewModel", ((Provider) referFriendViewModelProvider)).put("com.velvinex.life.viewmodel.ReplaceDeviceViewModel", ((Provider) replaceDeviceViewModelProvider)).put("com.velvinex.life.viewmodel.StopMonitoringViewModel", ((Provider) stopMonitoringViewModelProvider)).build();
    }

    @SuppressWarnings("unchecked")
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      public SwitchingProvider(SingletonComponentImpl singletonComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @Override
      public T get() {
        // Each id must match the number given to this provider in initialize(); an id with no case
        // throws AssertionError when get() runs, not when the provider is created. These providers
        // are not wrapped like the singleton ones, so every get() constructs a new view model
        // together with new use case objects.
        switch (id) {
          case 0: // com.velvinex.life.viewmodel.ClinicalProfileViewModel 
          return (T) new ClinicalProfileViewModel(viewModelComponentImpl.patientUpdateUseCase(), viewModelComponentImpl.clinicalProfileUseCase(), viewModelComponentImpl.fetchCustomerUseCase());

          case 1: // com.velvinex.life.viewmodel.EcgPatchPairingViewModel 
          return (T) new EcgPatchPairingViewModel(viewModelComponentImpl.validateDeviceUseCase(), viewModelComponentImpl.pairDeviceUseCase(), viewModelComponentImpl.validateDevicePatchUseCase(), viewModelComponentImpl.deviceUseCase());

          case 2: // com.velvinex.life.viewmodel.EcgViewModel 
          return (T) new EcgViewModel(viewModelComponentImpl.validateDeviceUseCase(), viewModelComponentImpl.pairDeviceUseCase(), viewModelComponentImpl.ecgDeviceUseCase(), viewModelComponentImpl.ecgDataUseCase(), viewModelComponentImpl.validateDevicePatchUseCase());

          case 3: // com.velvinex.life.viewmodel.HomeScreenViewModel 
          // HomeScreenViewModel takes twelve use cases. Seven of them read the device repository
          // provider, and five read the device API provider. fetchCustomerUseCase and
          // loginPatientUseCase are also requested by other view models, but each request builds
          // its own instance.
          return (T) new HomeScreenViewModel(viewModelComponentImpl.dashboardDeviceUseCase(), viewModelComponentImpl.customerUseCase(), viewModelComponentImpl.loginPatientUseCase(), viewModelComponentImpl.homeDeviceDataUseCase(), viewModelComponentImpl.deviceUseCase(), viewModelComponentImpl.createActiveCaseUseCase(), viewModelComponentImpl.getActiveCaseUseCase(), viewModelComponentImpl.fetchCustomerUseCase(), viewModelComponentImpl.homeDeviceUseCase(), viewModelComponentImpl.pastMonitoringUseCase(), viewModelComponentImpl.pastMonitorDataUseCase(), viewModelComponentImpl.homePatientUseCase());

          case 4: // com.velvinex.life.viewmodel.LogSymptomsViewModel 
          return (T) new LogSymptomsViewModel(viewModelComponentImpl.patientSaveUseCase(), viewModelComponentImpl.patientSearchUseCase(), viewModelComponentImpl.logSymptomsUseCase(), viewModelComponentImpl.deleteEventsUseCase());

          case 5: // com.velvinex.life.viewmodel.LoginActivityViewModel 
          return (T) new LoginActivityViewModel(viewModelComponentImpl.loginPatientUseCase(), viewModelComponentImpl.patientDeleteUseCase());

          case 6: // com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel 
          return (T) new PastMonitoringViewModel(viewModelComponentImpl.pastMonitoringUseCase());

          case 7: // com.velvinex.life.viewmodel.PatientEducationViewModel 
          return (T) new PatientEducationViewModel(viewModelComponentImpl.pageContentUseCase());

          case 8: // com.velvinex.life.viewmodel.ReferFriendViewModel 
          return (T) new ReferFriendViewModel(viewModelComponentImpl.referFriendUseCase(), viewModelComponentImpl.referFriendDetailsUseCase());

          case 9: // com.velvinex.life.viewmodel.ReplaceDeviceViewModel 
          // dataSyncCompleteUseCase is also built for StopMonitoringViewModel, each time as its
          // own instance.
          return (T) new ReplaceDeviceViewModel(viewModelComponentImpl.replaceDeviceUseCase(), viewModelComponentImpl.dataSyncCompleteUseCase(), viewModelComponentImpl.deviceUseCase());

          case 10: // com.velvinex.life.viewmodel.StopMonitoringViewModel 
          return (T) new StopMonitoringViewModel(viewModelComponentImpl.stopMonitoringPatientUseCase(), viewModelComponentImpl.stopMonitoringUseCase(), viewModelComponentImpl.dataSyncCompleteUseCase());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  public static final class ServiceComponentBuilder implements AppComponents.ServiceC.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private Service service;

    private ServiceComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public ServiceComponentBuilder vva(Service service) {
      this.service = com.brirotro.sdk.ga.vvg.vvb(service);
      return this;
    }

    /**
     * A Service must have been supplied through vva() before build().
     */
    @Override
    public AppComponents.ServiceC build() {
      com.brirotro.sdk.ga.vvg.vva(service, Service.class);
      return new ServiceComponentImpl(singletonComponentImpl, service);
    }
  }

  public static final class ServiceComponentImpl extends AppComponents.ServiceC {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    private ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl, Service serviceParam) {
      this.singletonComponentImpl = singletonComponentImpl;


    }

    /**
     * Only TriggerService receives field injection. All the other inject methods in this file
     * leave their target unchanged.
     */
    @Override
    public void injectTriggerService(TriggerService triggerService) {
      injectTriggerServiceFields(triggerService);
    }

    /**
     * Writes the device API instance into the service. Because the provider is shared, this is the
     * same object the device use cases receive.
     */
    @CanIgnoreReturnValue
    private TriggerService injectTriggerServiceFields(TriggerService instance) {
      com.brirotro.sdk.w5.vvk.vvb(instance, singletonComponentImpl.deviceApiProvider.get());
      return instance;
    }
  }
}
