/*
 * ValueProvider over Object that adds a separate getObject accessor.
 */
package com.brirotro.sdk.value;

public abstract interface ObjectProvider
  extends ValueProvider<Object>
{
  public abstract Object getObject();
}
