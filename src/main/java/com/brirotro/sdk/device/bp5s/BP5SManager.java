/*
 * Front end for a blood pressure device. Construction initialises the device SDK singleton, and
 * the init overloads then authenticate with a license. The Map-based init takes a file name from
 * its first map and the path overload opens that file. The stream overload reads the bytes and
 * passes them to sdkAuthWithLicense, reporting completion or INIT_ERROR through the callback.
 * Every device operation looks up or creates the handler for the given Device in the DeviceHub
 * singleton and forwards the call to it unchanged.
 */
package com.brirotro.sdk.device.bp5s;

import android.app.Application;
import android.content.Context;

import com.ellelor.communication.manager.iHealthDevicesManager;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.bp5s.Bp5sDeviceMaster;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.IManager;
import com.brirotro.sdk.model.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

public class BP5SManager implements IManager {
    public enum UnitName {
        mmHg,
        kPa
    }
    public static final String TAG = "BP5SManager";
    public Context mContext;


    /**
     * Stores the application context, which lives as long as the process rather than any single
     * screen.
     */
    public BP5SManager( Application application) {
        mContext=application.getApplicationContext();
        iHealthDevicesManager.getInstance().init(application, 5, 5);

    }




    /**
     * Casts whatever handler DeviceHub returns for this device, so a handler of another type makes
     * every operation throw ClassCastException here.
     */
    private Bp5sDeviceMaster getBP5SMaster(Device device) {
        return (Bp5sDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }



    public void getHistoryDataNum(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.getOfflineDataNum(device, callback);
    }

    /**
     * Sizes one array by available(), fills it with a single read, closes the stream, and hands
     * the bytes to the license check.
     */
    public void init(Callback callback, InputStream inputStream) {

        try {
            byte[] in2b = null;
            in2b = new byte[inputStream.available()];
            inputStream.read(in2b);
            inputStream.close();

            // A true result is reported as completion with a null payload, and false is reported
            // with the code and message of INIT_ERROR.
            if (iHealthDevicesManager.getInstance().sdkAuthWithLicense(in2b)) {
                callback.onComplete(null);
            } else {
                callback.onError(ResultEnum.INIT_ERROR.code, ResultEnum.INIT_ERROR.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "init key error: " + e);
            callback.onError(ResultEnum.INIT_ERROR.code, e.getMessage());
        }
    }

    public void readDeviceBattery(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.readDeviceBattery(device, callback);
    }

    public void readDeviceInfo(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.readDeviceInfo(device, callback);
    }

    public void readHistory(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        // The needDelete flag is always passed as true from here.
        bp5sDeviceMaster.readHistory(device, callback, true);
    }

    public void setOfflineDetector(Device device, boolean enable, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.setOfflineDetector(device, enable, callback);
    }

    public void startMeasure(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.startMeasure(device, callback);
    }

    public void stopMeasure(Device device, Callback callback) {
        Bp5sDeviceMaster bp5sDeviceMaster = getBP5SMaster(device);
        bp5sDeviceMaster.stopMeasure(device, callback);
    }

    public void init(Callback callback, String filePath) {
        try {
            // Failures to open the file, such as a missing path, are caught below and reported as
            // INIT_ERROR through the callback.
            FileInputStream fin = new FileInputStream(new File(filePath));
            init(callback, fin);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "init key error: " + e);
            callback.onError(ResultEnum.INIT_ERROR.code, e.getMessage());
        }
    }

    @Override
    public void init(Callback callback, Map<String, Object>... params) {
        // A null varargs array throws NullPointerException and an empty one throws
        // IllegalArgumentException; both go to the caller, not to the callback.
        Objects.requireNonNull(params);
        if (params.length <= 0) {
            throw new IllegalArgumentException("empty input argument");
        }
        // Only the first map is used. A non-String fileName value throws ClassCastException here.
        // A missing key passes null to the path overload, where constructing the File fails and
        // the error is reported through the callback.
        init(callback, (String) params[0].get("fileName"));
    }
}
