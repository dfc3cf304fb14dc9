/*
 * Builds the app's object graph in Dagger's component style: one root component that lasts for the
 * whole application, plus nested components for retained activity state, activities, fragments,
 * views, view models and services. Builder.build() creates the root, which caches two separate
 * network chains, each an OkHttpClient feeding a Retrofit instance that feeds an API, which
 * repositories wrap to produce the sources that use cases consume. Parents hand out child
 * components through builder objects, and every child keeps references to its ancestors so it can
 * reach the shared cached providers. View models are built on demand through a name-keyed provider
 * map, each with fresh use cases over the shared sources, and the service component writes the
 * shared device source into TriggerService.
 */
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
import com.brinerio.usecase.device.DevicesUseCase;
import com.brinerio.usecase.device.CaseDevicesUseCase;
import com.brinerio.usecase.device.MonitoringDeviceUseCase;
import com.brinerio.usecase.device.LivestreamDeviceUseCase;
import com.brinerio.usecase.device.CreateDeviceUseCase;
import com.brinerio.usecase.device.ConditionDevicesUseCase;
import com.brinerio.usecase.device.PairDeviceUseCase;
import com.brinerio.usecase.device.ReplaceDeviceUseCase;
import com.brinerio.usecase.device.ValidateDevicePatchUseCase;
import com.brinerio.usecase.device.ValidateDeviceUseCase;
import com.brinerio.usecase.patient.UpdateUserUseCase;
import com.brinerio.usecase.patient.CreateActiveCaseUseCase;
import com.brinerio.usecase.patient.CustomerUseCase;
import com.brinerio.usecase.patient.DataSyncCompleteUseCase;
import com.brinerio.usecase.patient.DeleteEventsUseCase;
import com.brinerio.usecase.patient.FetchCustomerUseCase;
import com.brinerio.usecase.patient.GetActiveCaseUseCase;
import com.brinerio.usecase.patient.PatientCasesUseCase;
import com.brinerio.usecase.patient.AllSupportDetailsUseCase;
import com.brinerio.usecase.patient.PatientUseCase;
import com.brinerio.usecase.patient.PastMonitoringsUseCase;
import com.brinerio.usecase.patient.PatientDeleteUseCase;
import com.brinerio.usecase.patient.PatientSaveUseCase;
import com.brinerio.usecase.patient.PatientSearchUseCase;
import com.brinerio.usecase.patient.PatientUpdateUseCase;
import com.brinerio.usecase.patient.ReferPatientUseCase;
import com.brinerio.usecase.patient.ReferFriendAsGuestUseCase;
import com.brinerio.usecase.patient.CaseStopMonitoringUseCase;
import com.brinerio.usecase.patient.StopMonitoringReasonsUseCase;
import com.brirotro.sdk.casehome.LogSymptomsFragment;
import com.brirotro.sdk.dialog.ReplaceDeviceDialog;

import dagger.internal.DaggerGenerated;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Acts only as a namespace for the nested builder and component classes; the private constructor
 * prevents instances, so builder() is the single entry point.
 */
@DaggerGenerated
public final class HiltComponents {
  private HiltComponents() {
  }

  /**
   * Each call returns a fresh Builder with no modules set, so a new graph starts from a clean
   * state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects modules for the root component. Only the application context module is required.
   * Setters may be called in any order and more than once, and the last value wins. Each setter
   * rejects null at once with a NullPointerException from checkNotNull, rather than failing later
   * in build().
   */
  public static final class Builder {
    private dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    /**
     * Stays null until networkModule() is called; build() fills it with a default instance if it
     * is still null at that point.
     */
    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * The argument is passed to checkNotNull and then dropped. It has no effect on the built component.
     */
    @Deprecated
    public Builder appModule(com.velvinex.life.common.di.AppModule appModule) {
      dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Required: build() fails unless this has been called with a non-null module.
     */
    public Builder applicationContextModule(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = dagger.internal.Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if applicationContextModule was never
     * set. The default NetworkModule is written back into the builder field, so a second build()
     * on the same builder reuses that module object. The two roots then share one module but still
     * hold separate cached providers, so they build separate clients and APIs.
     */
    public AppComponents.AppComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(applicationContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new SingletonComponentImpl(applicationContextModule, networkModule);
    }

    /**
     * The argument is passed to checkNotNull and then dropped, just as in appModule().
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      dagger.internal.Preconditions.checkNotNull(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    /**
     * Replaces the default module. Every network object in the root component comes from a method
     * called on whichever module is set here.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = dagger.internal.Preconditions.checkNotNull(networkModule);
      return this;
    }
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  public static final class SingletonComponentImpl extends AppComponents.AppComponent {
    /**
     * Kept so the activity component can get the Application object from it when it assembles the
     * view model factory.
     */
    private final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to every SwitchingProvider and child builder. Field initializers run
     * before the constructor body, so it is already set when initialize() passes it on.
     */
    private final SingletonComponentImpl singletonComponentImpl = this;

    /**
     * Every provider method called in SwitchingProvider.get() runs on this module object.
     */
    private final NetworkModule networkModule;

    /**
     * First of two independent cached chains: okHttpClientProvider feeds retrofitBuilderProvider,
     * which feeds dataSourceProvider (PatientApi). That one PatientApi then backs both
     * deviceRepositoryProvider (PatientService) and deviceApiProvider (DeviceSource).
     */
    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<Retrofit> retrofitBuilderProvider;

    private Provider<com.brirotro.sdk.api2.PatientApi> dataSourceProvider;

    private Provider<com.brirotro.sdk.api3.PatientService> deviceRepositoryProvider;

    private Provider<com.brirotro.sdk.api3.DeviceSource> deviceApiProvider;

    /**
     * Second chain, separate from the first: okHttpClientSupplier feeds retrofitProvider, which
     * feeds dataSourceFactoryProvider (PageContentApi), which backs patientRepositoryProvider
     * (PageContentSource). The two chains never share a client or a Retrofit instance.
     */
    private Provider<OkHttpClient> okHttpClientSupplier;

    private Provider<Retrofit> retrofitProvider;

    private Provider<com.brirotro.sdk.api2.PageContentApi> dataSourceFactoryProvider;

    private Provider<com.brirotro.sdk.api3.PageContentSource> patientRepositoryProvider;

    /**
     * Stores both modules before initialize() runs. The constructor is private, so instances come
     * only from Builder.build().
     */
    private SingletonComponentImpl(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam,
        NetworkModule networkModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.networkModule = networkModuleParam;
      initialize(applicationContextModuleParam, networkModuleParam);

    }

    /**
     * Wraps the cached PageContentApi in a new repository on each call. Only case 5 of
     * SwitchingProvider calls it, and DoubleCheck runs that case once, so in practice a single
     * repository exists.
     */
    private com.brirotro.sdk.repository2.PageContentRepository pageContentRepository() {
      return new com.brirotro.sdk.repository2.PageContentRepository(dataSourceFactoryProvider.get());
    }

    /**
     * Returns a new PatientDeviceRepository over the shared PatientApi. Only case 4 calls it, so
     * the cached DeviceSource wraps a single instance.
     */
    private com.brirotro.sdk.repository2.PatientDeviceRepository deviceApiRepository() {
      return new com.brirotro.sdk.repository2.PatientDeviceRepository(dataSourceProvider.get());
    }

    /**
     * Returns a new PatientRepositoryImpl over the same PatientApi instance that
     * deviceApiRepository() uses. Only case 0 calls it.
     */
    private com.brirotro.sdk.repository2.PatientRepositoryImpl patientDeviceRepository() {
      return new com.brirotro.sdk.repository2.PatientRepositoryImpl(dataSourceProvider.get());
    }

    /**
     * Creates the nine cached providers but builds no object yet. Each is a SwitchingProvider
     * whose id picks a case in get(), wrapped in DoubleCheck. The first get() therefore builds the
     * object, and later calls, even from several threads, return that same instance. The order of
     * these assignments does not matter, because get() reads dependencies through the fields only
     * when it runs, after initialize() has finished.
     */
    private void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam,
        final NetworkModule networkModuleParam) {
      this.okHttpClientProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 3));
      this.retrofitBuilderProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponentImpl, 2));
      // Example: the first deviceRepositoryProvider.get() runs case 0, which calls
      // patientDeviceRepository(), which calls dataSourceProvider.get() (case 1). That calls
      // retrofitBuilderProvider.get() (case 2), which calls okHttpClientProvider.get() (case 3).
      // All four results are cached, so a later deviceApiProvider.get() (case 4) reuses the
      // PatientApi that is already built.
      this.dataSourceProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.brirotro.sdk.api2.PatientApi>(singletonComponentImpl, 1));
      this.deviceRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.brirotro.sdk.api3.PatientService>(singletonComponentImpl, 0));
      this.deviceApiProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.brirotro.sdk.api3.DeviceSource>(singletonComponentImpl, 4));
      this.okHttpClientSupplier = dagger.internal.DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 8));
      this.retrofitProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonComponentImpl, 7));
      this.dataSourceFactoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.brirotro.sdk.api2.PageContentApi>(singletonComponentImpl, 6));
      this.patientRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.brirotro.sdk.api3.PageContentSource>(singletonComponentImpl, 5));
    }

    @Override
    public void injectVigoLifeMonitorApp(VigoLifeMonitorApp vigoLifeMonitorApp) {
    }

    /**
     * Returns an empty set on each call, meaning no binding contributes a value for this flag.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each call returns a new builder bound to this root; service components get their parent from
     * it.
     */
    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder(singletonComponentImpl);
    }

    /**
     * Each call returns a new builder, and every retained component built from it gets its own
     * lifecycle object.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(singletonComponentImpl);
    }

    /**
     * Resolves one root binding per instance, selected by id 0 to 8, so a single class serves all
     * nine bindings. It keeps no cache of its own; caching comes entirely from the DoubleCheck
     * wrapper applied in initialize().
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      /**
       * Fixed at construction and matched against the switch in get(); any value outside 0 to 8
       * makes get() throw AssertionError.
       */
      private final int id;

      public SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.id = id;
      }

      /**
       * Each case asks the network module for one object and passes in dependencies taken from
       * other cached providers or built by the repository helpers. checkNotNullFromProvides throws
       * NullPointerException if a module method returns null, so DoubleCheck never caches a null.
       * The unchecked cast to T is correct only if the id matches the type argument chosen in
       * initialize().
       */
      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // com.brirotro.sdk.api3.PatientService 
          // The first time this case resolves, it also resolves cases 1, 2 and 3 if they have not
          // run yet.
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.providePatientService(singletonComponentImpl.patientDeviceRepository()));

          case 1: // com.brirotro.sdk.api2.PatientApi 
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.providePatientApi(singletonComponentImpl.retrofitBuilderProvider.get()));

          case 2: // Retrofit 
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.provideRetrofit(singletonComponentImpl.okHttpClientProvider.get()));

          case 3: // OkHttpClient 
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.provideOkHttpClient());

          case 4: // com.brirotro.sdk.api3.DeviceSource 
          // Shares the PatientApi with case 0 through dataSourceProvider, so both sources go
          // through the same Retrofit and OkHttpClient instances.
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.provideDeviceSource(singletonComponentImpl.deviceApiRepository()));

          case 5: // com.brirotro.sdk.api3.PageContentSource 
          // On first use this triggers cases 6, 7 and 8, building the entire second network chain.
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.providePageContentSource(singletonComponentImpl.pageContentRepository()));

          case 6: // com.brirotro.sdk.api2.PageContentApi 
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.providePageContentApi(singletonComponentImpl.retrofitProvider.get()));

          case 7: // Retrofit 
          // Uses provideRetrofitB and, through case 8, provideOkHttpClientB, so this Retrofit is a
          // different instance from the one in case 2.
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.provideRetrofitB(singletonComponentImpl.okHttpClientSupplier.get()));

          case 8: // OkHttpClient 
          return (T) dagger.internal.Preconditions.checkNotNullFromProvides(singletonComponentImpl.networkModule.provideOkHttpClientB());

          // Reached only if the constructor receives an id outside 0 to 8; initialize() passes
          // exactly the ids 0 through 8.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Needs no input, so build() can be called at once. Each build returns a new retained component
   * under the same root.
   */
  public static final class ActivityRetainedComponentBuilder implements AppComponents.ActivityRetainedSubcomponent.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private ActivityRetainedComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public AppComponents.ActivityRetainedSubcomponent build() {
      return new ActivityRetainedComponentImpl(singletonComponentImpl);
    }
  }

  /**
   * Parent of the activity and view model components built from it. It holds a single cached
   * ActivityRetainedLifecycle that all of those children reach through it.
   */
  public static final class ActivityRetainedComponentImpl extends AppComponents.ActivityRetainedSubcomponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    /**
     * Typed as Object and cast back in getActivityRetainedLifecycle(). DoubleCheck makes every
     * call return the same lifecycle for this component.
     */
    private Provider<Object> lifecycleProvider;

    private ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Because each retained component runs its own initialize(), there is one lifecycle per
      // retained component, not one per application.
      this.lifecycleProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Object>(singletonComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call. Every activity component it builds shares this
      // retained component and therefore its lifecycle object.
      return new ActivityComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call creates the lifecycle through the factory in case 0, and later calls return
      // that cached instance.
      return (dagger.hilt.android.ActivityRetainedLifecycle) lifecycleProvider.get();
    }

    /**
     * Supports only id 0; any other id makes get() throw AssertionError.
     */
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
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * activity() must be called before build(). Calling it again replaces the stored activity, and a
   * null argument throws NullPointerException at once.
   */
  public static final class ActivityComponentBuilder implements AppComponents.ActivitySubcomponent.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private Activity activity;

    private ActivityComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * The activity must have been supplied through activity() before build(). The activity itself is
     * not stored in the component.
     */
    @Override
    public AppComponents.ActivitySubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Child of a retained component. It supplies the view model factory wiring and builders for
   * fragment, view and view model components, passing its own ancestors down to each.
   */
  public static final class ActivityComponentImpl extends AppComponents.ActivitySubcomponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl = this;

    private ActivityComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

    }

    @Override
    public void inject(LoginScreen loginScreen) {
    }

    @Override
    public void injectDashBoardScreen(DashBoardScreen dashBoardScreen) {
    }

    @Override
    public void inject(SplashScreen splashScreen) {
    }

    @Override
    public void injectConnectPatchActivity(ConnectPatchActivity connectPatchActivity) {
    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
    }

    @Override
    public void inject(GuestUserBottomSheetScreen guestUserBottomSheetScreen) {
    }

    @Override
    public void injectPastMonitoringActivity(PastMonitoringActivity pastMonitoringActivity) {
    }

    /**
     * Builds a new factory on each call from three parts: the Application taken from the context
     * module, the set of known view model keys, and a new ViewModelComponentBuilder. View model
     * components created through that builder hang off this activity's retained component, not off
     * the activity component itself.
     */
    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponentImpl.applicationContextModule), getViewModelKeys(), new ViewModelComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl));
    }

    /**
     * View components built here are attached to this activity with no fragment ancestor; compare
     * viewWithFragmentComponentBuilder() in the fragment component.
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewComponentBuilder viewComponentBuilder() {
      return new ViewComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    /**
     * Builds a new immutable set of eleven keys on each call; ImmutableSet.of would silently
     * collapse two equal keys into one.
     */
    @Override
    public Set<String> getViewModelKeys() {
      // This set has to list the same eleven view models as the provider map in
      // ViewModelComponentImpl.getHiltViewModelMap(). A view model present in only one of the two places is not
      // wired up consistently.
      return ImmutableSet.<String>of(ClinicalProfileKeyFactory.providedKey(), EcgPatchPairingKeyFactory.providedKey(), EcgKeyFactory.providedKey(), HomeScreenKeyFactory.providedKey(), LogSymptomsKeyFactory.providedKey(), LoginActivityKeyFactory.providedKey(), PastMonitoringViewModelKeyFactory.provideKeySet(), PatientEducationKeyFactory.providedKey(), ReferFriendKeyFactory.providedKey(), ReplaceDeviceKeyFactory.providedKey(), StopMonitoringKeyFactory.providedKey());
    }

    /**
     * Builds the same way as the builder handed to the factory above, so either route yields view
     * model components with the same two ancestors.
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
    }

    /**
     * Every fragment component built here keeps this activity component as its parent, so a
     * fragment's view model factory comes from this activity.
     */
    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }
  }

  /**
   * fragment() must be called first, or build() throws IllegalStateException. The fragment is
   * passed to the component, which does not keep it.
   */
  public static final class FragmentComponentBuilder implements AppComponents.FragmentSubcomponent.Builder {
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
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public AppComponents.FragmentSubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Holds its three ancestors so that view components created for its fragment can reach them.
   */
  public static final class FragmentComponentImpl extends AppComponents.FragmentSubcomponent {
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
    public void injectFragment(ScanDeviceFragment scanDeviceFragment) {
    }

    @Override
    public void inject(HelpFragment helpFragment) {
    }

    @Override
    public void inject(HomeFragment homeFragment) {
    }

    @Override
    public void injectClinicalProfileFragment(ClinicalProfileFragment clinicalProfileFragment) {
    }

    @Override
    public void inject(LogSymptomsFragment fragment) {
    }

    @Override
    public void inject(EcgRenderingScreen ecgRenderingScreen) {
    }

    @Override
    public void inject(ReplaceDeviceDialog fragment) {
    }

    @Override
    public void injectMandatoryDetailsPopup(MandatoryDetailsPopup mandatoryDetailsPopup) {
    }

    /**
     * Delegates to the parent activity, so a fragment and its activity get factories built from
     * the same key set and the same retained component. Each call still builds a new factory
     * object.
     */
    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    /**
     * View components from here carry this fragment component as an extra ancestor, unlike those
     * from ActivityComponentImpl.viewComponentBuilder().
     */
    @Override
    public dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl);
    }
  }

  /**
   * view() must be called before build(). The view is handed to the component, which does not keep
   * it.
   */
  public static final class ViewWithFragmentComponentBuilder implements AppComponents.ViewSubcomponent.Builder {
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
    public ViewWithFragmentComponentBuilder view(View view) {
      this.view = dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AppComponents.ViewSubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragmentComponentImpl, view);
    }
  }

  /**
   * Keeps references to all four ancestors and adds no bindings of its own.
   */
  public static final class ViewWithFragmentComponentImpl extends AppComponents.ViewSubcomponent {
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

  /**
   * Same contract as the fragment variant, but the resulting component has three ancestors and no
   * fragment.
   */
  public static final class ViewComponentBuilder implements AppComponents.ViewBindingSubcomponent.Builder {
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
    public ViewComponentBuilder view(View view) {
      this.view = dagger.internal.Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AppComponents.ViewBindingSubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, view);
    }
  }

  /**
   * Keeps its three ancestors and adds no bindings of its own.
   */
  public static final class ViewComponentImpl extends AppComponents.ViewBindingSubcomponent {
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

  /**
   * Created for each view model component request. The handle is checked for null when it is set
   * and checked for presence again in build().
   */
  public static final class ViewModelComponentBuilder implements AppComponents.ViewModelSubcomponent.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(handle);
      return this;
    }

    /**
     * A SavedStateHandle must have been supplied through savedStateHandle() before build().
     */
    @Override
    public AppComponents.ViewModelSubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, savedStateHandle);
    }
  }

  /**
   * Creates view models and the use cases they need. Unlike the root, its providers are not
   * wrapped in DoubleCheck, so each get() builds a new view model and each use case helper builds
   * a new use case on every call. The sources behind those use cases come from the root's cached
   * providers, so all of them share one PatientService, one DeviceSource and one
   * PageContentSource.
   */
  public static final class ViewModelComponentImpl extends AppComponents.ViewModelSubcomponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    /**
     * One provider per view model, eleven in all. Each is a SwitchingProvider whose id, set in
     * initialize(), selects the constructor call in get().
     */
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

    private ViewModelComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;

      initialize(savedStateHandleParam);

    }

    /**
     * Use case helpers follow: each returns a new instance over one shared root source. Those that
     * read deviceRepositoryProvider take the PatientService, those that read deviceApiProvider
     * take the DeviceSource, and pageContentUseCase takes the PageContentSource.
     */
    private PastMonitorDataUseCase pastMonitorDataUseCase() {
      return new PastMonitorDataUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PastMonitoringsUseCase pastMonitoringsUseCase() {
      return new PastMonitoringsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private PatientCasesUseCase patientCasesUseCase() {
      return new PatientCasesUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    /**
     * Only use case here backed by the second network chain. If nothing has used that chain yet,
     * this call builds the PageContentApi, its Retrofit and its OkHttpClient.
     */
    private PageContentUseCase pageContentUseCase() {
      return new PageContentUseCase(singletonComponentImpl.patientRepositoryProvider.get());
    }

    private PatientUseCase patientUseCase() {
      return new PatientUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ReferFriendAsGuestUseCase referFriendAsGuestUseCase() {
      return new ReferFriendAsGuestUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ReferPatientUseCase referPatientUseCase() {
      return new ReferPatientUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    /**
     * Reads deviceApiProvider. If no PatientService request has run yet, this first call builds
     * the first network chain on the way to the DeviceSource.
     */
    private ReplaceDeviceUseCase replaceDeviceUseCase() {
      return new ReplaceDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private StopMonitoringReasonsUseCase stopMonitoringReasonsUseCase() {
      return new StopMonitoringReasonsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private UpdateUserUseCase updateUserUseCase() {
      return new UpdateUserUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ValidateDevicePatchUseCase validateDevicePatchUseCase() {
      return new ValidateDevicePatchUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private ValidateDeviceUseCase validateDeviceUseCase() {
      return new ValidateDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private AllSupportDetailsUseCase allSupportDetailsUseCase() {
      return new AllSupportDetailsUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private CaseDevicesUseCase caseDevicesUseCase() {
      return new CaseDevicesUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private CaseStopMonitoringUseCase caseStopMonitoringUseCase() {
      return new CaseStopMonitoringUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private ConditionDevicesUseCase conditionDevicesUseCase() {
      return new ConditionDevicesUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private CreateActiveCaseUseCase createActiveCaseUseCase() {
      return new CreateActiveCaseUseCase(singletonComponentImpl.deviceRepositoryProvider.get());
    }

    private CreateDeviceUseCase createDeviceUseCase() {
      return new CreateDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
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

    private DevicesUseCase devicesUseCase() {
      return new DevicesUseCase(singletonComponentImpl.deviceApiProvider.get());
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

    private LivestreamDeviceUseCase livestreamDeviceUseCase() {
      return new LivestreamDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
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

    private MonitoringDeviceUseCase monitoringDeviceUseCase() {
      return new MonitoringDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    private PairDeviceUseCase pairDeviceUseCase() {
      return new PairDeviceUseCase(singletonComponentImpl.deviceApiProvider.get());
    }

    /**
     * Only creates providers; no view model is built until a provider's get() runs. Ids 0 to 10
     * must match both the cases in SwitchingProvider.get() and the type arguments chosen here,
     * because get() casts its result to T without any check.
     */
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

    /**
     * Builds a new map on each call, but its values are the provider fields set in initialize().
     * Two lookups of the same key therefore return the same provider, yet each get() on that
     * provider builds a new view model.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // The keys are fully qualified class names and must match each view model's name exactly.
      // PastMonitoringViewModel sits in a different package from the other ten, so its key differs
      // from the common prefix. The expected size of 11 equals the number of entries. Adding a
      // view model means a new key here, a new provider field, a new switch case and a new key
      // factory in getViewModelKeys() of the activity component.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(11).put("com.velvinex.life.viewmodel.ClinicalProfileViewModel", ((Provider) clinicalProfileViewModelProvider)).put("com.velvinex.life.viewmodel.EcgPatchPairingViewModel", ((Provider) ecgPatchPairingViewModelProvider)).put("com.velvinex.life.viewmodel.EcgViewModel", ((Provider) ecgViewModelProvider)).put("com.velvinex.life.viewmodel.HomeScreenViewModel", ((Provider) homeScreenViewModelProvider)).put("com.velvinex.life.viewmodel.LogSymptomsViewModel", ((Provider) logSymptomsViewModelProvider)).put("com.velvinex.life.viewmodel.LoginActivityViewModel", ((Provider) loginActivityViewModelProvider)).put("com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel", ((Provider) pastMonitoringViewModelProvider)).put("com.velvinex.life.viewmodel.PatientEducationViewModel", ((Provider) patientEducationViewModelProvider)).put("com.velvinex.life.viewmodel.ReferFriendViewModel", ((Provider) referFriendViewModelProvider)).put("com.velvinex.life.viewmodel.ReplaceDeviceViewModel", ((Provider) replaceDeviceViewModelProvider)).put("com.velvinex.life.viewmodel.StopMonitoringViewModel", ((Provider) stopMonitoringViewModelProvider)).build();
    }

    /**
     * Dispatches on id to one view model constructor. Each get() takes fresh use cases from the
     * enclosing component, so two view models never share a use case instance, even when both need
     * the same type.
     */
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
        switch (id) {
          // All three helpers read deviceRepositoryProvider, so the first request in the process
          // may build the whole first network chain.
          case 0: // com.velvinex.life.viewmodel.ClinicalProfileViewModel 
          return (T) new ClinicalProfileViewModel(viewModelComponentImpl.patientUpdateUseCase(), viewModelComponentImpl.updateUserUseCase(), viewModelComponentImpl.fetchCustomerUseCase());

          case 1: // com.velvinex.life.viewmodel.EcgPatchPairingViewModel 
          // All four arguments read deviceApiProvider.
          return (T) new EcgPatchPairingViewModel(viewModelComponentImpl.validateDeviceUseCase(), viewModelComponentImpl.pairDeviceUseCase(), viewModelComponentImpl.validateDevicePatchUseCase(), viewModelComponentImpl.caseDevicesUseCase());

          // All five arguments read deviceApiProvider.
          case 2: // com.velvinex.life.viewmodel.EcgViewModel 
          return (T) new EcgViewModel(viewModelComponentImpl.validateDeviceUseCase(), viewModelComponentImpl.pairDeviceUseCase(), viewModelComponentImpl.livestreamDeviceUseCase(), viewModelComponentImpl.monitoringDeviceUseCase(), viewModelComponentImpl.validateDevicePatchUseCase());

          // From the helpers above: devicesUseCase, createDeviceUseCase, caseDevicesUseCase and
          // conditionDevicesUseCase read deviceApiProvider, and the remaining eight read
          // deviceRepositoryProvider.
          case 3: // com.velvinex.life.viewmodel.HomeScreenViewModel 
          // HomeScreenViewModel takes twelve use cases. Seven of them read the device repository
          // provider, and five read the device API provider. fetchCustomerUseCase and
          // patientUseCase are also requested by other view models, but each request builds
          // its own instance.
          return (T) new HomeScreenViewModel(viewModelComponentImpl.devicesUseCase(), viewModelComponentImpl.customerUseCase(), viewModelComponentImpl.patientUseCase(), viewModelComponentImpl.createDeviceUseCase(), viewModelComponentImpl.caseDevicesUseCase(), viewModelComponentImpl.createActiveCaseUseCase(), viewModelComponentImpl.getActiveCaseUseCase(), viewModelComponentImpl.fetchCustomerUseCase(), viewModelComponentImpl.conditionDevicesUseCase(), viewModelComponentImpl.pastMonitoringsUseCase(), viewModelComponentImpl.pastMonitorDataUseCase(), viewModelComponentImpl.patientCasesUseCase());

          // All four arguments read deviceRepositoryProvider.
          case 4: // com.velvinex.life.viewmodel.LogSymptomsViewModel 
          return (T) new LogSymptomsViewModel(viewModelComponentImpl.patientSaveUseCase(), viewModelComponentImpl.patientSearchUseCase(), viewModelComponentImpl.allSupportDetailsUseCase(), viewModelComponentImpl.deleteEventsUseCase());

          case 5: // com.velvinex.life.viewmodel.LoginActivityViewModel 
          return (T) new LoginActivityViewModel(viewModelComponentImpl.patientUseCase(), viewModelComponentImpl.patientDeleteUseCase());

          case 6: // com.velvinex.life.pastMonitoring.viewModel.PastMonitoringViewModel 
          return (T) new PastMonitoringViewModel(viewModelComponentImpl.pastMonitoringsUseCase());

          case 7: // com.velvinex.life.viewmodel.PatientEducationViewModel 
          return (T) new PatientEducationViewModel(viewModelComponentImpl.pageContentUseCase());

          case 8: // com.velvinex.life.viewmodel.ReferFriendViewModel 
          return (T) new ReferFriendViewModel(viewModelComponentImpl.referFriendAsGuestUseCase(), viewModelComponentImpl.referPatientUseCase());

          // Draws on both root sources: replaceDeviceUseCase and caseDevicesUseCase read
          // deviceApiProvider, and dataSyncCompleteUseCase reads deviceRepositoryProvider.
          case 9: // com.velvinex.life.viewmodel.ReplaceDeviceViewModel 
          return (T) new ReplaceDeviceViewModel(viewModelComponentImpl.replaceDeviceUseCase(), viewModelComponentImpl.dataSyncCompleteUseCase(), viewModelComponentImpl.caseDevicesUseCase());

          // dataSyncCompleteUseCase also appears in case 9, but each case builds its own instance;
          // all three arguments here read deviceRepositoryProvider.
          case 10: // com.velvinex.life.viewmodel.StopMonitoringViewModel 
          return (T) new StopMonitoringViewModel(viewModelComponentImpl.caseStopMonitoringUseCase(), viewModelComponentImpl.stopMonitoringReasonsUseCase(), viewModelComponentImpl.dataSyncCompleteUseCase());

          // Reachable only with an id outside 0 to 10.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Each call to service() replaces the previous value. The service is passed to the component,
   * which does not keep it.
   */
  public static final class ServiceComponentBuilder implements AppComponents.ServiceSubcomponent.Builder {
    private final SingletonComponentImpl singletonComponentImpl;

    private Service service;

    private ServiceComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = dagger.internal.Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * A Service must have been supplied through service() before build().
     */
    @Override
    public AppComponents.ServiceSubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(singletonComponentImpl, service);
    }
  }

  /**
   * A child of the root alone, with no retained or activity ancestor, so it can reach the cached
   * singletons but no activity or view model state.
   */
  public static final class ServiceComponentImpl extends AppComponents.ServiceSubcomponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    private ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl, Service serviceParam) {
      this.singletonComponentImpl = singletonComponentImpl;


    }

    /**
     * Delegates to the field-injection helper and drops its return value.
     */
    @Override
    public void injectTriggerService(TriggerService triggerService) {
      injectTriggerServiceFields(triggerService);
    }

    /**
     * Writes the root's cached DeviceSource into the service's deviceApi field, so the service
     * holds the same instance that device use cases in view models receive. If nothing has used
     * the first network chain yet, this call builds it. The instance is returned for chaining, and
     * the annotation marks that return value as safe to ignore.
     */
    @CanIgnoreReturnValue
    private TriggerService injectTriggerServiceFields(TriggerService instance) {
      instance.deviceApi = singletonComponentImpl.deviceApiProvider.get();
      return instance;
    }
  }
}
