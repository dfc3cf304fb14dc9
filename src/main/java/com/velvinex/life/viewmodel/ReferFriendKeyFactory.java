/*
 * Supplies the ReferFriendViewModel key string as a Factory. Both get() and providedKey() return
 * ReferFriendKeySetModule's value after a null check, and create() hands out one shared instance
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
public final class ReferFriendKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return providedKey();
  }

  public static ReferFriendKeyFactory create() {
    return ReferFriendKeyFactoryHolder.instance();
  }

  public static String providedKey() {
    // checkNotNull throws NullPointerException on null, but the module returns a literal, so the
    // check always passes.
    return Preconditions.checkNotNull(ReferFriendViewModelModules.ReferFriendKeySetModule.provideReferFriendKey());
  }

  public static final class ReferFriendKeyFactoryHolder {
    /**
     * Built on the first instance() call, when the holder class loads, so every create() returns
     * this object.
     */
    private static final ReferFriendKeyFactory INSTANCE = new ReferFriendKeyFactory();

    private ReferFriendKeyFactoryHolder() {
    }

    public static ReferFriendKeyFactory instance() {
      return INSTANCE;
    }
  }
}
