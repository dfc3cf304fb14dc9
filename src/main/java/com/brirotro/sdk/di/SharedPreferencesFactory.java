/*
 * Supplies SharedPreferences that SdkModule opens for a Context. The QualifierMetadata names the
 * Hilt ApplicationContext qualifier, so the Context arriving through contextProvider is the one
 * bound under that qualifier. get() resolves the Context and then hands it to
 * provideSharedPreferences.
 */
package com.brirotro.sdk.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final SdkModule module;

  /**
   * Resolved when get() runs, so no Context is needed until preferences are requested.
   */
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(SdkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static SharedPreferencesFactory create(SdkModule module,
      Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(SdkModule instance, Context context) {
    // Null preferences from the module throw NullPointerException here.
    return Preconditions.checkNotNull(instance.provideSharedPreferences(context));
  }
}
