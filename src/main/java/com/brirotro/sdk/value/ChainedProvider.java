package com.brirotro.sdk.value;

/**
 * Provider whose value comes from another provider, reached through getProvider.
 */
public abstract interface ChainedProvider
  extends ValueProvider<Object>
{
  public abstract ValueProvider<?> getProvider();
}
