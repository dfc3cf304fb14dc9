/*
 * Supplies the ReplaceDeviceViewModel key string as a Factory. Both get() and providedKey() return
 * ReplaceDeviceKeySetModule's value after a null check, and create() hands out one shared instance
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
public final class ReplaceDeviceKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static ReplaceDeviceKeyFactory create() {
    return ReplaceDeviceKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // checkNotNull throws NullPointerException on a null result, but the module returns a literal,
    // so the check always passes.
    return Preconditions.checkNotNull(ReplaceDeviceViewModelModules.ReplaceDeviceKeySetModule.provideReplaceDeviceKey());
  }

  public static final class ReplaceDeviceKeyFactoryHolder {
    /**
     * Built on the first instance() call, when the holder class loads, so every create() returns
     * this object.
     */
    private static final ReplaceDeviceKeyFactory INSTANCE = new ReplaceDeviceKeyFactory();

    private ReplaceDeviceKeyFactoryHolder() {
    }

    public static ReplaceDeviceKeyFactory instance() {
      return INSTANCE;
    }
  }
}
