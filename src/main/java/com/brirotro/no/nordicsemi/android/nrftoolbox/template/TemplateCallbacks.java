/*
 * Callback type that TemplateManager delivers device events to, combined with the device bridge.
 */
package com.brirotro.no.nordicsemi.android.nrftoolbox.template;

import com.brirotro.sdk.bridge.DeviceBridge;
import com.brirotro.sdk.events.DeviceEventListener;

interface TemplateCallbacks extends DeviceBridge, DeviceEventListener {
}
