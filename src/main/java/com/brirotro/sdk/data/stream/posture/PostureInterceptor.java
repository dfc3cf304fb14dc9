/*
 * Posture stage of the sample interceptor chain for one device and flash flag. accept passes only
 * samples carrying accelerometer data, ECG data and an accelerometer accuracy, then applies the
 * base rules. process tags each sample with a calibrating state while the device master reports a
 * calibration, and otherwise with the posture found by its PostureHandler.
 */
package com.brirotro.sdk.data.stream.posture;

import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.core.posture.PostureState;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class PostureInterceptor extends BaseInterceptor {

    public static final String TAG = "ActivityInterceptor";

    public PostureHandler handler;

    public PostureInterceptor(Device device, boolean isFlash) {
        super(device, isFlash);
        handler = new PostureHandler(device, isFlash);
    }

    @Override
    public void clear() {
        handler.clear();
    }

    @Override
    public void destroy() {
        handler.clear();
        handler.destroy();
    }

    @Override
    public boolean accept(SampleData sampleData) {

        Motion[] motions = sampleData.getData(DataType.DataKey.acc);
        if (motions == null || motions.length <= 0) {
            logW(TAG, "empty acc list");
            return false;
        }

        int[] ecgs = sampleData.getData(DataType.DataKey.ecg);
        if (ecgs == null || ecgs.length <= 0) {
            logW(TAG, "empty ecg list");
            return false;
        }

        Integer accAccuracy = sampleData.getData(DataType.DataKey.accAccuracy);
        if (accAccuracy == null) {
            logW(TAG, "accAccuracy can not be null");
            return false;
        }

        return super.accept(sampleData);

    }

    @Override
    public SampleData process(SampleData sampleData) {

        // While calibrating, the handler gets no samples; afterwards its gap check restarts the
        // window if the last cached sample is more than 2500 older.
        if (getDeviceMaster(device).isCalibrating()) {
            if (getDeviceMaster(device).getCalibrationType() == PostureCalibrationHelper.CalibrationType.sitting) {
                sampleData.putData(DataType.DataKey.posture, PostureState.sitting_calibrating.ordinal());
            } else {
                sampleData.putData(DataType.DataKey.posture, PostureState.lying_calibrating.ordinal());
            }
        } else {

            PostureState state = handler.detectPosture(sampleData);
            // Rewrites the tag detectPosture already set, with the same state.
            sampleData.putData(DataType.DataKey.posture, state.ordinal());
        }

        return sampleData;
    }

    public final EcgDeviceMaster getDeviceMaster(Device device) {
        return (EcgDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(this.device);
    }

}
