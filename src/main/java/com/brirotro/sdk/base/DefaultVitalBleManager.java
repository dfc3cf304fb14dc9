/*
 * Implements BleManager as a thin layer over the shared DeviceHub: most methods log a call tag and
 * forward to the hub unchanged. init must run before any other method, because it is the only
 * place mDeviceHub is assigned. initApplication is separate and only feeds lifecycle callbacks to
 * the tracker that isForeground reads.
 */
package com.brirotro.sdk.base;

import android.app.Application;
import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.bp5s.BleManager;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.lifecycle.AppLifecycleTracker;
import com.brirotro.sdk.model.Device;

import java.util.List;
import java.util.Objects;

public abstract class DefaultVitalBleManager implements BleManager
{
  /**
   * Static, so every instance shares one context, and the most recent init call replaces it.
   */
  public static Context mContext;
  public DeviceHub mDeviceHub;
  /**
   * Created eagerly, but it only receives activity callbacks after initApplication registers it.
   */
  public AppLifecycleTracker appLifecycleTracker = new AppLifecycleTracker();
  public Application application;
  
  public void init(Context context)
  {
    // Fails fast on null, before the static context or the hub are touched.
    Objects.requireNonNull(context, "context can not be null");
    // Keeps the application context rather than the caller's, so the static field does not hold an
    // Activity.
    mContext = context.getApplicationContext();
    // The hub is a process-wide singleton, so several managers that call init all share the same
    // connections and listeners.
    mDeviceHub = DeviceHub.getInstance();
    mDeviceHub.init(mContext);
  }
  
  public void initApplication(Application application)
  {
    this.application = application;
    // A null application is accepted; the tracker then gets no callbacks and isForeground depends
    // only on its own initial state.
    if (application != null) {
      application.registerActivityLifecycleCallbacks(this.appLifecycleTracker);
    }
  }
  
  @Override
  public int checkBle()
  {
    int ret = this.mDeviceHub.checkBle();
    LogUtils.i("VitalClient#checkBle(): ret = " + ret);
    return ret;
  }
  
  @Override
  public void enableBle()
  {
    this.mDeviceHub.enableBle();
  }
  
  @Override
  public void disableBle()
  {
    this.mDeviceHub.disableBle();
  }
  
  @Override
  public void registStateListener(BluetoothStateListener listener)
  {
    this.mDeviceHub.registStateListener(listener);
  }
  
  @Override
  public void unregistStateListener(BluetoothStateListener listener)
  {
    this.mDeviceHub.unregistStateListener(listener);
  }
  
  @Override
  public void startScan(ScanOptions options, BluetoothScanListener listener)
  {
    // Scan options are logged only when they ask for it, but the scan starts either way.
    if (options.getEnableLog()) {
      LogUtils.i("VitalClient#startScan(" + options.toString() + ")");
    }
    this.mDeviceHub.startScan(options, listener);
  }
  
  @Override
  public void stopScan(BluetoothScanListener listener)
  {
    // The listener's identity hash marks which listener a stop belongs to in the log without
    // calling its toString.
    LogUtils.i("VitalClient#stopScan(" + System.identityHashCode(listener) + ")");
    this.mDeviceHub.stopScan(listener);
  }
  
  @Override
  @Deprecated
  public void stopScan()
  {
    LogUtils.i("VitalClient#stopScan()");
    this.mDeviceHub.stopScan();
  }
  
  @Override
  public void connect(Device device, BleConnectOptions options, BluetoothConnectListener listener)
  {
    // Both arguments are dereferenced for logging, so a null device or null options throws here
    // before the hub is reached.
    LogUtils.i("VitalClient#connect(" + device.toString() + ", " + options.toString() + ")");
    this.mDeviceHub.connect(device, options, listener);
  }
  
  @Override
  public void disconnect(Device device)
  {
    // Logs only the id and name rather than the whole device.
    LogUtils.i("VitalClient#disconnect(" + device.getId() + ", " + device.getName() + ")");
    this.mDeviceHub.disconnect(device);
  }
  
  @Override
  public void disconnect(Device device, BluetoothConnectListener listener)
  {
    LogUtils.i("VitalClient#disconnect(" + device.getId() + ", " + device.getName() + "), " + System.identityHashCode(listener));
    this.mDeviceHub.disconnect(device, listener);
  }
  
  @Override
  public void disconnectAll()
  {
    this.mDeviceHub.disconnectAll();
  }
  
  @Override
  public int getConnectStatus(Device device)
  {
    return this.mDeviceHub.getConnectStatus(device);
  }
  
  @Override
  public boolean isDeviceReady(Device device)
  {
    return this.mDeviceHub.isDeviceReady(device);
  }
  
  @Override
  public boolean isConnected(Device device)
  {
    return this.mDeviceHub.isConnected(device);
  }
  
  @Override
  public boolean isConnecting(Device device)
  {
    return this.mDeviceHub.isConnecting(device);
  }
  
  @Override
  public List<Device> getConnectedDeviceList()
  {
    return this.mDeviceHub.getConnectedDeviceList();
  }
  
  @Override
  public void registerSampleDataReceiver(Device device, SampleDataReceiveListener listener)
  {
    // The register and unregister methods log at debug level, while connect, disconnect and scan
    // calls log at info level.
    LogUtils.d("VitalClient#registerSampleDataReceiver(" + device.toString() + ")");
    this.mDeviceHub.registerSampleDataReceiver(device, listener);
  }
  
  @Override
  public void registerDeviceStatusListener(Device device, DeviceStatusListener listener)
  {
    LogUtils.d("VitalClient#registerDeviceStatusListener(" + device.toString() + ")");
    this.mDeviceHub.registerDeviceStatusListener(device, listener);
  }
  
  @Override
  public void registerDataReceiver(Device device, DataReceiveListener listener)
  {
    LogUtils.d("VitalClient#registerDataReceiver(" + device.toString() + ")");
    this.mDeviceHub.registerDataReceiver(device, listener);
  }
  
  @Override
  public void unregisterSampleDataReceiver(Device device)
  {
    LogUtils.d("VitalClient#unregisterSampleDataReceiver(" + device.toString() + ")");
    this.mDeviceHub.unregisterSampleDataReceiver(device);
  }
  
  @Override
  public void unregisterDeviceStatusListener(Device device)
  {
    LogUtils.d("VitalClient#unregisterDeviceStatusListener(" + device.toString() + ")");
    this.mDeviceHub.unregisterDeviceStatusListener(device);
  }
  
  @Override
  public void unregisterDataReceiver(Device device)
  {
    LogUtils.d("VitalClient#unregisterDataReceiver(" + device.toString() + ")");
    this.mDeviceHub.unregisterDataReceiver(device);
  }
  
  /**
   * Maps the caller's Device to the hub's own record through getRealDevice.
   */
  public Device getSDKDevice(Device device)
  {
    return this.mDeviceHub.getRealDevice(device);
  }
  
  /**
   * Despite its name, it starts no connection; it logs the call and returns the hub's device list.
   */
  public List<Device> connectLastDevice()
  {
    LogUtils.i("VitalClient#connectLastDevice()");
    
    return this.mDeviceHub.getDeviceList();
  }
  
  @Override
  public void readRemoteRssi(Device device, Callback callback, boolean loggable)
  {
    this.mDeviceHub.readRemoteRssi(device, callback, loggable);
  }
  
  @Override
  public void requestMtu(Device device, int mtu, Callback callback, boolean loggable)
  {
    this.mDeviceHub.requestMtu(device, mtu, callback, loggable);
  }
  
  @Override
  public long getPatchClock(Device device)
  {
    return this.mDeviceHub.getPatchClock(device);
  }
  
  /**
   * The hub releases the connections and their listeners; the lifecycle registration stays.
   */
  @Override
  public void destroy()
  {
    this.mDeviceHub.destroy();
  }
  
  public boolean isForeground()
  {
    // The answer reflects only activity callbacks received after initApplication registered the
    // tracker.
    return this.appLifecycleTracker.isForeground();
  }
  
  @Override
  public void enableNotification(Device device, Callback callback)
  {
    LogUtils.i("VitalClient#enableNotification(" + device.toString() + ")");
    
    this.mDeviceHub.enableNotification(device, callback);
  }
  
  @Override
  public void disableNotification(Device device, Callback callback)
  {
    LogUtils.i("VitalClient#disableNotification(" + device.toString() + ")");
    
    this.mDeviceHub.disableNotification(device, callback);
  }
  
  /**
   * Returns the static context shared by all instances, which is null until init has run on one of
   * them.
   */
  public Context getAppContext()
  {
    return mContext;
  }
}
