/*
 * Hilt component manager that also exposes a further manager through getProvider.
 */
package com.brirotro.sdk.value;

public abstract interface ChainedProvider
  extends dagger.hilt.internal.GeneratedComponentManager<Object>
{
  public abstract dagger.hilt.internal.GeneratedComponentManager<?> getProvider();
}
