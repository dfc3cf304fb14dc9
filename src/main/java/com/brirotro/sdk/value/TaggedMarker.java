/*
 * Marker subtype with no methods, used only to tag a type.
 */
package com.brirotro.sdk.value;

public abstract interface TaggedMarker
  extends Marker
{}
