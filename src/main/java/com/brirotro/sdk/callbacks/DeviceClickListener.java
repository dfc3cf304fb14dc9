/*
 * Callback for a click on a device row; the view and device may be null.
 */
package com.brirotro.sdk.callbacks;

import android.view.View;

import com.brinerio.models.EcgDevice;

import org.jetbrains.annotations.Nullable;

public interface DeviceClickListener {
  
  public void onDeviceClick(@Nullable View v, int position, @Nullable EcgDevice device);
  
}
