/*
 * Detects posture live over a sliding window of 30 contiguous samples and persists calibration
 * parameters per device. detectPosture tags each sample as calculating, restarts the window on a
 * time gap or out-of-order sample, and once 30 samples are held passes their merged accelerometer
 * axes to PostureDetector. The static getters and putters store lying and sitting parameters as
 * UTF-8 JSON in MMKV, under keys built by getKey.
 */
package com.brirotro.sdk.data.stream.posture;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.posture.ParamLying;
import com.brirotro.sdk.core.posture.ParamSitting;
import com.brirotro.sdk.core.posture.PostureDetector;
import com.brirotro.sdk.core.posture.PostureState;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class PostureHandler {

    public static final String TAG = "PostureHandler";

    /**
     * Acquired in the constructor and released by destroy for the same device id and flash flag.
     */
    private long postureInstance;

    private List<SampleData> cacheList;

    private Device device;
    private boolean flash;

    public PostureHandler(Device device, boolean flash) {
        cacheList = new CopyOnWriteArrayList<>();
        this.device = device;
        this.flash = flash;
        postureInstance = PostureDetector.acquire(device.getId(), flash);

    }

    /**
     * Returns posture_calculating until the window holds 30 contiguous samples; after that every
     * new sample drops the oldest, so detection runs once per sample over the latest 30.
     */
    public PostureState detectPosture(SampleData sampleData) {

        PostureState initState = PostureState.posture_calculating;
        sampleData.putData(DataType.DataKey.posture, initState.ordinal());

        if (cacheList.size() == 0) {
            cacheList.add(sampleData);
            return initState;
        }

        SampleData last = cacheList.get(cacheList.size() - 1);
        // A sample earlier than the last one, or more than 2500 after it, restarts the window; for
        // example, a last time of 1000 with a new time of 4000 (gap 3000) or 900 resets it.
        if (sampleData.getTime() < last.getTime() || sampleData.getTime() - last.getTime() > 2500) {
            LogUtils.d(LogCommon.getPrefix(device) + ", detectPosture, discontinuous data: pre = " + last.getTime() + ", current = " + sampleData.getTime());
            cacheList.clear();
            cacheList.add(sampleData);
            return initState;
        }


        cacheList.add(sampleData);
        // The int list size is compared with the float 30, so the fourth sample, for example,
        // still returns calculating.
        float size = sCacheSize;
        if (cacheList.size() < size) {
            return initState;
        }

        while (cacheList.size() > size) {
            cacheList.remove(0);
        }

        int[] x = new int[0];
        int[] y = new int[0];
        int[] z = new int[0];
        // Accuracy is taken from the newest sample only.
        Integer accAccuracy = sampleData.getData(DataType.DataKey.accAccuracy);
        for (int i = 0; i < cacheList.size(); i++) {
            Motion[] motions = cacheList.get(i).getData(DataType.DataKey.acc);
            int[] xs = new int[motions.length];
            int[] ys = new int[motions.length];
            int[] zs = new int[motions.length];
            for (int j = 0; j < motions.length; j++) {
                xs[j] = motions[j].getX();
                ys[j] = motions[j].getY();
                zs[j] = motions[j].getZ();
            }
            x = ArrayUtils.addAll(x, xs);
            y = ArrayUtils.addAll(y, ys);
            z = ArrayUtils.addAll(z, zs);
        }

        PostureState postureState = PostureDetector
                .detectState(postureInstance, x, y, z, x.length, accAccuracy);

        sampleData.putData(DataType.DataKey.posture, postureState.ordinal());
        return postureState;
    }

    public void clear() {
        cacheList.clear();
    }

    public void destroy() {
        cacheList.clear();
        PostureDetector.release(device.getId(), flash);
    }

    /**
     * Window length shared by the size check and the trimming loop in detectPosture.
     */
    private static final float sCacheSize = 30;

    /**
     * The enum name is used, so device id "A1" with type sitting gives
     * "PostureHandler_sitting_calibrationA1".
     */
    public static String getKey(String id, PostureCalibrationHelper.CalibrationType type) {
        return "" + TAG + "_" + type + "_calibration" + id;
    }

    /**
     * Returns null when no lying calibration has been stored for the device.
     */
    public static ParamLying getLyingParam(String deviceId) {
        byte[] values = VivaLINKMMKV.defaultMMKV().decodeBytes(getKey(deviceId, PostureCalibrationHelper.CalibrationType.lying), null);
        if (values == null) {
            return null;
        }
        String str = new String(values, StandardCharsets.UTF_8);
        return GSON.fromJson(str, ParamLying.class);
    }

    /**
     * A null result here is what blocks lying calibration in PostureCalibrationHelper.
     */
    public static ParamSitting getSittingParam(String deviceId) {
        byte[] values = VivaLINKMMKV.defaultMMKV().decodeBytes(getKey(deviceId, PostureCalibrationHelper.CalibrationType.sitting), null);
        if (values == null) {
            return null;
        }
        String str = new String(values, StandardCharsets.UTF_8);
        return GSON.fromJson(str, ParamSitting.class);
    }

    /**
     * Overwrites any earlier value under the same key; the getters decode the same JSON.
     */
    public static void putLyingParam(String deviceId, ParamLying value) {
        byte[] bytes = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        VivaLINKMMKV.defaultMMKV().encode(getKey(deviceId, PostureCalibrationHelper.CalibrationType.lying), bytes);
    }

    public static void putSittingParam(String deviceId, ParamSitting value) {
        byte[] bytes = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        VivaLINKMMKV.defaultMMKV().encode(getKey(deviceId, PostureCalibrationHelper.CalibrationType.sitting), bytes);
    }

}
