/*
 * Supplies the EcgViewModel key string as a Factory. Both get() and providedKey() return
 * EcgKeySetModule's value after a null check, and create() returns one shared instance from a
 * nested holder.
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
public final class EcgKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static EcgKeyFactory create() {
    return EcgKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // Throws NullPointerException only on a null result, and the module returns a literal, so the
    // check always passes.
    return Preconditions.checkNotNull(EcgViewModelModules.EcgKeySetModule.provideEcgKey());
  }

  public static final class EcgKeyFactoryHolder {
    /**
     * Created on the first instance() call, when the holder class loads; every later create()
     * reuses it.
     */
    private static final EcgKeyFactory INSTANCE = new EcgKeyFactory();

    private EcgKeyFactoryHolder() {
    }

    public static EcgKeyFactory instance() {
      return INSTANCE;
    }
  }
}
