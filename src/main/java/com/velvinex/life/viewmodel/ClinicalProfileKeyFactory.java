/*
 * Supplies the ClinicalProfileViewModel key string as a Factory. Both get() and providedKey()
 * return the value from ClinicalProfileKeySetModule after a null check, and create() hands out one
 * shared instance kept by a nested holder class.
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
public final class ClinicalProfileKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static ClinicalProfileKeyFactory create() {
    return ClinicalProfileKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // checkNotNull throws NullPointerException on a null result; the module returns a string
    // literal, so the check always passes.
    return Preconditions.checkNotNull(ClinicalProfileViewModelModules.ClinicalProfileKeySetModule.provideClinicalProfileKey());
  }

  public static final class ClinicalProfileKeyFactoryHolder {
    /**
     * Built when the holder class is first loaded, on the first instance() call, so every create()
     * returns this one object.
     */
    private static final ClinicalProfileKeyFactory INSTANCE = new ClinicalProfileKeyFactory();

    private ClinicalProfileKeyFactoryHolder() {
    }

    public static ClinicalProfileKeyFactory instance() {
      return INSTANCE;
    }
  }
}
