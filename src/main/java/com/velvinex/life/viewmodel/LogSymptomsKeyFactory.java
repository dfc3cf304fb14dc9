/*
 * Supplies the LogSymptomsViewModel key string as a Factory. Both get() and providedKey() return
 * LogSymptomsKeySetModule's value after a null check, and create() hands out one shared instance
 * held by a nested holder class.
 */
package com.velvinex.life.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class LogSymptomsKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static LogSymptomsKeyFactory create() {
    return LogSymptomsKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // checkNotNull throws NullPointerException on null, but the module returns a literal, so the
    // check always passes.
    return Preconditions.checkNotNull(LogSymptomsViewModelModules.LogSymptomsKeySetModule.provideLogSymptomsKey());
  }

  public static final class LogSymptomsKeyFactoryHolder {
    /**
     * Built on the first instance() call, when the holder class loads, so every create() returns
     * this object.
     */
    private static final LogSymptomsKeyFactory INSTANCE = new LogSymptomsKeyFactory();

    private LogSymptomsKeyFactoryHolder() {
    }

    public static LogSymptomsKeyFactory instance() {
      return INSTANCE;
    }
  }
}
