/*
 * Drives a Bluetooth LE blood pressure monitor that uses the standard SIG blood pressure service,
 * on top of DeviceConnection. After connection, completeConnect starts a chain of GATT reads:
 * device information, then battery level, then current time. While the device is not yet marked
 * connected, that chain reports it ready, reads the battery again, checks for the measurement
 * characteristic and subscribes to its indications. Each indication packet is decoded by
 * parseMeasurement into a SampleData that is saved to the database, sent to SigDataManager and
 * passed to dataListener. Battery level is kept in batteryInfo and the device extras, and is
 * refreshed by a one-minute timer that notifyDeviceReady starts and cleanup stops.
 */
package com.brirotro.sdk.bp5s;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.sig.SigDataManager;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.bp.command.ReadDeviceInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadBatteryInfo;
import com.brirotro.sdk.device.sig.glucose.command.ReadCurrentTime;
import com.brirotro.sdk.device.sig.uuid.BatteryService;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;
import com.brirotro.sdk.blemanager.BleConnectionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.data.Data;

public class SigBpDevice extends DeviceConnection {

  public static final String LOG_TAG = "DeviceMaster_BLE_SIG_BP";
  public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Standard 16-bit SIG UUIDs expanded onto the Bluetooth base UUID; BP_SERVICE_UUID and
   * BP_MEASUREMENT_UUID are the pair this class looks up and subscribes to.
   */
  public static final UUID BP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
  public static final UUID BP_MEASUREMENT_UUID = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
  public static final UUID INTERMEDIATE_CUFF_PRESSURE_UUID = UUID.fromString("00002A36-0000-1000-8000-00805f9b34fb");
  /**
   * Set by hasMeasurementCharacteristic, and only overwritten when the blood pressure service is
   * found, so otherwise a value from an earlier call remains.
   */
  public BluetoothGattCharacteristic measurementCharacteristic;
  /**
   * Null until storeBatteryLevel first runs; each store replaces the whole map rather than editing
   * it, so a map already handed to a listener keeps its old level.
   */
  public Map<String, Object> batteryInfo;

  public SigBpDevice(Context context, DeviceHub client, Device device) {
    super(context, client, device);
  }

  @Override
  public Map<String, Object> newDataMap() {
    // Returns null before any battery level has been stored.
    return batteryInfo;
  }

  @Override
  public void cleanup() {
    // Stops the one-minute battery timer before the base class cleanup, so the timer does not keep
    // starting reads afterwards.
    stopPeriodicBatteryRead();
    super.cleanup();
  }

  /**
   * Relays each callback unchanged to the current dataListener, checking it for null on every
   * call, so a listener set or cleared later takes effect.
   */
  public DataReceiveListener dataReceiveListener = new DataReceiveListener() {
    @Override
    public void onBatteryChange(Device device, Map<String, Object> battery) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onBatteryChange(device, battery);
    }

    @Override
    public void onDeviceInfoUpdate(Device device, Map<String, Object> data) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onDeviceInfoUpdate(device, data);
    }

    @Override
    public void onReceiveData(Device device, Map<String, Object> session) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onReceiveData(device, session);
    }

    @Override
    public void onLeadStatusChange(Device device, boolean isLeadOn) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onLeadStatusChange(device, isLeadOn);
    }

    @Override
    public void onFlashStatusChange(Device device, int status) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onFlashStatusChange(device, status);
    }

    @Override
    public void onFlashUploadFinish(Device device) {
      if (SigBpDevice.this.dataListener != null)
        SigBpDevice.this.dataListener.onFlashUploadFinish(device);
    }
  };

  /**
   * This method parses the BLE encondings values sent by indication.
   * The notation is the one used in the BP measurement SIG definition.
   *
   * @param array The data encoded in bytes. See SIG definition for details.
   */
  public void parseMeasurement(final byte[] array) {
    // Walks the packet in SIG field order and advances offset past a field only when its flag bit
    // marks it present; builder collects a readable summary that is logged, not returned.
    final StringBuilder builder = new StringBuilder();
    final Data data = new Data(array);
    int offset = 0;

    // Bit 0 selects kPa over mmHg, and bits 1 to 4 mark timestamp, pulse rate, user ID and
    // measurement status as present. With flags 0x06 the packet carries a timestamp and a pulse
    // rate, so it is 1 + 6 + 7 + 2 = 16 bytes.
    final int flags = data.getIntValue(Data.FORMAT_UINT8, offset);
    final int unitPa = flags & 0x01;
    final boolean timestampPresent = (flags & 0x02) > 0;
    final boolean pulseRatePresent = (flags & 0x04) > 0;
    final boolean userIDPresent = (flags & 0x08) > 0;
    final boolean measurementStatusPresent = (flags & 0x10) > 0;
    offset += 1;

    // Three 2-byte SFLOATs at offsets 1, 3 and 5; the mean arterial pressure is only logged and is
    // not put into the sample.
    final float systolic = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
    final float diastolic = data.getFloatValue(Data.FORMAT_SFLOAT, offset + 2);
    final float meanArterialPressure = data.getFloatValue(Data.FORMAT_SFLOAT, offset + 4);
    // The leading space is kept in the stored unit value as well.
    final String unit = unitPa == 0 ? " mmHg" : " kPa";
    offset += 6;

    builder.append("Systolic: ").append(systolic).append(unit);
    builder.append("\nDiastolic: ").append(diastolic).append(unit);
    builder.append("\nMean AP: ").append(meanArterialPressure).append(unit);

    // Phone receive time. deviceTimestamp stays -1 when the packet has no timestamp; that later
    // marks the sample as flash data and is passed to setTime as it is.
    long timestamp = System.currentTimeMillis();
    long deviceTimestamp = -1L;
    if (timestampPresent) {
      // The date-time field is 7 bytes: a 2-byte year, then month, day, hour, minute and second.
      final Calendar calendar = DateTimeDataCallback.readDateTime(data, offset);
      deviceTimestamp = calendar.getTime().getTime();
      long mmsDeviceTime = 21312000000L;// lower bound for a plausible device time
      if (deviceTimestamp < mmsDeviceTime) {//Make sure the device time is valid, take the phone time.
        deviceTimestamp = timestamp;
      }
      final String dateTime = String.format(Locale.US, "%1$te %1$tb %1$tY, %1$tH:%1$tM:%1$tS", calendar);

      builder.append("\nTimestamp: ").append(deviceTimestamp);
      offset += 7;
    }

    // -1 marks an absent pulse rate in the stored sample.
    float pulseRate = -1f;
    if (pulseRatePresent) {
      pulseRate = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
      // A match only logs a warning; the value is still appended and stored as the heart rate.
      if (pulseRate == 0x07FF) {
        LogUtils.w(LOG_TAG, LogCommon.getPrefix(device) +
            ", #onError: pulseRate = 0x07FF, NaN");
      } else if (pulseRate == 0x0800) {
        LogUtils.w(LOG_TAG, LogCommon.getPrefix(device) + ", #onError: pulseRate = 0x0800, NRes");
      } else if (pulseRate == 0x07FE) {
        LogUtils.w(LOG_TAG, LogCommon.getPrefix(device) +
            ", #onError: pulseRate = 0x07FE, + infinity");
      } else if (pulseRate == 0x0802) {
        LogUtils.w(LOG_TAG, LogCommon.getPrefix(device) +
            ", #onError: pulseRate = 0x802, - infinity");
      }

      offset += 2;
      builder.append("\nPulse: ").append(pulseRate).append(" bpm");
    }
    // Zero is also what gets stored when the packet carries no user ID.
    int userID = 0;
    if (userIDPresent) {
      userID = data.getIntValue(Data.FORMAT_UINT8, offset);
      offset += 1;
      builder.append("\nUser ID: ").append(userID);
    }
    if (measurementStatusPresent) {
      // A 16-bit little-endian field: bits 0 to 2 are single flags, bits 3 and 4 form a two-bit
      // pulse range code, and bit 5 flags the measurement position.
      final int measurementStatus = data.getIntValue(Data.FORMAT_UINT16, offset);

      if ((measurementStatus & 0x1) > 0) {
        builder.append("\nBody movement detected");
      }
      if ((measurementStatus & 0x2) > 0) {
        builder.append("\nCuff too lose");
      }
      if ((measurementStatus & 0x4) > 0) {
        builder.append("\nIrregular pulse detected");
      }

      // Shift binds tighter than &, so this masks with 0x18. For status 0x0C, 0x0C & 0x18 = 0x08,
      // which gives the upper-limit message; the irregular pulse bit 0x4 is reported above as
      // well.
      final int pulseRateRangeDetection = measurementStatus & 3 << 3;
      if (pulseRateRangeDetection == 0x8) {
        builder.append("\nPulse rate exceeds upper limit");
      }
      if (pulseRateRangeDetection == 0x10) {
        builder.append("\nPulse rate is less than lower limit");
      }
      if (pulseRateRangeDetection == 0x18) {
        builder.append("\nPulse rate range: Reserved for future use ");
      }

      if ((measurementStatus & 0x20) > 0) {
        builder.append("\nImproper measurement position");
      }
    }

    LogUtils.i(LogCommon.getPrefix(device, this) + ", " + builder.toString());
    // The sample holds systolic, diastolic, unit, pulse, user ID, battery and device details; the
    // status bits collected above go only to the log.
    SampleData sampleData = new SampleData();
    sampleData.deviceID = device.getId();
    sampleData.deviceModel = DeviceModel.BleSig_BP;
    sampleData.deviceName = device.getName();

    // flash is false when the device time is at most one minute older than the phone receive time.
    // A device time 30 s before receipt gives -30000 + 60000 >= 0, so the sample is live; 2 min
    // before gives -120000 + 60000 < 0, so it is flash. A device time later than the phone time
    // also counts as live.
    if (deviceTimestamp != -1L) {
      if ((deviceTimestamp + 60 * 1000//1分中偏差
          >= timestamp)
      ) {
        sampleData.putData(DataType.DataKey.flash, false);
      } else {
        sampleData.putData(DataType.DataKey.flash, true);
      }
    } else {
      sampleData.putData(DataType.DataKey.flash, true);
    }
    if (userIDPresent) {
      sampleData.putData(BleSigBPConstants.DataKeys.userId, userID);
    } else {
      sampleData.putData(BleSigBPConstants.DataKeys.userId, 0);
    }
    // modelNumber is the extra that completeConnect stored from the device information read.
    sampleData.putData(BleSigBPConstants.DataKeys.productType, device.getExtraInfo("modelNumber"));
    sampleData.putData(BleSigBPConstants.DataKeys.unit, unit);
    sampleData.putData(BleSigBPConstants.DataKeys.sys, systolic);
    sampleData.putData(BleSigBPConstants.DataKeys.dia, diastolic);
    sampleData.putData(DataType.DataKey.rssi, device.getRssi());
    // Uses the last level saved by storeBatteryLevel, or -1 when none has been saved yet.
    if (batteryInfo != null && batteryInfo.get("batteryLevel") != null) {
      sampleData.putData(DataType.DataKey.battery, batteryInfo.get("batteryLevel"));
    } else {
      sampleData.putData(DataType.DataKey.battery, -1);
    }
    sampleData.putData(BleSigBPConstants.DataKeys.heartRate, pulseRate);
    sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(device.getExtras()));
    sampleData.setTime(deviceTimestamp);
    // N/A replaces a null or empty serial number.
    sampleData.deviceSN = TextUtils.isEmpty(device.getSn()) ? "N/A" : device.getSn();

    // time and receiveTime keep device time and phone time apart; time is -1 when the packet had
    // no timestamp.
    sampleData.putData(DataType.DataKey.time,deviceTimestamp);
    sampleData.putData(DataType.DataKey.receiveTime,timestamp);

    //save to DB
    DatabaseManager.postDataSaveEvent(new VitalData(sampleData));

    // Listeners receive the sample wrapped under the single key "data", after the save event has
    // been posted.
    Map<String, Object> sampleMap = new HashMap<>();
    sampleMap.put("data", sampleData);
    LogUtils.v(LOG_TAG, LogCommon.getPrefix(device, this) +
        ", " + GSON.toJson(sampleMap));

    SigDataManager.getInstance().notifySigBPData(sampleMap);

    if (dataListener != null) {
      dataListener.onReceiveData(device, sampleMap);
    }
  }

  /**
   * Looks up the cached GATT for this device id; the result decides whether startCurrentTimeRead
   * subscribes or reports error 3108.
   */
  public final boolean hasMeasurementCharacteristic(Device device) {
    final BluetoothGatt gatt = client.getBluetoothGatt(device.getId());
    final BluetoothGattService glucoseService = gatt.getService(BP_SERVICE_UUID);
    if (glucoseService != null) {
      measurementCharacteristic = glucoseService.getCharacteristic(BP_MEASUREMENT_UUID);
    }
    return measurementCharacteristic != null;
  }

  /**
   * Each read helper builds a one-shot command for this device and executes it; results arrive
   * through the callback.
   */
  public void readBatteryInfo(final Callback callback) {
    ReadBatteryInfo readBatteryInfo = new ReadBatteryInfo(device, callback);
    readBatteryInfo.execute();
  }

  public void readCurrentTime(Callback callback) {
    ReadCurrentTime readCurrentTime = new ReadCurrentTime(device, callback);
    readCurrentTime.execute();
  }

  public void readDeviceInfo(Callback callback) {
    ReadDeviceInfo readDeviceInfo = new ReadDeviceInfo(device, callback);
    readDeviceInfo.execute();
  }

  /**
   * Registers the packet listener before enabling indications. When enabling completes, the
   * battery-then-time read chain runs again, and the isConnected() check in startCurrentTimeRead
   * decides whether the ready and subscribe steps repeat.
   */
  public final void subscribeMeasurements() {
    client.addDataListener(device.getId(), new BleConnectionManager.DataListener() {
      @Override
      public void onCharacteristicChanged(CharacteristicChangedEvent characteristicChangedEvent) {
        if (characteristicChangedEvent == null) return;
        byte[] data = characteristicChangedEvent.data;

        // Packets shorter than 7 bytes (flags plus the three pressures) are dropped without
        // logging or an error callback. Any non-null packet that long is passed to
        // parseMeasurement, whatever characteristic it came from.
        if (data != null && data.length >= 7) {
          parseMeasurement(data);
        }
      }
    });
    BleConnectionManager.getInstance().openIndicate(device.getId(), BP_SERVICE_UUID, BP_MEASUREMENT_UUID, new IndicateRequest.IndicateListener() {
      @Override
      public void onComplete() {
        runBatteryReadStep(SigBpDevice.this);
      }
    }, true);
  }

  /**
   * Static helpers like this one only forward to the instance method; the anonymous callbacks use
   * them to start the next step of the connect chain.
   */
  public static void runSubscribe(SigBpDevice sigPulseOximitryDevice) {
    sigPulseOximitryDevice.subscribeMeasurements();
  }

  /**
   * Stores the level only in the device extras, not in batteryInfo, and notifies no listener.
   * Success and failure both continue to the current time read, so a failed battery read does not
   * stop the connect chain.
   */
  public final void readBatteryLevel() {
    new ReadBatteryInfo(device, new Callback() {
      @Override
      public void onComplete(Map<String, Object> battery) {
        int batteryLevel = (int) battery.get(BatteryService.Characteristics.batteryLevel.name());
        device.putExtraInfo("batteryLevel", batteryLevel);
        runCurrentTimeRead(SigBpDevice.this);
      }

      @Override
      public void onError(int i, String s) {
        runCurrentTimeRead(SigBpDevice.this);
      }
    }).execute();
  }

  public static void runBatteryReadStep(SigBpDevice device) {
    device.readBatteryLevel();
  }

  public static void runCurrentTimeRead(SigBpDevice device) {
    device.startCurrentTimeRead();
  }

  /**
   * Last step of the connect chain. On success it records the device clock in timestamp and
   * refreshes lastSeen; the ready, battery and subscribe steps run only while isConnected()
   * returns false. On failure the device is still reported ready if it is not yet connected, but
   * no subscription is made.
   */
  public final void startCurrentTimeRead() {
    new ReadCurrentTime(device, new Callback() {
      @Override
      public void onComplete(Map<String, Object> currentTime) {
        timestamp = (Long) currentTime.get(CurrentTimeService.Characteristics.currentTime.name());
        lastSeen = System.currentTimeMillis();
        if (!isConnected()) {
          // notifyDeviceReady also starts the one-minute battery timer.
          notifyDeviceReady(connectListener);
          readBatteryInfo(new Callback() {
            @Override
            public void onComplete(Map<String, Object> battery) {
              int batteryLevel = (int) battery.get(BatteryService.Characteristics.batteryLevel.name());
              runStoreBatteryLevel(SigBpDevice.this, batteryLevel);
              if (SigBpDevice.this.dataListener != null) {
                SigBpDevice.this.dataListener.onBatteryChange(device, batteryInfo);
              }
              // Without the measurement characteristic, keep-alive stops and the connect listener
              // gets code 3108 instead of a subscription.
              if (checkMeasurementSupported(SigBpDevice.this, device)) {
                runSubscribe(SigBpDevice.this);
              } else {
                stopKeepAlive();
                if (connectListener != null) {
                  connectListener.onError(device, 3108, "required service not supported");
                }
              }
            }
          });
        }
      }

      @Override
      public void onError(int i, String s) {
        if (!isConnected()) {
          notifyDeviceReady(connectListener);
        }
      }
    }).execute();
  }

  public static boolean checkMeasurementSupported(SigBpDevice sigGlucoseDevice, Device device) {
    return sigGlucoseDevice.hasMeasurementCharacteristic(device);
  }

  /**
   * Timer body: stores the level into batteryInfo and the device extras, then tells dataListener.
   */
  public final void readBatteryAndNotify() {
    readBatteryInfo(new Callback() {
      @Override
      public void onComplete(Map<String, Object> battery) {
        int batteryLevel = (int) battery.get(BatteryService.Characteristics.batteryLevel.name());
        runStoreBatteryLevel(SigBpDevice.this, batteryLevel);
        if (SigBpDevice.this.dataListener != null) {
          SigBpDevice.this.dataListener.onBatteryChange(device, batteryInfo);
        }
      }
    });
  }

  public static void runStoreBatteryLevel(SigBpDevice device, int level) {
    device.storeBatteryLevel(level);
  }

  /**
   * Shared by start and stop; periodicTaskId holds the id of the current interval task and is 0
   * before the first start.
   */
  public RxTimer timer = new RxTimer();

  public long periodicTaskId = 0L;

  public void startPeriodicBatteryRead() {
    // Cancels the task saved in periodicTaskId first, so a second start replaces the earlier
    // interval task instead of adding another.
    timer.cancel(periodicTaskId);
    periodicTaskId = timer.interval(60 * 1000L, new RxTimer.RxAction() {
      @Override
      public void action(long number) {
        runPeriodicBatteryRead(SigBpDevice.this);
      }
    });
  }

  public void stopPeriodicBatteryRead() {
    timer.cancel(periodicTaskId);
  }

  @Override
  public void notifyDeviceReady(BluetoothConnectListener l) {
    super.notifyDeviceReady(l);
    SigBpDevice.this.startPeriodicBatteryRead();
  }

  @Override
  public void onCharacteristicData(Device device, BluetoothGattCharacteristic characteristic, byte[] data) {
    if (characteristic.getUuid().equals(BatteryService.Characteristics.batteryLevel.getUUID())) {
      final Data batteryLevel = new Data(data);
      if (batteryLevel.size() == 1) {
        final int level = batteryLevel.getIntValue(Data.FORMAT_UINT8, 0);
        if (level >= 0 && level <= 100) {
          storeBatteryLevel(level);
          if (dataListener != null) {
            dataListener.onBatteryChange(this.device, batteryInfo);
          }
        }
      }
    }
  }

  public static void runPeriodicBatteryRead(SigBpDevice device) {
    device.readBatteryAndNotify();
  }

  @Override
  public void completeConnect(BluetoothConnectListener listener, BleConnectOptions options) {
    ReadDeviceInfo readDeviceInfo = new ReadDeviceInfo(device, new Callback() {
      @Override
      public void onComplete(Map<String, Object> deviceInfo) {
        device.putExtraInfo("modelNumber", deviceInfo.get("modelNumber"));
        device.putExtraInfo("systemId", deviceInfo.get("systemId"));
        device.putExtraInfo("sn", deviceInfo.get("serialNumber"));
        device.putExtraInfo("fwVersion", deviceInfo.get("firmwareVersion"));
        device.putExtraInfo("hwVersion", deviceInfo.get("hardwareVersion"));
        device.putExtraInfo("softwareVersion", deviceInfo.get("softwareVersion"));
        device.putExtraInfo("manufacturer", deviceInfo.get("manufacture"));

        runBatteryReadStep(SigBpDevice.this);
      }

      @Override
      public void onError(int code, String msg) {
        stopKeepAlive();
        if (listener != null) {
          listener.onError(device, code, msg);
        }
      }
    });
    readDeviceInfo.execute();
  }

  /**
   * Reached from the connect chain, the periodic timer and battery characteristic data; the new
   * map replaces batteryInfo, and the extras get the same level.
   */
  public final void storeBatteryLevel(int level) {
    batteryInfo = new HashMap<>();
    batteryInfo.put("batteryLevel", level);
    device.putExtraInfo("batteryLevel", level);
  }

}
