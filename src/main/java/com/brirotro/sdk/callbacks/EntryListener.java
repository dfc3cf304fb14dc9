/*
 * Callback that receives a changed chart entry with its x and y.
 */
package com.brirotro.sdk.callbacks;

import com.github.mikephil.charting.data.Entry;

import org.jetbrains.annotations.NotNull;

public interface EntryListener {

  public void onValueChange(float x, float y, @NotNull Entry e);
}
