/*
 * Runs QRS detection and baseline removal on each accepted sample and emits the sample received
 * before it, so output lags input by one. The current sample gets RR intervals, heart rate, rMSSD,
 * denoised ECG, SNR and noise, then is saved to MMKV as a flatbuffer under a per-device, per-flash
 * key. The earlier saved sample is loaded, given baseline-corrected ECG and, if the time gap
 * allows, the current rwl, then returned. A time of -1 returns the cached sample; firmware without
 * QRS support only gets denoised and returned directly.
 */
package com.brirotro.sdk.qrs;

import android.util.Log;

import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.core.qrs.QRSResult;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.BaseLineRemover;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.proto.flatbuffer.FBS_SampleDataUtils;
import com.brirotro.sdk.utils.LogCommon;

import java.io.Serializable;

public class QrsFilter extends BaseInterceptor implements Serializable {
    public static final String LOG_TAG = "QRSInterceptor";
    public QRSManager denoiser;
    public BaseLineRemover baseLineRemover;

    public QrsFilter(Device device, boolean flash) {
        super(device, flash);
        denoiser = new QRSManager(flash);
        baseLineRemover = new BaseLineRemover(device, new BaseLineRemover.Listener() {
            @Override
            public void onDataPop(Device receiver, SampleData data) {

            }
        });
        this.tag = LOG_TAG;
    }

    public static SampleData loadCachedSample(String deviceID, boolean flash) {
        String key = buildCacheKey(deviceID, flash);
        // The empty default means an absent key yields null rather than a deserialized sample.
        byte[] mmkvBytes = VivaLINKMMKV.defaultMMKV().decodeBytes(key, new byte[0]);
        if (mmkvBytes != null && mmkvBytes.length > 0) {
            return FBS_SampleDataUtils.deserializeSampleData(mmkvBytes);
        }
        return null;
    }

    public static void saveCachedSample(String deviceID, boolean flash, SampleData sampleData) {
        String key = buildCacheKey(deviceID, flash);
        byte[] mmkvBytes = FBS_SampleDataUtils.serializeSampleData(sampleData);
        VivaLINKMMKV.defaultMMKV().encode(key, mmkvBytes);
    }

    public static String buildCacheKey(String deviceID, boolean flash) {
        // For device A1 with flash true the key is QRSInterceptor_A1true_fbs, so flash and live
        // data never share an entry.
        return LOG_TAG + "_" + deviceID + flash + "_fbs";
    }

    public static void removeCachedSample(String deviceId, boolean flash) {
        String key = buildCacheKey(deviceId, flash);
        VivaLINKMMKV.defaultMMKV().remove(key);
    }

    @Override
    public void destroy() {
        super.destroy();
        baseLineRemover.destroy();
        // Nulling the denoiser makes accept reject every later sample whose time is not -1.
        if (denoiser != null) {
            denoiser.destroy();
            denoiser = null;
        }
    }

    @Override
    public boolean accept(SampleData data) {
        Long time = (Long) data.getData(DataType.DataKey.time);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        if (time == null) {
            logD(tag, LogCommon.getPrefix(device) + ", time is null, ignore QRSInterceptor");
            return false;
        }
        // Accepted before the ECG and denoiser checks, so it passes even with no ECG or after
        // destroy.
        if (time == -1) {
            logW(tag, LogCommon.getPrefix(device) + ", cache data post signal time = -1");
            return true;
        }
        // Timestamps below a fixed cutoff are rejected as invalid.
        if (time < 1640966400000L) {
            logW(tag, LogCommon.getPrefix(device) + ", exception timestamp: " + time);
            return false;
        }
        if (ecg == null || ecg.length <= 0) {
            logD(tag, "TIME: " + time + ", ecg is empty, ignore QRSInterceptor");
            return false;
        }

        if (denoiser == null) {
            return false;
        } else {
            return super.accept(data);
        }
    }

    @Override
    public SampleData process(SampleData data) {
        SampleData resultRef = null;
        if (data.getTime() == -1) {
            resultRef = loadCachedSample(data.deviceID, data.isFlash());
        } else {
            if (FirmwareCompatibility.isQrsFirmwareSupported(DeviceInfoUtils.getFwVersion(device), device.getModel())) {
                QRSResult result = denoiser.calculate(data, isAnimalHrAlgoEnabled());
                data.putData(DataType.DataKey.rri, result.rri);
                data.putData(DataType.DataKey.hr, result.HR);
                data.putData(DataType.DataKey.rmssd, result.rMSSD);

                // A nonzero result code replaces the heart rate, so hr then carries the code.
                if (result.code != 0) {
                    data.putData(DataType.DataKey.hr, result.code);
                }
                data.putData(DataType.DataKey.denoiseEcg, result.ecg);
                data.putData(DataType.DataKey.snr, result.snr);
                data.putData(DataType.DataKey.noise, result.noise);

                SampleData preData = loadCachedSample(data.deviceID, data.isFlash());
                // An empty remover is fed the cached sample first, so it sees the earlier block
                // before the current one.
                if (preData != null && baseLineRemover.getListSize() == 0) {
                    baseLineRemover.handle(preData);
                }
                SampleData baseLineResult = baseLineRemover.handle(data);
                if (baseLineResult != null && preData != null) {
                    long baseTime = preData.getTime();
                    // The remover's output is used only when its time matches the cached sample,
                    // and only its denoiseEcg is copied.
                    if (baseLineResult.getTime() == baseTime) {
                        String key = DataType.DataKey.denoiseEcg;
                        preData.putData(key, baseLineResult.getData(key));
                    }
                }
                // Saved before the output is chosen, so the next call finds this sample even when
                // this call returns null.
                saveCachedSample(data.deviceID, data.isFlash(), data);

                resultRef = preData;
                if (preData != null) {
                    try {
                        long outTS = data.getTime();
                        long preTS = preData.getTime();
                        // A gap of zero or less drops the output, 2500 or more returns the
                        // previous sample with no rwl added, and anything between attaches rwl if
                        // detection succeeded; for example 10000 then 11000 gives 1000 and rwl is
                        // attached.
                        long ts = outTS - preTS;
                        if (ts <= 0) {
                            logW(tag, "flash = " + flash + ", discontinuous data: preTime = " + preData.time + ", currTime = " + data.time);
                            resultRef = null;
                        } else if (ts >= 2500) {
                            logW(tag, "flash = " + flash + ", discontinuous data: preTime = " + preData.time + ", currTime = " + data.time);
                        } else {
                            if (result.code == 0) {
                                // The rwl comes from the current block's result but is attached to
                                // the previous sample being emitted.
                                preData.putData(DataType.DataKey.rwl, result.rwl);
                            }
                        }
                    } catch (Exception e) {
                        logE(tag, Log.getStackTraceString(e));
                        resultRef = null;
                    }
                }
            } else {
                int[] denoiseEcg = denoiser.denoise(data);
                data.putData(DataType.DataKey.denoiseEcg, denoiseEcg);
                resultRef = data;
            }
        }

        return resultRef;
    }

    public final boolean isAnimalHrAlgoEnabled() {
        // Read from the device setup on every call; QRSManager turns it into the 1 or 0 animal
        // flag.
        return DeviceSetup.getInstance().isAnimalHrAlgoEnable(device);
    }

}
