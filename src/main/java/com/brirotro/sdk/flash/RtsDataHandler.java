/*
 * Buffers sample batches for one device in persistent queues and works through them on a single
 * worker thread. enqueueSamples groups incoming samples with combineMultiple, adds the batch to
 * rtsQueue, stores the last input time and wakes the worker. The worker peeks the head batch, runs
 * each sample through the interceptor chain, posts those newer than the stored output time, saves
 * and caches them, and only then removes the batch. init must run before start, setProfile or
 * processData because it builds the chain, and destroy clears the worker reference and signals so
 * the worker leaves its wait. The stored input and output times outlive the handler and are reset
 * when a test starts.
 */
package com.brirotro.sdk.flash;

import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.command4.StartTestCommand;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.queue.FBS_SampleDataArrayQueue;
import com.brirotro.sdk.open.queue.FBS_SampleDataQueue;
import com.brirotro.sdk.open.queue.IArrayQueue;
import com.brirotro.sdk.open.queue.IQueue;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.chain.DataChain;
import com.brirotro.sdk.filter.DataStreamFilter;
import com.brirotro.sdk.poster.DataReceivePoster;
import com.brirotro.sdk.upload.DataRtsUploader;
import com.brirotro.sdk.qrs.QrsFilter;
import com.brirotro.sdk.packagelost.PackageLostProcessor;
import com.brirotro.sdk.align.AlignProcessor;
import com.brirotro.sdk.rr.RrInterceptor;
import com.brirotro.sdk.algorithm.RriInterceptor;
import com.brirotro.sdk.algorithm.EteInterceptor;
import com.brirotro.sdk.activity.ActivityScoreProcessor;
import com.brirotro.sdk.activity.ActivityProcessor;
import com.brirotro.sdk.data.stream.posture.PostureInterceptor;
import com.brirotro.sdk.ecg.SmoothEcgProcessor;
import com.brirotro.sdk.compensation.TemperatureCompensationProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Real-time/streaming data processor.
 */
public class RtsDataHandler extends DataHandler {

    public static final String TAG = "DataHandlerRTS";

    /**
     * cacheAlgorithmData calls remove until algorithmQueue holds at most this many samples, so
     * with 9 cached and 3 added the queue ends at 10.
     */
    public static final int MAX_QUEUE_SIZE = 10;

    public EcgDeviceMaster deviceMaster;
    public Profile profile;
    /**
     * The worker loops only while this field refers to it, so setting it to null or to a new
     * thread ends the old loop.
     */
    public Thread thread;
    public Device device;
    public DataStreamFilter dataStats;
    /**
     * cache algorithm queue.
     */
    public IQueue<SampleData> algorithmQueue;
    /**
     * rts raw data queue
     */
    public IArrayQueue<SampleData> rtsQueue;

    /**
     * rts raw data combine queue
     */
    public IQueue<SampleData> multipleQueue;
    public DataChain dataChain;

    /**
     * A fair lock that guards only the condition; the queues are read and written outside it.
     */
    public final java.util.concurrent.locks.ReentrantLock lock;

    public final Condition condition;

    /**
     * Volatile because setMultiple may run on another thread than enqueueSamples, which reads it
     * for every call.
     */
    public volatile int multiple = 1;

    public DataReceivePoster poster;

    public String inputKey;
    public String outputKey;


    public RtsDataHandler(EcgDeviceMaster master, Device device, DataReceivePoster poster) {
        this.device = device;
        this.deviceMaster = master;
        lock = new ReentrantLock(true);
        condition = lock.newCondition();
        this.poster = poster;
        dataStats = new DataStreamFilter(device, poster);
        // All three queues live under the same device path and are kept apart by name.
        String path = getQueuePath(device);
        algorithmQueue = new FBS_SampleDataQueue(path, "RTS_AlgorithmDataQueue");
        rtsQueue = new FBS_SampleDataArrayQueue(path, "RTS_DataQueue");
        multipleQueue = new FBS_SampleDataQueue(path, "RTS_MultipleDataQueue");

        // Colons are stripped from the device id, so id "AA:BB" gives
        // "input_distinct_key_AABBfalse"; the output key follows the same pattern.
        inputKey = "input_distinct_key_" + device.getId().replace(":", "") + "false";
        outputKey = "output_distinct_key_" + device.getId().replace(":", "") + "false";
    }

    /**
     * Static accessors that the worker's anonymous Runnable uses to reach the handler's fields.
     */
    public static EcgDeviceMaster getDeviceMaster(RtsDataHandler handler) {
        return handler.deviceMaster;
    }

    public static DataChain getDataChain(RtsDataHandler handler) {
        return handler.dataChain;
    }

    /**
     * Null or empty input does nothing; an IOException is logged and the rest of the batch is not
     * cached.
     */
    public final void cacheAlgorithmData(SampleData... data) {
        try {
            if (data != null && data.length > 0) {
                for (SampleData sampleData : data) {
                    algorithmQueue.add(sampleData);
                    while (algorithmQueue.size() > MAX_QUEUE_SIZE) {
                        algorithmQueue.remove(false);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
    }

    public final void saveLastDataTime(SampleData... sampleData) {
        if (sampleData.length > 0) {
            // The last sample's time counts as the batch time; an empty batch leaves the stored
            // value unchanged.
            long time = sampleData[sampleData.length - 1].getTime();
            VivaLINKMMKV.defaultMMKV().putLong(inputKey, time);
        }
    }

    public final void saveData(List<SampleData> sampleDataList) {
        VitalData[] vitalDataArray = convertToVitalData(sampleDataList);
        if (vitalDataArray != null) {
            DatabaseManager.postDataSaveEvent(vitalDataArray);
        }
    }

    /**
     * Without a stream config or mode every sample is saved, mode None saves nothing (null),
     * FullDualMode saves only flash samples, and any other mode saves all.
     */
    public final VitalData[] convertToVitalData(List<SampleData> sampleDataList) {
        if (deviceMaster.getDataStreamConfig() == null || deviceMaster.getDataStreamConfig().getDataStreamMode() == null) {
            return toVitalData(sampleDataList);
        }
        if (deviceMaster.getDataStreamMode() == DataStreamMode.None) {
            return null;
        } else if (deviceMaster.getDataStreamMode() == DataStreamMode.FullDualMode) {
            /**
             * 全工模式下，只保存 flash 数据
             */
            List<SampleData> filterList = new ArrayList<>();
            for (SampleData data : sampleDataList) {
                if (data.isFlash()) {
                    filterList.add(data);
                }
            }
            return toVitalData(filterList);
        } else {
            return toVitalData(sampleDataList);
        }
    }

    @Override
    public long getLastInputTime() {
        // Returns -1 when nothing is stored yet or after a test-start reset.
        return VivaLINKMMKV.defaultMMKV().getLong(this.inputKey, -1);
    }

    /**
     * 等待队列有数据
     */
    public final void awaitNonEmptyQueue() {
        // The loop re-checks after every wakeup, so a signal with the queue still empty waits
        // again, unless destroy cleared thread. An interrupt is logged and the method returns
        // without waiting further.
        try {
            // The lock is taken interruptibly, so an interrupt here also lands in the catch and
            // returns without waiting.
            lock.lockInterruptibly();
            try {
                while (this.thread == Thread.currentThread() && this.rtsQueue != null && this.rtsQueue.isEmpty())
                    condition.await();
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            LogUtils.e(LogCommon.getPrefix(device, this) + ", e = " + e);
        }
    }

    /**
     * 队列添加了数据
     */
    public final void signalQueueChanged() {
        // signalAll wakes every waiter; enqueueSamples calls this after each add and destroy calls
        // it to release the worker.
        try {
            lock.lockInterruptibly();
            try {
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            LogUtils.e(LogCommon.getPrefix(device, this) + ", e = " + e);
        }
    }

    @Override
    public SampleData processData(SampleData data) {
        // A sample without a time entry returns null, and processRtsQueue leaves null results out
        // of the output.
        if (data.getData(DataType.DataKey.time) == null) {
            LogUtils.e(LogCommon.getPrefix(device, this) + ", error data, no timestamp: " + data.toString());
            return null;
        }
        return dataChain.process(data);
    }

    @Override
    public boolean enqueueSamples(SampleData... sample) {

        long start = System.currentTimeMillis();
        //不管处于什么状态，都保存数据
        SampleData[] newSampleData = combineMultiple(device, multiple, multipleQueue, sample);
        if (newSampleData == null || newSampleData.length == 0) {
            LogUtils.d(TAG, "waiting for full multiple(" + multiple + ") queue(rts) size: " + multipleQueue.size());
            return true;
        }

        try {
            // The batch is added before its time is stored, and an IOException from either step is
            // the only way this returns false.
            rtsQueue.add(newSampleData);
            saveLastDataTime(newSampleData);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(true, e);
            return false;
        }

        long end = System.currentTimeMillis();
        LogUtils.d(false, TAG, LogCommon.getPrefix(device, this) + ", rts_enqueue: " + toLogString(Arrays.asList(newSampleData)));
        LogUtils.d(false, TAG, LogCommon.getPrefix(device, this) + ", rts_onComplete: "
                + (end - start) + ", size = " + newSampleData.length);
        // Signalling after the add means a woken worker finds the batch already queued.
        signalQueueChanged();
        return true;
    }

    @Override
    public void setMultiple(int multiple) {
        // Applies from the next enqueueSamples call; samples already waiting in multipleQueue are
        // not regrouped here.
        this.multiple = multiple;
    }

    @Subscribe
    public void onBaselineOpenChange(DataParser.BaselineOpen baselineOpen) {
        // Events are posted for all devices, so events for another device are ignored.
        if (!baselineOpen.device.equals(device)) return;
        DataChain chain = dataChain;
        if (chain != null) {
            chain.setBaselineOpen(baselineOpen.baselineOpen);
        }
    }

    /**
     * resume flash data
     */
    @Subscribe
    public void onResumeFlashDataEvent(StartTestCommand.TestStartEvent event) {
        if (!event.device.equals(device)) return;
        // Setting both times to -1 means that after a test start no new sample is held back by an
        // output time from an earlier test.
        VivaLINKMMKV.defaultMMKV().putLong(inputKey, -1);
        VivaLINKMMKV.defaultMMKV().putLong(outputKey, -1);
        //clear cached qrs sample
        QrsFilter.removeCachedSample(device.getId(), false);
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
        // Needs init to have built dataChain first.
        dataChain.setProfile(profile);
    }

    @Override
    public void init(Device device, boolean baselineOpen) {
        // A new chain is built on every init and takes interceptors under fixed keys in this
        // order.
        dataChain = new DataChain();

        dataChain
                .addInterceptor("key_package_lost", new PackageLostProcessor(device, false))
                .addInterceptor("align", new AlignProcessor(device, false))
                .addInterceptor("key_qrs", new QrsFilter(device, false))

                .addInterceptor("RR", new RrInterceptor(device, false))
                .addInterceptor("rri", new RriInterceptor(device, false))
                .addInterceptor("fb", new EteInterceptor(device, false))
                .addInterceptor("activityScore", new ActivityScoreProcessor(device, false))
                .addInterceptor("activity", new ActivityProcessor(device, false))
                .addInterceptor("posture", new PostureInterceptor(device, false))

                .addInterceptor("ecgSmooth", new SmoothEcgProcessor(device, false, false))
                .addInterceptor("temp_compensation", new TemperatureCompensationProcessor(device, false, deviceMaster))

                .build();
        dataChain.setBaselineOpen(baselineOpen);

        // Replay runs after the chain and baseline flag are set and before event registration, so
        // cached samples go through the fully set-up chain.
        replayRtsQueue();
        EventBusHelper.register(this);
    }

    /**
     * 回放 algorithmQueue 中缓存的数据
     */
    public final void replayRtsQueue() {
        // Nothing happens when no samples were cached from earlier processing.
        if (algorithmQueue == null || algorithmQueue.isEmpty()) {
            return;
        }
        // The cached QRS sample is read before replay; if there was none, whatever the replay
        // cached is removed afterwards, so the stored cache matches what it was before.
        SampleData cachedSample = QrsFilter.loadCachedSample(device.getId(), false);
        LogUtils.d(LogCommon.getPrefix(device, this) + ", start replay rts queue");
        for (SampleData data : algorithmQueue.peekAll()) {
            LogUtils.d(data.toFileString());
            // Each cached sample goes through the chain and the result is discarded; nothing is
            // posted or saved here.
            dataChain.process(data);
        }
        if (cachedSample == null) {
            QrsFilter.removeCachedSample(device.getId(), false);
        }
    }

    @Override
    public synchronized void start() {
        try {
            // Synchronized with a null check so each handler has only one worker. destroy clears the
            // reference, so a later start creates a new thread.
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker exits once the device is no longer ready or the handler is
                        // destroyed. Each pass blocks until a batch is queued.
                        while (thread == Thread.currentThread() && getDeviceMaster(RtsDataHandler.this).isConnected()) {
                            processRtsQueue(getDataChain(RtsDataHandler.this), rtsQueue);
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
        }
    }

    @Override
    public void stop() {
        DataChain chain = dataChain;
        if (chain != null) {
            chain.flush();
        }
    }

    @Override
    public synchronized void destroy() {
        EventBusHelper.unregister(this);
        // The reference is cleared first so the worker leaves its wait and exits.
        thread = null;
        //force to exit await
        signalQueueChanged();

        if (dataChain != null) {
            // The chain is flushed before release, and each queue is collected and closed, so a
            // destroyed handler is not reused.
            dataChain.flush();
            dataChain.release();
        }

        if (algorithmQueue != null) {
            algorithmQueue.gc();
            algorithmQueue.close();
        }

        if (rtsQueue != null) {
            rtsQueue.gc();
            rtsQueue.close();
        }

        if (multipleQueue != null) {
            multipleQueue.gc();
            multipleQueue.close();
        }
        thread = null;
    }

    /**
     * Steps in order: wait, recheck owner and connection, check mode, peek, process, post new
     * samples, save, cache, then remove the batch.
     */
    public void processRtsQueue(DataChain dataChain, IArrayQueue<SampleData> queue) {
        awaitNonEmptyQueue();
        // Checked again after waking, because destroy or a disconnect may be the reason the wait
        // ended.
        if (thread != Thread.currentThread() || !deviceMaster.isConnected()) {
            return;
        }
        // A missing config or mode lets processing continue; UNRECOGNIZED or None returns with the
        // batch still at the head of the queue.
        DataStreamMode mode = deviceMaster.getDataStreamConfig() == null ? null : deviceMaster.getDataStreamConfig().getDataStreamMode();
        if (DataStreamMode.UNRECOGNIZED == mode) {
            return;
        }
        if (DataStreamMode.None == mode) {
            return;
        }

        long startExecute = System.currentTimeMillis();

        //format data
        SampleData[] sampleData = rtsQueue.peek();
        if (sampleData == null) {
            LogUtils.d(true, LogCommon.getPrefix(device, this) + ", rtsQueue.peek() = null");
            return;
        }
        if (sampleData.length <= 0) {
            // An empty batch is removed so it does not block the batches after it.
            rtsQueue.remove(false);
            LogUtils.d(true, LogCommon.getPrefix(device, this) + ", rtsQueue.peek() = empty array");
            return;
        }

        // Samples at or before this time count as already posted; with 1000 stored and samples at
        // 990, 1000 and 1010, only 1010 is posted and 1010 is stored.
        long preOutputDataTime = VivaLINKMMKV.defaultMMKV().getLong(outputKey, -1);
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", rts_handleData_peekAll("
                + sampleData.length
                + "): preOutputDataTime = " + preOutputDataTime + ", " + toLogString(Arrays.asList(sampleData)));

        List<SampleData> list = new ArrayList<>();
        for (SampleData sample : sampleData) {
            // A disconnect partway through returns without removing the batch, so the whole batch
            // is processed again later.
            if (!deviceMaster.isConnected()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this)
                        + ", deviceReady = " + deviceMaster.isConnected() + ", device disconnected, rts.rawDataTime = " + sample.getTime());
                return;
            }
            // With the algorithm off, samples go to output unchanged and are not dropped for a
            // missing time.
            if (isUseAlgorithm()) {
                sample = processData(sample);
            }
            if (sample != null) {
                list.add(sample);
            }
        }
        long endExecute = System.currentTimeMillis();

        for (SampleData sample : list) {
            if (sample.getTime() > preOutputDataTime) {
                if (!deviceMaster.isConnected()) {
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this)
                            + ", deviceReady = " + deviceMaster.isConnected() + ", device disconnected, rts.dataTime = " + sample.getTime());
                    return;
                }
                post(device, sample);
                dataStats.filter(sample);
                preOutputDataTime = sample.getTime();
                // The output time is stored after each post, so a stop partway through the batch
                // does not post the same sample twice.
                VivaLINKMMKV.defaultMMKV().putLong(outputKey, sample.getTime());
            }
        }
        long endPost = System.currentTimeMillis();
        // Every processed sample is handed to saving, including those not posted because they were
        // not newer.
        saveData(list);
        long endSave = System.currentTimeMillis();
        //add to algorithm queue
        cacheAlgorithmData(sampleData);
        long endCache = System.currentTimeMillis();
        // The queue passed in is rtsQueue, the same queue that was peeked, so this removes the
        // batch just handled.
        queue.remove(false);
        long endRemove = System.currentTimeMillis();

        LogUtils.i(TAG, LogCommon.getPrefix(device) + ", onComplete: " + GSON.toJson(list));
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", rts_handleData(" + list.size() + "): " + toLogString(list));
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", rts_handleDataTime>>> total:"
                + (endRemove - startExecute) + ", process:"
                + (endExecute - startExecute) + ", post:" + (endPost - endExecute) + ", saveToDB:" + (endSave - endPost) + ", enqueue:" + (endCache - endSave) + ", remove:" + (endRemove - endCache) + ", size = " + list.size());

        for (SampleData data : list) {
            // Every processed sample goes to the uploader, including those that were not posted.
            DataRtsUploader.getInstance().addSample(data);
        }
    }
}
