/*
 * Runs QRS detection over successive ECG blocks while guarding the detector's state against gaps
 * in the input. Each calculate call records the block's time and may clear the detector, result
 * cache and timestamp history if the jump from the previous block is too large or recent history
 * holds too many gaps. It then hands the block to detectPeaks, which stores and checks the result.
 * destroy nulls the detector, so no calculate or denoise call may follow it.
 */
package com.brirotro.sdk.qrs;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.qrs.QRSDetector;
import com.brirotro.sdk.core.qrs.QRSResult;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRSManager {
    public static final boolean DEBUG = false;
    public static final String TAG = "QRSManager";

    /**
     * Set by the first calculate, which clears the detector once before use; destroy resets it.
     */
    public volatile boolean initialized;
    public volatile boolean reseted;
    public boolean flash;
    public Long preTime = null;
    public List<Long> timestamps = new ArrayList<>();
    public List<CacheEntry> cache = new ArrayList<>();
    public QRSDetector detector;

    public static class CacheEntry {
        public long time;
        public int[] ecg;
        public QRSResult result;
        public CacheEntry(long time, int[] d, QRSResult r) {
            this.time = time;
            this.ecg = d;
            this.result = r;
        }
    }

    public QRSManager(boolean flash) {
        this.detector = new QRSDetector();
        this.flash = flash;
    }

    public QRSResult calculate(SampleData data, boolean isAnimalHeartRateAlgoEnable) {
        long time = (long) data.getData(DataType.DataKey.time);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        // The animal flag is passed on as 1 or 0, and the whole ECG array length is used as the
        // data size.
        return calculate(time, ecg, isAnimalHeartRateAlgoEnable ? 1 : 0 , ecg.length);
    }

    public int[] denoise(SampleData data) {
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        return detector.denoise(ecg, ecg.length);
    }

    public QRSResult calculate(long time, int[] d, int animalFlag, int dataSize) {
        if (!initialized) {
            detector.clear();
            initialized = true;
        }
        // Recording before the gap checks lets isDataLossAcceptable see the current block; each
        // reset records it again so the new history starts with this block.
        recordTimestamp(time);
        if (!isTimeContinuous(time)) {
            LogUtils.e(TAG, "QRSDetector clear, preTime = " + preTime + ", current time = " + time + ", flash = " + flash);
            detector.clear();
            cache.clear();
            timestamps.clear();
            recordTimestamp(time);
        }
        if (!isDataLossAcceptable(time)) {
            LogUtils.e(TAG, "QRSDetector clear, there are more than 2 seconds data lost");
            LogUtils.e(TAG, "missing data: " + Arrays.toString(timestamps.toArray()));
            detector.clear();
            cache.clear();
            timestamps.clear();
            recordTimestamp(time);
        }
        // Updated only after both checks, so the continuity test always compares against the
        // previous block.
        preTime = time;
        return detectPeaks(time, d, true, animalFlag, dataSize);
    }

    public void cacheResult(long time, int[] d, QRSResult r) {
        CacheEntry entry = new CacheEntry(time, d, r);
        cache.add(entry);
        // Trims from the front so only the four newest entries remain; their arrays are held by
        // reference.
        while (cache.size() > 4) {
            cache.remove(0);
        }
    }

    public void recordTimestamp(long time) {
        timestamps.add(time);
        // Keeps the eleven newest timestamps for the gap count.
        while (timestamps.size() > 11) {
            timestamps.remove(0);
        }
    }

    public void clearCache(List<CacheEntry> cache) {
    }

    public void clear() {
        detector.clear();
    }

    public void destroy() {
        initialized = false;
        reseted = false;
        detector.destroy();
        detector = null;
    }

    public boolean isReseted() {
        return reseted;
    }

    public boolean hasInvalidRwl(int[] rwl) {
        for (int i = 1; i < rwl.length; i++) {
            // Flags a negative entry followed by a non-negative one, for example [-1, 5].
            if (rwl[i-1] < 0 && rwl[i] >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInvalidRri(int[] rri) {
        for (int i = 1; i < rri.length; i++) {
            // Flags a zero followed by a positive value, for example [0, 800].
            if (rri[i-1] == 0 && rri[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public QRSResult detectPeaks(long time, int[] d, boolean reset, int animalFlag, int dataSize) {
        reseted = false;
        QRSResult r;
        // Ends up equal to the reset argument, which calculate always passes as true.
        reseted = reset;
        r = detector.calculate(d, animalFlag, dataSize);
        cacheResult(time, d, r);

        // On a nonzero code the result is returned before its rwl and rri arrays are inspected.
        if (r.code != 0) {
            clearCache(cache);
            return r;
        }

        // Both array checks only log; the result is returned unchanged either way.
        if (hasInvalidRwl(r.rwl)) {
            LogUtils.w(TAG, "error qrs rwl = " + Arrays.toString(r.rwl));
            clearCache(cache);
        }

        if (hasInvalidRri(r.rri)) {
            LogUtils.w(TAG, "error qrs rri = " + Arrays.toString(r.rri));
            clearCache(cache);
        }

        return r;
    }

    public boolean isTimeContinuous(long time) {
        if (preTime == null) {
            preTime = time;
            return true;
        }
        long res = time - preTime;
        // A gap above 2500 counts as a break; for example preTime 10000 and time 12600 differ by
        // 2600 and trigger a reset.
        return res <= 2500;
    }

    public boolean isDataLossAcceptable(long time) {
        int numOfMissingDataNodes = 0;
        for (int i = 1; i < timestamps.size(); i++) {
            long t1 = timestamps.get(i).longValue();
            long t2 = timestamps.get(i-1).longValue();
            // With timestamps 0, 1000, 3000, 4000, 6000, two gaps of 2000 exceed the limit, so the
            // check fails, since at most one is allowed.
            if (t1-t2 > 1500) {
                numOfMissingDataNodes++;
            }
        }
        return numOfMissingDataNodes < 2;
    }
}
