package com.velvinex.life.common.di;

import com.brirotro.sdk.api2.ConditionApi;
import com.brirotro.sdk.api2.PageContentApi;
import com.brirotro.sdk.api2.PatientApi;
import com.brirotro.sdk.api3.ConditionSource;
import com.brirotro.sdk.api3.DeviceSource;
import com.brirotro.sdk.api3.PageContentSource;
import com.brirotro.sdk.repository2.ConditionRepository;
import com.brirotro.sdk.repository2.PageContentRepository;
import com.brirotro.sdk.repository2.PatientDeviceRepository;
import com.google.gson.Gson;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.migration.DisableInstallInCheck;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Application module listed in no component, with the bindings its generated factories
 * (com.brirotro.sdk.di.*Factory) ask for: three client/Retrofit-builder chains (patient, page
 * content, conditions) against the server in Statics.SERVER_ENV, the Retrofit services and the
 * repositories as the interfaces the use cases take. The clients are NetworkModule's (they carry the
 * access token); HiltComponents takes its REST bindings from NetworkModule.
 */
@Module
@DisableInstallInCheck
public class AppModule {

  private final NetworkModule network = new NetworkModule();

  @Provides
  @Singleton
  public Gson provideGson() {
    return new Gson();
  }

  @Provides
  @Singleton
  @Named("patient")
  public OkHttpClient provideOkHttpClient() {
    return network.provideOkHttpClient();
  }

  @Provides
  @Singleton
  @Named("pageContent")
  public OkHttpClient provideOkHttpClientB() {
    return network.provideOkHttpClient();
  }

  @Provides
  @Singleton
  @Named("condition")
  public OkHttpClient provideOkHttpClientC() {
    return network.provideOkHttpClient();
  }

  @Provides
  @Singleton
  @Named("patient")
  public Retrofit.Builder provideRetrofit(@Named("patient") OkHttpClient client) {
    return retrofitBuilder(client);
  }

  @Provides
  @Singleton
  @Named("pageContent")
  public Retrofit.Builder provideRetrofitB(@Named("pageContent") OkHttpClient client) {
    return retrofitBuilder(client);
  }

  @Provides
  @Singleton
  @Named("condition")
  public Retrofit.Builder provideRetrofitC(@Named("condition") OkHttpClient client) {
    return retrofitBuilder(client);
  }

  @Provides
  @Singleton
  public PageContentApi providePageContentApi(@Named("pageContent") Retrofit.Builder builder) {
    return builder.build().create(PageContentApi.class);
  }

  @Provides
  @Singleton
  public ConditionApi provideConditionApi(@Named("condition") Retrofit.Builder builder) {
    return builder.build().create(ConditionApi.class);
  }

  @Provides
  @Singleton
  public PatientApi providePatientApi(@Named("patient") Retrofit.Builder builder) {
    return builder.build().create(PatientApi.class);
  }

  @Provides
  @Singleton
  public PageContentSource providePageContentSource(PageContentRepository repository) {
    return repository;
  }

  @Provides
  @Singleton
  public ConditionSource provideConditionSource(ConditionRepository repository) {
    return repository;
  }

  @Provides
  @Singleton
  public DeviceSource provideDeviceSource(PatientDeviceRepository repository) {
    return repository;
  }

  /** NetworkModule's Retrofit setup (its server, and dates in the server's form) over the given client. */
  private Retrofit.Builder retrofitBuilder(OkHttpClient client) {
    return network.provideRetrofit(client).newBuilder();
  }
}
