package com.ellelor.communication.manager;

import android.app.Application;
import android.content.Context;

import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.control.DeviceControl;
import com.ellelor.communication.utils.IDPS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device library's single manager: the command queue of each connected device (by mac), the
 * identity each device reported (IDPS), and the connected devices of each product type.
 */
public class iHealthDevicesManager {

    /**
     * This is the holder idiom: the instance is built on the first getInstance call, and class
     * loading makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final iHealthDevicesManager INSTANCE = new iHealthDevicesManager();
    }

    public static iHealthDevicesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The command queue of each device; a control registers its queue under the device's mac. */
    public final Map<String, CommandCacheControl> commandCacheControlMap =
            new ConcurrentHashMap<String, CommandCacheControl>();

    /** The control of each connected device (by mac) and the product type it was connected as. */
    private final Map<String, DeviceControl> controls = new ConcurrentHashMap<String, DeviceControl>();
    private final Map<String, String> controlTypes = new ConcurrentHashMap<String, String>();

    private final Map<String, IDPS> idpsMap = new ConcurrentHashMap<String, IDPS>();
    private final Map<String, List<String>> devicesByType = new ConcurrentHashMap<String, List<String>>();
    /**
     * A random UUID is made once per process, when the manager is first built. It is not stored
     * here, so another process gets another UUID.
     */
    private final SDKInfo sdkInfo = new SDKInfo(UUID.randomUUID().toString());

    /** What identifies this installation of the library. */
    public static class SDKInfo {
        private final String uuid;

        SDKInfo(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }
    }

    /** The registered clients by id, and the device addresses each one asked to hear about. */
    private final Map<Integer, iHealthDevicesCallback> clientCallbacks = new ConcurrentHashMap<Integer, iHealthDevicesCallback>();
    private final Map<Integer, Set<String>> callbackFilters = new ConcurrentHashMap<Integer, Set<String>>();
    /**
     * Ids start at 1 and only grow, so 0 never names a client and an id is not handed out twice.
     */
    private final AtomicInteger nextCallbackId = new AtomicInteger(1);
    private volatile Context context;

    private iHealthDevicesManager() {
    }

    public void init(Application application, int consoleLogLevel, int fileLogLevel) {
        // Only the application context is kept, so no activity is held by this singleton.
        context = application.getApplicationContext();
    }

    /**
     * Checks the licence the app holds for this library. The library's licence keys are not in the
     * tree, so no licence is accepted and the library stays unauthorized.
     */
    public boolean sdkAuthWithLicense(byte[] licence) {
        return false;
    }

    public int registerClientCallback(iHealthDevicesCallback callback) {
        int id = nextCallbackId.getAndIncrement();
        clientCallbacks.put(id, callback);
        return id;
    }

    public void unRegisterClientCallback(int callbackId) {
        clientCallbacks.remove(callbackId);
        // Dropping the filter too keeps callbackFilters free of entries for clients that are gone.
        callbackFilters.remove(callbackId);
    }

    /** From now on the client callbackId hears only about the devices at these addresses. */
    public void addCallbackFilterForAddress(int callbackId, String... macs) {
        // A client without a filter hears about every device; the first call here narrows it to
        // just these macs.
        Set<String> filter = callbackFilters.get(callbackId);
        if (filter == null) {
            filter = ConcurrentHashMap.newKeySet();
            callbackFilters.put(callbackId, filter);
        }
        for (String mac : macs) {
            filter.add(mac);
        }
    }

    /**
     * Connects the device at mac as a device of deviceType, which the library does only once it
     * holds an accepted licence. None is accepted here (sdkAuthWithLicense), so the clients that
     * listen to mac hear of a failed connect (status 3) and false is returned.
     */
    public boolean connectDevice(String userName, String mac, String deviceType) {
        // Iteration over a ConcurrentHashMap is weakly consistent, so a client registered or
        // removed during this loop may or may not be told.
        for (Map.Entry<Integer, iHealthDevicesCallback> e : clientCallbacks.entrySet()) {
            Set<String> filter = callbackFilters.get(e.getKey());
            // No filter means the client hears about every mac.
            if (filter == null || filter.contains(mac)) {
                e.getValue().onDeviceConnectionStateChange(mac, deviceType, 3, 0, null);
            }
        }
        return false;
    }

    public SDKInfo getSDKInfo() {
        return sdkInfo;
    }

    /** The identity the device at mac reported, or null. */
    public IDPS getIdps(String mac) {
        // ConcurrentHashMap rejects null keys, so a null mac is answered here instead of throwing.
        return mac == null ? null : idpsMap.get(mac);
    }

    /** The identity the device at mac reported, as JSON; "{}" if none. */
    public String getDevicesIDPS(String mac) {
        IDPS idps = getIdps(mac);
        return idps == null ? "{}" : idps.toJson();
    }

    private List<String> devicesOf(String type) {
        List<String> list = devicesByType.get(type);
        // A copy is returned, so callers may change it without touching the stored list. An
        // unknown type gives an empty list, never null.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public List<String> getABPMDevices() {
        return devicesOf("ABP100");
    }

    public List<String> getAm3Devices() {
        return devicesOf("AM3");
    }

    public List<String> getAm3sDevices() {
        return devicesOf("AM3S");
    }

    public List<String> getAm4Devices() {
        return devicesOf("AM4");
    }

    public List<String> getBg5Devices() {
        return devicesOf("BG5");
    }

    public List<String> getBg5sDevices() {
        return devicesOf("BG5S");
    }

    public List<String> getBp3lDevices() {
        return devicesOf("BP3L");
    }

    public List<String> getBp5Devices() {
        return devicesOf("BP5");
    }

    public List<String> getBp5sDevices() {
        return devicesOf("BP5S");
    }

    public List<String> getBp7Devices() {
        return devicesOf("BP7");
    }

    public List<String> getBp7sDevices() {
        return devicesOf("BP7S");
    }

    public List<String> getBp550BTDevices() {
        return devicesOf("KN-550BT");
    }

    public List<String> getBp723Devices() {
        return devicesOf("KD-723");
    }

    public List<String> getBp926Devices() {
        return devicesOf("KD-926");
    }

    public List<String> getHs2Devices() {
        return devicesOf("HS2");
    }

    public List<String> getHs3Devices() {
        return devicesOf("HS3");
    }

    public List<String> getHs4Devices() {
        return devicesOf("HS4");
    }

    public List<String> getHs4sDevices() {
        return devicesOf("HS4S");
    }

    public List<String> getPo3Devices() {
        return devicesOf("PO3");
    }

    public List<String> getTS28BDevices() {
        return devicesOf("TS28B");
    }

    public List<String> getBTMDevices() {
        return devicesOf("FDIR-V3");
    }

    /** Keeps the control made for the device at mac once its link is up, as a device of type. */
    public void addDeviceControl(String mac, String type, DeviceControl control) {
        // mac, type and control must not be null, because ConcurrentHashMap rejects null keys and
        // values. A second add for the same mac replaces the first.
        controls.put(mac, control);
        controlTypes.put(mac, type);
    }

    /** Drops the control of the device at mac once it is gone. */
    public void removeDeviceControl(String mac) {
        // Removing a mac that was never added does nothing.
        controls.remove(mac);
        controlTypes.remove(mac);
    }

    /** The control kept for the device at mac if it was connected as type, else null. */
    private DeviceControl controlOf(String mac, String type) {
        // A control is returned only for the type it was added as, so asking getHs4Control for an
        // AM3's mac gives null. type is never null here because every caller passes a constant.
        return mac != null && type.equals(controlTypes.get(mac)) ? controls.get(mac) : null;
    }

    public DeviceControl getAm3Control(String mac) {
        return controlOf(mac, "AM3");
    }

    public DeviceControl getAm3sControl(String mac) {
        return controlOf(mac, "AM3S");
    }

    public DeviceControl getAm4Control(String mac) {
        return controlOf(mac, "AM4");
    }

    public DeviceControl getHs2Control(String mac) {
        return controlOf(mac, "HS2");
    }

    public DeviceControl getHs4Control(String mac) {
        return controlOf(mac, "HS4");
    }

    public DeviceControl getHs4sControl(String mac) {
        return controlOf(mac, "HS4S");
    }

    public DeviceControl getBp5sControl(String mac) {
        return controlOf(mac, "BP5S");
    }

    public DeviceControl getPo3Control(String mac) {
        return controlOf(mac, "PO3");
    }

    public DeviceControl getBg5sControl(String mac) {
        return controlOf(mac, "BG5S");
    }

    public DeviceControl getECG3USBControl(String mac) {
        return controlOf(mac, "ECGUSB");
    }

    public DeviceControl getHs2sControl(String mac) {
        return controlOf(mac, "HS2S");
    }

    public DeviceControl getBg1sControl(String mac) {
        return controlOf(mac, "BG1S");
    }

    public DeviceControl getPt3sbtDevice(String mac) {
        return controlOf(mac, "PT3SBT");
    }
}
