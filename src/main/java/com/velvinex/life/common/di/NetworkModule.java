package com.velvinex.life.common.di;

import com.brinerio.control.AppKeys;
import com.brinerio.control.Statics;
import com.brirotro.sdk.api2.PageContentApi;
import com.brirotro.sdk.api2.PatientApi;
import com.brirotro.sdk.api3.DeviceSource;
import com.brirotro.sdk.api3.PageContentSource;
import com.brirotro.sdk.api3.PatientService;
import com.brirotro.sdk.repository2.PageContentRepository;
import com.brirotro.sdk.repository2.PatientDeviceRepository;
import com.brirotro.sdk.repository2.PatientRepositoryImpl;

import com.google.gson.GsonBuilder;
import com.peel.prefs.SharedPrefs;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The REST side of the singleton graph: two client/Retrofit chains against the server in
 * Statics.SERVER_ENV, the Retrofit services built from them and the repositories bound to the
 * interfaces the use cases take.
 */
@Module
@InstallIn(SingletonComponent.class)
public class NetworkModule {

  @Provides
  @Singleton
  public OkHttpClient provideOkHttpClient() {
    // Registration saves the access token under AppKeys.TOKEN; every request carries it.
    return new OkHttpClient.Builder()
        .addInterceptor(chain -> {
          // Read on every request, so a token saved or cleared after the client is built applies
          // to the next call. With no token, the request goes out unchanged.
          String token = SharedPrefs.get(AppKeys.TOKEN);
          return chain.proceed(token == null ? chain.request()
              : chain.request().newBuilder().header("Authorization", "Bearer " + token).build());
        })
        .build();
  }

  @Provides
  @Singleton
  public Retrofit provideRetrofit(OkHttpClient client) {
    // The base URL is read once, when this singleton is built. Changing Statics.SERVER_ENV later
    // does not move services already created.
    return new Retrofit.Builder()
        .baseUrl(Statics.SERVER_ENV.getBaseUrl())
        .client(client)
        // Dates go out as the server gives them (a date of birth "1985-06-14"), not in Gson's default form.
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd").create()))
        .build();
  }

  @Provides
  @Singleton
  public PatientApi providePatientApi(Retrofit retrofit) {
    return retrofit.create(PatientApi.class);
  }

  @Provides
  @Singleton
  public PatientService providePatientService(PatientRepositoryImpl repository) {
    return repository;
  }

  @Provides
  @Singleton
  public DeviceSource provideDeviceSource(PatientDeviceRepository repository) {
    return repository;
  }

  /** Second chain (page content), built the same way as the first. */
  @Provides
  @Singleton
  @Named("pageContent")
  public OkHttpClient provideOkHttpClientB() {
    // A direct call, not through Dagger, so this is a second OkHttpClient rather than the unnamed
    // singleton.
    return provideOkHttpClient();
  }

  @Provides
  @Singleton
  @Named("pageContent")
  public Retrofit provideRetrofitB(@Named("pageContent") OkHttpClient client) {
    // Likewise a second Retrofit, with the same base URL and date format as the unnamed one.
    return provideRetrofit(client);
  }

  @Provides
  @Singleton
  public PageContentApi providePageContentApi(@Named("pageContent") Retrofit retrofit) {
    return retrofit.create(PageContentApi.class);
  }

  @Provides
  @Singleton
  public PageContentSource providePageContentSource(PageContentRepository repository) {
    return repository;
  }
}
