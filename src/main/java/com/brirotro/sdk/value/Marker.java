/*
 * Marker interface that tags a Hilt generated component, with no methods.
 */
package com.brirotro.sdk.value;

public abstract interface Marker extends dagger.hilt.internal.GeneratedComponent {}
