/*
 * Supplies the Gson instance from AppModule to the Dagger graph, and stops with an error if the
 * module returns null.
 */
package com.brirotro.sdk.di;

import com.google.gson.Gson;
import com.velvinex.life.common.di.AppModule;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class GsonFactory implements Factory<Gson> {
  private final AppModule module;

  public GsonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    // Each call asks the module again, because this factory keeps no instance of its own.
    return provideGson(module);
  }

  public static GsonFactory create(AppModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(AppModule instance) {
    // Preconditions.checkNotNull throws NullPointerException on a null Gson, so consumers never
    // receive null.
    return Preconditions.checkNotNull(instance.provideGson());
  }
}
