/*
 * Callback with a single no-argument method, called on close.
 */
package com.brirotro.sdk.callbacks;

public interface OnCloseListener {
  void onClose();
}
