/*
 * Supplies the EcgPatchPairingViewModel key string as a Factory. Both get() and providedKey()
 * return the value from EcgPatchPairingKeySetModule after a null check, and create() hands out one
 * shared instance held by a nested holder class.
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
public final class EcgPatchPairingKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static EcgPatchPairingKeyFactory create() {
    return EcgPatchPairingKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // checkNotNull throws NullPointerException on a null result; the module returns a string
    // literal, so the check always passes.
    return Preconditions.checkNotNull(EcgPatchPairingViewModelModules.EcgPatchPairingKeySetModule.provideEcgPatchPairingKey());
  }

  public static final class EcgPatchPairingKeyFactoryHolder {
    /**
     * Built when the holder class first loads, on the first instance() call, so every create()
     * returns this same object.
     */
    private static final EcgPatchPairingKeyFactory INSTANCE = new EcgPatchPairingKeyFactory();

    private EcgPatchPairingKeyFactoryHolder() {
    }

    public static EcgPatchPairingKeyFactory instance() {
      return INSTANCE;
    }
  }
}
