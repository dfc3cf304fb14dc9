/*
 * Filters sample data for an RR algorithm and writes the computed RR into each accepted sample.
 * The constructor reads the sampling multiple and ECG rate from the device and configures the
 * NewRR instance. accept checks the sample's time, ECG, acc, protocol and rwl fields and fills in
 * a default magnification, and process then runs the algorithm and stores rr and avRR. destroy
 * releases the algorithm, after which accept returns false at its null check.
 */
package com.brirotro.sdk.rr;

import android.util.Log;

import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.core.rr.NewRR;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class RrInterceptor extends BaseInterceptor {

    public static final String TAG = "RR_Interceptor";
    /**
     * Set once, on the first VVBP sample that reaches the protocol check, so the legacy-protocol
     * choice is made only one time.
     */
    public volatile boolean initialized = false;
    public NewRR rrAlgorithm;
    /**
     * Read from the device's samplingMultiple extra info, defaulting to 1, and passed to every
     * calculateRR call.
     */
    public int samplingMultiple = 1;

    public RrInterceptor(Device device, boolean flash) {
        super(device, flash);
        Integer mul = (Integer) device.getExtraInfo("samplingMultiple");
        samplingMultiple = mul == null ? 1 : mul;

        rrAlgorithm = new NewRR();
        String firmware = DeviceInfoUtils.getFwVersion(device);
        int ecg = DeviceInfoUtils.getEcgSamplingFrequency(device);
        // firmware newer than 2.2.2 uses a fixed ECG rate of 128
        if (VersionUtils.compareVersion(firmware, "2.2.2") > 0) {
            // Example: firmware 2.2.2 compares equal rather than greater, so it keeps the device's
            // own ECG rate, while 2.3.0 compares greater and gets 128.
            ecg = 128;
        }
        rrAlgorithm.setEcgSamplingFrequency(ecg);
    }

    @Override
    public void destroy() {
        super.destroy();
        // rrAlgorithm is set to null after release, so a second destroy does nothing and
        // accept then returns false.
        if (rrAlgorithm != null) {
            rrAlgorithm.release();
            rrAlgorithm = null;
        }
    }

    @Override
    public boolean accept(SampleData data) {
        Long time = (Long) data.getData(DataType.DataKey.time);
        Integer magnification = (Integer) data.getData(DataType.DataKey.magnification);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        Motion[] acc = (Motion[]) data.getData(DataType.DataKey.acc);
        int[] rwl = (int[]) data.getData(DataType.DataKey.rwl);

        if (DeviceInfoUtils.isVV310(device)) return false;

        if (time == null || time <= 0) {
            logV(TAG, "data has no time field, skip RR algo.");
            return false;
        }
        if (ecg == null || ecg.length <= 0) {
            logV(TAG, "data has no ecg data, skip RR algo.");
            return false;
        }
        if (acc == null || acc.length <= 0) {
            logV(TAG, "data has no acc data, skip RR algo.");
            return false;
        }

        // If the first VVBP sample's protocol is not 0x43, the algorithm switches to its legacy
        // protocol, and later samples keep that choice even if their protocol differs.
        if (DeviceInfoUtils.isVVBP(device) && !initialized) {
            if (!hasValidProtocol(data)) {
                rrAlgorithm.useLegacyProtocol();
            }
            initialized = true;
        }
        // Non-VVBP samples always count as having a valid protocol, so they, like VVBP samples
        // tagged 0x43, are rejected when rwl is missing.
        if (hasValidProtocol(data) && ListUtils.isEmpty(rwl)) {
            logV(TAG, "data has no rwl data, skip RR algo.");
            return false;
        }
        if (magnification == null || magnification <= 0) {
            // The default is written back into the sample so that later users of the sample,
            // including calculateRR, see it: 3776 for firmware under 2.0.0, otherwise 1000.
            magnification = RealCommand.isUnder_V2_0_0(device) ? 3776 : 1000;
            data.putData(DataType.DataKey.magnification, magnification);
        }
        if (rrAlgorithm == null) {
            return false;
        }
        // All field checks have passed, and the base interceptor makes the final decision.
        return super.accept(data);
    }

    @Override
    public SampleData process(SampleData data) {
        Motion[] acc = (Motion[]) data.getData(DataType.DataKey.acc);
        int sensorTestCount = 0;
        // acc is non-empty here because accept rejects null or empty arrays.
        for (Motion m : acc) {
            if (m.getX() == 0 && m.getY() == 0 && m.getZ() == 0) {
                sensorTestCount++;
            }
        }
        // every acc sample is zero: leave the data untouched
        if (sensorTestCount == acc.length) {
            return data;
        }
        try {
            // rr is first set from the previous result, so if calculateRR or update throws, the
            // sample still carries the last RR and avRR when it is returned.
            int rr = rrAlgorithm.getLastRR();
            data.putData(DataType.DataKey.rr, rr);
            int avRR = Math.round(-10001);
            data.putData(DataType.DataKey.avRR, avRR);
            float accAccuracy = DeviceInfoUtils.getAccSamplingAccuracy(device);
            float fRR = rrAlgorithm.calculateRR(accAccuracy, data, samplingMultiple);
            rrAlgorithm.update();
            data.putData(DataType.DataKey.rr, Math.round(fRR));
            data.putData(DataType.DataKey.avRR, Math.round(-10001));
        } catch (Exception e) {
            logE(TAG, Log.getStackTraceString(e));
            logE(TAG, data.toFileString());
        }

        return data;
    }

    public final boolean hasValidProtocol(SampleData data) {
        if (data.deviceModel == DeviceModel.VVBP) {
            String protocol = (String) data.getData(DataType.DataKey.protocol);
            // A null or any other protocol string gives false; the comparison ignores case, so
            // 0X43 also counts.
            return "0x43".equalsIgnoreCase(protocol);
        }
        return true;
    }

}
