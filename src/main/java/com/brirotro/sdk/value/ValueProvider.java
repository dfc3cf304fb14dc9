/*
 * Generic single-method interface that returns a value of type T.
 */
package com.brirotro.sdk.value;

public abstract interface ValueProvider<T>
{
  public abstract T getValue2();
}
