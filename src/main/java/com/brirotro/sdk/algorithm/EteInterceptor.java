/*
 * Filters incoming samples for time, motion and RR-interval data, feeds the accepted ones to an
 * ETE manager, and copies the newest result the manager reported onto the sample under fbAlgo. For
 * some devices it also overwrites the heart rate with the corrected value. The manager's listener
 * stores each result in eteResult, and process consumes and clears it under the same lock, so a
 * result is attached to at most one sample. User parameters start from fixed defaults in the
 * constructor and are replaced whenever a profile is applied through onProfileChanged or
 * applyProfile.
 */
package com.brirotro.sdk.algorithm;

import android.util.Log;

import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.interceptor.ProfileAware;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.vital.ete.ETEDataReceiveListener;
import com.brirotro.sdk.vital.ete.ETEManagerImpl;
import com.brirotro.sdk.vital.ete.ETEParameter;
import com.brirotro.sdk.vital.ete.ETEResult;

/**
 * Runs the ETE algorithm on samples and attaches its result. eteResult is written from the
 * manager's callback and read in process, so both sides lock on this instance.
 */
public class EteInterceptor extends BaseInterceptor implements ProfileAware {

    public Profile profile;

    /**
     * Latest result not yet attached to a sample; null means nothing is pending. A second callback
     * before the next process overwrites an unattached result, so only the newest one survives.
     */
    public volatile ETEResult eteResult;

    public ETEManagerImpl eteManager;

    public EteInterceptor(Device mDevice, boolean flash) {
        super(mDevice, flash);
        // Created before the listener is registered and before setEteParameters runs, because both
        // of those calls go through it.
        eteManager = new ETEManagerImpl(mDevice, flash);
        eteManager.registerETEDataReceiveListener(new ETEDataReceiveListener() {
            @Override
            public void onETEResultUpdated(ETEResult etEResult) {
                // Locks the outer instance rather than the anonymous listener, so it excludes the
                // same lock that process holds.
                synchronized (EteInterceptor.this) {
                    eteResult = etEResult;
                }
            }
        });
        // Baseline parameters used until a profile arrives: account id default, age 30, male,
        // height 180, weight 75.
        setEteParameters("default", 30, Profile.Gender.M, 180, 75);
        tag = "FBInterceptor";
    }

    @Override
    public boolean accept(SampleData data) {
        Long dataTime = data.getData(DataType.DataKey.time);
        Motion[] accArray = data.getData(DataType.DataKey.acc);
        int[] rriArray = data.getData(DataType.DataKey.rri);
        Boolean leadOn = data.getData(DataType.DataKey.leadOn);
        // Time must be present and positive; zero or a negative value counts as missing.
        if (dataTime == null || dataTime <= 0) {
            logI(tag, "data has no time field, skip RR algo.");
            return false;
        }
        if (accArray == null || accArray.length <= 0) {
            logW(tag, "data has no acc data, skip algo.");
            return false;
        }

        // Fewer than 10 motion entries is rejected, so a sample with 9 acc entries never reaches
        // the algorithm.
        if (accArray.length < 10) {
            logW(tag, "data has not enough acc data, skip algo.");
            return false;
        }

        if (rriArray == null || rriArray.length <= 0) {
            logW(tag, "data has no rri data, skip algo.");
            return false;
        }

        // A missing leadOn flag is filled in with true on the sample itself, so later stages see
        // the field as set.
        if (leadOn == null) {
            data.putData(DataType.DataKey.leadOn, true);
            logW(tag, "data has no leadOn field, use default false.");
        }

        // Even a complete sample reaches the base acceptance check only when the per-device setup
        // enables ETE results; otherwise it is refused.
        boolean eteResultEnabled = DeviceSetup.getInstance().isEteResultEnable(device);
        if (eteResultEnabled) {
            return super.accept(data);
        }
        return false;
    }


    @Override
    public SampleData process(SampleData data) {
        try {
            // The manager may report a result through the listener, and the lock below decides
            // which sample that result lands on.
            eteManager.analyzerData(data);
            synchronized (EteInterceptor.this) {
                // A stored result goes to whichever sample reaches this point first after it was
                // stored, and it is then cleared so it is never attached twice.
                if (eteResult != null) {
                    // 纠正HR
                    if (data.deviceModel == DeviceModel.VVBP && !"0x43".equalsIgnoreCase(data.<String> getData(DataType.DataKey.protocol))) {
                        data.putData(DataType.DataKey.hr, eteResult.ETEcorrectedHr);
                    }
                    data.putData(DataType.DataKey.fbAlgo, eteResult);
                    eteResult = null;
                }
            }
        } catch (Exception e) {
            // Any exception is logged with the device prefix and sample time instead of being
            // thrown, and the sample is returned with whatever was already written to it.
            logE(tag, LogCommon.getPrefix(device) + ", time = " + data.getTime() + "\n" + Log.getStackTraceString(e));
        }
        return data;
    }


    /**
     * @param profile Updated profile
     */
    @Override
    public void onProfileChanged(Profile profile) {
        applyProfile(profile);
    }

    public final int setEteParameters(String id, int age, Profile.Gender gender, int height, int weight) {
        ETEParameter eteParameter = new ETEParameter();
        eteParameter.age = age;
        // Only Female maps to 1; Male and any other gender value map to 2.
        eteParameter.gender = gender == Profile.Gender.F ? 1 : 2;
        eteParameter.height = height;
        eteParameter.weight = weight;
        eteParameter.accountId = id;
        int setParaResult = eteManager.setETEParameters(eteParameter);
        // Only a return of 1 counts as success; any other code is logged and still returned to the
        // caller.
        if (setParaResult != 1) {
            logE(tag, "setETEParameters failed");
        }
        return setParaResult;
    }

    public int applyProfile(Profile profile) {
        // The profile is stored even when it is null, but a null profile leaves the manager's
        // parameters unchanged and returns 0.
        this.profile = profile;
        return profile == null ? 0 : setEteParameters(profile.id, profile.age, profile.gender, profile.height, profile.weight);
    }
}
