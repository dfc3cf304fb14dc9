/*
 * Feeds heart-beat intervals (RRIs) and accelerometer samples from a device stream into an ETE
 * engine and reports its results. The SampleData entry point rescales each sample, watches the
 * last five batches for missing beats, then calls the timestamp overload. That overload queues
 * RRIs and samples and interleaves them on two millisecond clocks, sending one engine input per
 * sample and attaching each RRI to the sample at which the sample clock reaches it. After each
 * batch, checkETEResult fetches a result whenever rriTimeMs crosses a 5000 ms boundary, updates
 * per-account best values in ETESP and notifies the listener. setETEParameters must set parameter
 * before anything reads accountId, and reset clears the queues and reapplies the saved parameters.
 */
package com.brirotro.sdk.vital.ete;

import android.text.TextUtils;

import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import fi.firstbeat.ete.ETE;
import fi.firstbeat.ete.ETEresults;
import fi.firstbeat.ete.FBTinput;
import fi.firstbeat.ete.FBTvars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance owns one engine plus queues and clocks that carry over between calls, so one
 * stream's batches must arrive in time order.
 */
public class ETEManagerImpl implements ETEOperation {
    public static final String TAG = "ETEManagerImpl";

    public static final boolean LOG_ENABLED  = false;
    public static final boolean TRACE_ENABLED = false;
    /**
     * Number of recent RRI batches kept to detect a run of batches whose first RRI is 0.
     */
    public static final int RRI_HISTORY_SIZE = 5;

    public ETE eteEngine = new ETE();
    /**
     * rriTimeMs sums every RRI counted so far and accTimeMs sums the time of consumed samples;
     * comparing them decides which sample carries each RRI.
     */
    public long rriTimeMs = 0;
    public long accTimeMs = 0;
    /**
     * Index rriTimeMs / 5000 at the last result check.
     */
    public long lastResultWindow = 0;
    public int resultCount = 0;
    /**
     * Seconds per batch, reused when a gap is too long; the first lead-on call overwrites 1.01
     * with 1.0.
     */
    public float lastIntervalSec = 1.01F;
    public long lastTime = 0L;
    public ETEDataReceiveListener listener;
    public Device device;
    /**
     * Queued RRIs and samples that were not yet matched stay here until later batches supply their
     * partners.
     */
    public List<Integer> rriQueue = new CopyOnWriteArrayList<>();
    public List<Motion> motionQueue = new CopyOnWriteArrayList<>();
    public List<int[]> rriHistory = new CopyOnWriteArrayList<>();
    public Boolean flashFlag;
    public ETEParameter parameter;

    public ETEManagerImpl() {
    }

    public ETEManagerImpl(Device device, Boolean flashFlag) {
        this.device = device;
        this.flashFlag = flashFlag;
    }

    @Override
    public void registerETEDataReceiveListener(ETEDataReceiveListener listener) {
        this.listener = listener;
    }


    @Override
    public void unregisterETEDataReceiveListener() {
        this.listener = null;
    }

    /**
     * Returns 1 on success, 0 when lead is on and lastMill is not after the previous call, or the
     * first engine status other than 1, which stops the batch and leaves the rest queued.
     */
    public int analyzerData(long lastMill, int[] rriList, Motion[] accList, boolean leadOn, boolean flash) {
        FBTinput fbTinput = new FBTinput();
        // The batch counts as one second of samples in 16.16 fixed point: 25 samples give 1638400,
        // and 65536000 / 1638400 = 40 ms per sample.
        fbTinput.Fs = accList.length * 65536;
        // With lead off, each sample becomes a zeroed input and both clocks advance equally, so
        // their gap stays the same and the queues are untouched.
        if (!leadOn) {
            for (int i = 0; i < accList.length; i++) {
                fbTinput.rri = 0;
                fbTinput.acc[0] = 0;
                fbTinput.acc[1] = 0;
                fbTinput.acc[2] = 0;
                rriTimeMs += 65536000 / fbTinput.Fs;
                accTimeMs += 65536000 / fbTinput.Fs;
                int algoStatus = eteEngine.AnalyzerStruct(fbTinput);
                if (algoStatus != 1) {
                    return algoStatus;
                }

            }
        } else {
            long currTime = lastMill;
            // Equal or older timestamps are rejected before anything is queued; on the first call
            // lastTime is 0, so any positive time passes.
            if (currTime <= lastTime) {
                return 0;
            }
            for (int rri : rriList) {
                // Zero and negative RRIs are dropped here.
                if (rri > 0) {
                    rriQueue.add(rri);
                }
            }
            motionQueue.addAll(Arrays.asList(accList));
            float timePerInput;
            long elapsedTime;

            // First call uses 1.0 s; a gap up to 1060 ms is used directly (980 ms gives 0.98 s); a
            // longer gap reuses the last interval, so a pause does not stretch per-sample time.
            if (lastTime == 0) {
                lastTime = currTime;
                lastIntervalSec = 1.0f;
                timePerInput = lastIntervalSec;
            } else {
                elapsedTime = currTime - lastTime;
                if (elapsedTime > 1060) {
                    timePerInput = lastIntervalSec;
                } else {
                    timePerInput = elapsedTime / 1000.0f;
                    lastIntervalSec = timePerInput;
                }
                lastTime = currTime;
            }
            // Each pass counts the head RRI into rriTimeMs, then consumes samples until the sample
            // clock reaches it.
            while (rriQueue.size() > 0 && motionQueue.size() > 0) {
                // insert a placeholder interval when no RRI arrived for too long
                if (accTimeMs - rriTimeMs > 5000) {
                    // The placeholder goes to the tail of the queue, and its 5000 ms is already
                    // counted in rriTimeMs.
                    rriTimeMs += 5000;
                    rriQueue.add(5000);
                }
                rriTimeMs += rriQueue.get(0);
                while (accTimeMs < rriTimeMs && rriQueue.size() > 0) {
                    if (motionQueue.size() == 0) {
                        // Undoes the addition made for the head RRI so it is counted again when
                        // the next batch brings more samples.
                        rriTimeMs -= rriQueue.get(0);
                        break;
                    }
                    Motion acc = motionQueue.remove(0);
                    if (acc == null) {
                        // A null sample is consumed without feeding the engine or advancing
                        // accTimeMs.
                        continue;
                    }
                    fbTinput.acc[0] = acc.getX();
                    fbTinput.acc[1] = acc.getY();
                    fbTinput.acc[2] = acc.getZ();

                    // Each step is 1000 * timePerInput / n ms, truncated to long by the compound
                    // assignment: 25 samples at 0.98 s give 39.2, stored as 39 ms.
                    accTimeMs += 65536000f * timePerInput / fbTinput.Fs;
                    if (accTimeMs >= rriTimeMs) {
                        // The RRI rides on the sample at which the sample clock reaches or passes
                        // the beat.
                        fbTinput.rri = rriQueue.remove(0);
                    } else {
                        // With no samples left and at least 4 RRIs backed up, the head RRI goes on
                        // this last sample instead of waiting.
                        if (motionQueue.size() == 0 && rriQueue.size() >= 4) {
                            fbTinput.rri = rriQueue.remove(0);
                            // The new head is counted here, as the exhausted-motion path takes it back off.
                            rriTimeMs += rriQueue.get(0);
                        } else {
                            fbTinput.rri = 0;
                        }
                    }
                    int retCode = eteEngine.AnalyzerStruct(fbTinput);
                    if (retCode != 1) {
                        return retCode;
                    }
                }
            }
        }
        // Reached on both the lead-on and lead-off paths, even when no RRI was matched.
        checkETEResult(flash, lastMill);
        return 1;
    }

    /**
     * Fetches a result only when rriTimeMs enters a new 5000 ms window: 14999 is window 2, 15000
     * is window 3. The window is recorded even when the engine has no result or no listener is
     * set, so nothing is retried until the next boundary.
     */
    public void checkETEResult(boolean flashFlag, long mills) {
        long currWindow = rriTimeMs / 5000;

        if (currWindow != lastResultWindow) {
            ETEresults results = new ETEresults();
            if (eteEngine.GetResult(results) == 1) {
                if (listener != null) {
                    // Best values are updated from the raw engine struct, before ETEResult scales
                    // it, and only while a listener is registered.
                    storeBestResults(results);
                    ETEResult output = new ETEResult(results, mills);

                    listener.onETEResultUpdated(new ETEResult(results, mills));
                }
            }
            lastResultWindow = currWindow;
        }

    }

    /**
     * Returns the unscaled engine struct, or null when the engine status is not 1.
     */
    public ETEresults getETEResultSync() {
        ETEresults results = new ETEresults();
        if (eteEngine.GetResult(results) == 1) {
            return results;
        }
        return null;
    }

    @Override
    public String getETEVersion() {
        return eteEngine.ETEVersion();
    }

    @Override
    public void reset() {
        // rriTimeMs and accTimeMs keep running; with lastResultWindow at 0, the next check fires
        // once rriTimeMs / 5000 is nonzero, and lastTime 0 makes the next lead-on call count as
        // the first.
        if (rriQueue != null) {
            rriQueue.clear();
        } else {
            rriQueue = new ArrayList<>();
        }
        rriHistory.clear();

        if (motionQueue != null) {
            motionQueue.clear();
        } else {
            motionQueue = new ArrayList<>();
        }
        lastResultWindow = 0L;
        lastIntervalSec = 1.01f;
        lastTime = 0L;
        resultCount = 0;
        // Reapplies the saved parameters with isChangeSession 0, which reads the stored best
        // values again.
        if (parameter != null) {
            setETEParameters(parameter);
        }
    }

    @Override
    public int setETEParameters(ETEParameter parameters) {
        // Set before applying, because restoreStoredVars takes accountId from this field, not from
        // the argument.
        this.parameter = parameters;
        return applyParameters(parameters, 0);
    }

    /**
     * Clamps age to 8–110, height to 100–250 and weight to 35–250 before handing them to the
     * engine; needs the parameter field to be non-null, since restoreStoredVars reads it.
     */
    public final int applyParameters(ETEParameter parameters, int isChangeSession) {
        FBTvars vars = new FBTvars();
        vars.AC = 50;
        vars.gender = parameters.gender;
        int age = parameters.age;
        if (age < 8) {
            age = 8;
        } else if (age > 110) {
            age = 110;
        }
        vars.age = age;
        int height = parameters.height;
        if (height < 100) {
            height = 100;
        } else if (height > 250) {
            height = 250;
        }
        vars.height = height;
        int weight = parameters.weight;
        if (weight < 35) {
            weight = 35;
        } else if (weight > 250) {
            weight = 250;
        }
        vars.weight = weight;
        // Age-based estimate, for example age 30 gives 190; a stored maximal HR replaces it in
        // restoreStoredVars.
        vars.maxHr = 220 - vars.age;

        restoreStoredVars(vars);

        LogUtils.d(TAG, LogCommon.getPrefix(device) + ", setETEParameters = " + GSON.toJson(vars));
        return eteEngine.SetParameters(vars, isChangeSession);
    }

    /**
     * Holder pairing an instance id and flash flag with one converted result.
     */
    public static class FBOutData {
        public boolean flash;
        public long instanceId;
        public ETEResult eteResult;

        public FBOutData(long instanceId, boolean flag, ETEResult result) {
            this.flash = flag;
            this.instanceId = instanceId;
            this.eteResult = result;
        }
    }

    /**
     * Holder mirroring analyzerData's arguments plus an instance id and time.
     */
    public static class FBInputData {
        public boolean flash;
        public long instanceId;
        public long time;
        public int[] rriList;
        public Motion[] accList;
        public boolean leadOn;
        public long lastMill;

        public FBInputData(long instanceId, boolean flash, long time, int[] rris, Motion[] acc, boolean leadOn, long lastMill) {
            this.instanceId = instanceId;
            this.flash = flash;
            this.time = time;
            this.rriList = rris;
            this.accList = acc;
            this.leadOn = leadOn;
            this.lastMill = lastMill;
        }
    }

    /**
     * Adds only element 0 of each batch and skips null entries; a total of 0 is the case
     * analyzerData checks for.
     */
    public final int sumFirstRri(List<int[]> rriList) {
        int sum = 0;
        for (int i = 0; i < rriList.size(); i++) {
            if (rriList.get(i) != null) {
                sum += rriList.get(i)[0];
            }
        }
        return sum;
    }

    @Override
    public int analyzerData(SampleData sampleData) {
        com.brirotro.sdk.model.Motion[] com_data_accitem = (com.brirotro.sdk.model.Motion[]) sampleData.getData(DataType.DataKey.acc);
        int[] com_data_rriItem = (int[]) sampleData.getData(DataType.DataKey.rri);
        Integer com_data_accRangeItem = (Integer) sampleData.getData(DataType.DataKey.accAccuracy);
        Boolean leadItem = (Boolean) sampleData.getData(DataType.DataKey.leadOn);
        Long timeStamp = (Long) sampleData.getData(DataType.DataKey.time);
        Boolean isTimeValidItem = (Boolean) sampleData.getData(DataType.DataKey.flash);


        if (!ListUtils.isEmpty(com_data_accitem) && !ListUtils.isEmpty(com_data_rriItem) && com_data_accRangeItem != null && leadItem != null && timeStamp != null && isTimeValidItem != null) {
            Motion[] items = new Motion[com_data_accitem.length];
            // Scales each axis against 1024: accAccuracy 2048 gives range 2.0, so x = 1000 becomes
            // 500; 1024 leaves values unchanged.
            float range = com_data_accRangeItem / 1024f;
            for (int i = 0; i < com_data_accitem.length; i++) {
                Motion item = new Motion(Math.round(com_data_accitem[i].getX() / range), Math.round(com_data_accitem[i].getY() / range), Math.round(com_data_accitem[i].getZ() / range));
                items[i] = item;
            }
            // Copied so rriHistory keeps its own array.
            int[] rris = new int[com_data_rriItem.length];
            for (int i = 0; i < com_data_rriItem.length; i++) {
                rris[i] = com_data_rriItem[i];
            }
            rriHistory.add(rris);
            while (rriHistory.size() > RRI_HISTORY_SIZE) {
                rriHistory.remove(0);
            }
            // After five batches whose first RRIs sum to 0, this batch's first slot becomes 5000
            // and history restarts; only element 0 is checked, so a batch like [0, 800] still
            // counts.
            if (rriHistory.size() == RRI_HISTORY_SIZE && sumFirstRri(rriHistory) == 0) {
                rris[0] = 5000;
                rriHistory.clear();
            }
            return analyzerData(timeStamp, rris, items, leadItem, isTimeValidItem);
        }
        return 0;
    }

    /**
     * Writes the collected metrics to local storage according to specific rules
     *
     * @param resultsData eTE 额外的数据
     */
    public final void storeBestResults(ETEresults resultsData) {
        if (resultsData == null || parameter == null || parameter.accountId == null || TextUtils.isEmpty(parameter.accountId)) {
            return;
        }

        // Stays -1 when the stored value is not an Integer.
        int minHr = -1;
        // With nothing stored this reads the default 0, which any minimal HR in range replaces;
        // otherwise only a lower value replaces the stored one.
        Object hr = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_MIN_HR, 0);
        if (hr instanceof Integer) {
            minHr = (int) hr;
        }

        int maxHr = -1;
        Object maxHrObj = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maximalHr, 0);
        if (maxHrObj instanceof Integer) {
            maxHr = (int) maxHrObj;
        }
        int maximalMET = 0;
        Object maximalMETbject = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maximalMET, 0);
        if (maximalMETbject instanceof Integer) {
            maximalMET = (int) maximalMETbject;
        }

        int maxSleepQualityIndex = -1;
        Object maxSleepQualityIndexObject = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, 0);
        if (maxSleepQualityIndexObject instanceof Integer) {
            maxSleepQualityIndex = (int) maxSleepQualityIndexObject;
        }

        // Minimal HR is kept only within 30–80 and only if lower than the stored value.
        if (resultsData.ETEminimalHr >= 30 && resultsData.ETEminimalHr <= 80 &&
                (minHr <= 0 || resultsData.ETEminimalHr < minHr)) {
            ETESP.getInstance().put(parameter.accountId + ETESP.ETE_SP_MIN_HR, resultsData.ETEminimalHr);
        }

        // Maximal HR within 100–240 must beat the stored value: stored 185 and new 190 saves 190,
        // while 250 is ignored.
        if (resultsData.ETEmaximalHr >= 100 && resultsData.ETEmaximalHr <= 240 &&
                resultsData.ETEmaximalHr > maxHr) {
            ETESP.getInstance().put(parameter.accountId + ETESP.ETE_SP_maximalHr, resultsData.ETEmaximalHr);
        }

        // Any nonzero higher MET is saved, in raw engine units, not divided by 65536.
        if (resultsData.ETEmaximalMET != 0 && resultsData.ETEmaximalMET > maximalMET) {
            ETESP.getInstance().put(parameter.accountId + ETESP.ETE_SP_maximalMET, resultsData.ETEmaximalMET);
        }

        // Mean MAD has no range or ordering rule; any nonzero value overwrites.
        if (resultsData.ETEmeanMAD != 0) {
            ETESP.getInstance().put(parameter.accountId + ETESP.ETE_SP_meanMAD, resultsData.ETEmeanMAD);
        }

        // A sleep index of 0–100 is saved only if above the stored one, so 0 never replaces the
        // default 0.
        if (resultsData.ETEmaxSleepQualityIndex >= 0 && resultsData.ETEmaxSleepQualityIndex <= 100 &&
                resultsData.ETEmaxSleepQualityIndex > maxSleepQualityIndex) {
            ETESP.getInstance().put(parameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, resultsData.ETEmaxSleepQualityIndex);
        }
    }

    /**
     * Copies each stored per-account value into vars only when it was kept as an Integer (and,
     * except sleep quality, is nonzero); an empty accountId leaves vars untouched.
     */
    public final void restoreStoredVars(FBTvars vars) {
        // parameter itself is not checked here, so setETEParameters has to run first.
        if (vars == null || parameter.accountId == null || TextUtils.isEmpty(parameter.accountId)) {
            return;
        }
        Object hr = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_MIN_HR, 0);
        if (hr instanceof Integer && (int) hr != 0) {
            vars.minHr = (int) hr;
        }

        Object maxHrObj = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maximalHr, 0);
        if (maxHrObj instanceof Integer && (int) maxHrObj != 0) {
            // Replaces the 220 minus age estimate set in applyParameters.
            vars.maxHr = (int) maxHrObj;
        }
        Object maximalMETbject = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maximalMET, 0);
        if (maximalMETbject instanceof Integer && (int) maximalMETbject != 0) {
            vars.maxMET = (int) maximalMETbject;
        }

        Object meanMadObject = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_meanMAD, 0);
        if (meanMadObject instanceof Integer && (int) meanMadObject != 0) {
            vars.meanMAD = (int) meanMadObject;
        }

        Object maxSleepQualityIndexObject = ETESP.getInstance().get(parameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, 0);
        // Copied even when 0, unlike the fields above.
        if (maxSleepQualityIndexObject instanceof Integer) {
            vars.maxSleepQuality = (int) maxSleepQualityIndexObject;
        }
    }
}
