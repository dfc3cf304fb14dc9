/*
 * Moves device samples from an incoming batch queue through a processing chain to listeners, a
 * stream filter and the database, running the work on its own worker thread. enqueueSamples
 * combines the input by `multiple`, drops out-of-order timestamps, appends the batch to dataQueue
 * and wakes the worker. The worker waits on queueCondition, then handles one batch under dataLock:
 * it processes each sample, outputs the ones newer than the stored output time, saves them, and
 * copies the raw samples into the bounded algorithmQueue before removing the batch. init must run
 * before start, because it builds dataChain and registers the event handlers, which use the same
 * lock.
 */
package com.brirotro.sdk.flash;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.command4.StartTestCommand;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;
import com.brirotro.sdk.chain.DataChain;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class FlashDataHandler
  extends DataHandler
{
  /**
   * Cap for algorithmQueue: after each add, entries are removed until the size is back to 40, so
   * adding a 41st sample drops one.
   */
  public static final int maxQueueSize = 40;
  public static final String TAG = "DataHandlerFlash";
  
  /**
   * Holds whole batches, and peek returns one batch as an array. The worker removes a batch only
   * after handling it fully, so a batch cut short by a disconnect is handled again on a later
   * pass.
   */
  public IArrayQueue<SampleData> dataQueue;
  /**
   * Scratch queue passed to combineMultiple; when that returns no batch, enqueueSamples only logs
   * this queue's size and waits for more input.
   */
  public IQueue<SampleData> multipleQueue;
  /**
   * Raw samples from handled batches, bounded by maxQueueSize; replayFlashQueue feeds them back
   * through a newly built chain in init.
   */
  public IQueue<SampleData> algorithmQueue;

  /**
   * Volatile so a value set through setMultiple is seen by the threads that call enqueueSamples
   * and distinctSamples.
   */
  public volatile int multiple = 1;
  public com.brirotro.sdk.poster.DataReceivePoster poster;
  public Profile profile;
  public Device device;
  public DataChain dataChain;
  public com.brirotro.sdk.filter.DataStreamFilter flashWriter;
  /**
   * When false, distinctSamples keeps every sample and outputSample skips its timestamp check.
   */
  public boolean distinctEnabled = true;
  /**
   * Store key for the time of the last enqueued sample; for device id "AA:BB" it is
   * "distinct_key_AABBtrue".
   */
  public String distinctKey;
  /**
   * Store key for the time of the last sample actually output, kept separate from distinctKey.
   */
  public String outputDistinctKey;

  public EcgDeviceMaster deviceMaster;
  /**
   * Serialises batch handling with the event handlers that touch dataChain and the stored times.
   */
  public final Object dataLock = new Object();
  public Thread thread;
  public Runnable runnable;
  /**
   * Fair lock; its condition is used only to wake the worker when data arrives or on destroy.
   */
  public final ReentrantLock queueLock;
  public final Condition queueCondition;

  public FlashDataHandler(EcgDeviceMaster master, Device device, com.brirotro.sdk.poster.DataReceivePoster poster)
  {
    this.device = device;
    this.deviceMaster = master;

    this.queueLock = new ReentrantLock(true);
    this.queueCondition = this.queueLock.newCondition();

    this.poster = poster;
    this.flashWriter = new com.brirotro.sdk.filter.DataStreamFilter(device, this.poster);

    // All three queues share one path and are told apart by name.
    String lostDBFileName = getQueuePath(device);
    this.algorithmQueue = new FBS_SampleDataQueue(lostDBFileName, "Flash_AlgorithmDataQueue");
    this.dataQueue = new FBS_SampleDataArrayQueue(lostDBFileName, "Flash_DataQueue");
    this.multipleQueue = new FBS_SampleDataQueue(lostDBFileName, "Flash_MultipleDataQueue");

    this.distinctKey = "distinct_key_" + device.getId().replace(":", "") + "true";
    this.outputDistinctKey = "output_distinct_key_" + device.getId().replace(":", "") + "true";
  }

  @Override
  public void start()
  {
    try {
      if (thread == null) {
        thread = new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              while (deviceMaster.isConnected()) {
                handleFlashData(dataChain, dataQueue);
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        });
        thread.start();
      }
    } catch (Exception e){
      LogUtils.e(TAG, LogUtils.getStackTraceString(e));
    }
  }


  /**
   * Handles at most one batch per call: it returns early on a disabled stream, a missing or empty
   * batch, or a disconnect in the middle of a batch.
   */
  public void handleFlashData(DataChain dataChain, IArrayQueue<SampleData> dataQueue) throws InterruptedException {
    // Returns when the queue has data, the device disconnects, or signalQueue is called.
    waitForData();

    // In case device is disconnected, no need to waitForData and handle data forever.
    if (!isStreamEnabled()) {
      return;
    }
    synchronized (dataLock) {
      long handleDataTime = System.currentTimeMillis();
      // peek leaves the batch in the queue; it is removed only at the end.
      SampleData[] rawDatas = dataQueue.peek();
      if (rawDatas == null) {
        LogUtils.d(LogCommon.getPrefix(device, this) + ", queue.peek() = null");
        Thread.sleep(10);
        return;
      }
      // An empty batch is removed so the worker is not stuck on it forever.
      if (rawDatas.length <= 0) {
        dataQueue.remove(false);
        LogUtils.d(LogCommon.getPrefix(device, this) + ", queue.peek() = empty array");
        Thread.sleep(10);
        return;
      }
      long peekTime = System.currentTimeMillis();

      // Read only for the log line below.
      long preOutputDataTime = VivaLINKMMKV.defaultMMKV().getLong(outputDistinctKey, -1L);
      LogUtils.d(TAG,
              LogCommon.getPrefix(device, this) + ", flash_handleData_peekAll(" + rawDatas.length
                      + "): preOutputDataTime = " + preOutputDataTime
                      + ", queueSize = " + dataQueue.size() + ", " + toLogString(Arrays.asList(rawDatas))
                              );

      List<SampleData> samples = new ArrayList<>();
      SampleData processedData;
      for (SampleData rawData : rawDatas) {
        if (!deviceMaster.isConnected()) {
          LogUtils.d(TAG, LogCommon.getPrefix(device, this)
                  + ", deviceReady = " + deviceMaster.isConnected()
                  + ", device disconnected, rawDataTime = " + rawData.getTime());
          // Returns before anything is output or removed, so the whole batch is processed again
          // after a reconnect.
          return;
        }
        fillAccFrequency(rawData);
        // processData returns null for a sample with no timestamp, or whatever the chain returns.
        // Samples that come back null are left out of the output, but their raw form still goes to
        // algorithmQueue below.
        if (isUseAlgorithm()) {
          processedData = processData(rawData);
        } else {
          processedData = rawData;
        }
        if (processedData != null) {
          samples.add(processedData);
        }

      }
      long processDataTime = System.currentTimeMillis();

      // outputSample may reject samples that are not newer than the stored output time or that
      // arrive after a disconnect.
      for (int i = 0; i < samples.size(); i++) {
        SampleData sample = samples.get(i);
        this.outputSample(sample);
      }

      long postTime = System.currentTimeMillis();

      // Receives every processed sample, including any that outputSample rejected.
      postToDatabase(samples);

      long databaseTime = System.currentTimeMillis();

      // The raw samples, not the processed ones, are kept for replay.
      enqueueAlgorithmData(rawDatas);

      long enqueueAlgorithmDataTime = System.currentTimeMillis();

      // Removed last, so an early return leaves the batch in the queue.
      dataQueue.remove(false);

      long nowTime = System.currentTimeMillis();
      LogUtils.d(TAG,
              LogCommon.getPrefix(device, this) + ", flash_handleData(" + samples.size() + "): "
                      + toLogString(samples));
      LogUtils.d(TAG,
              LogCommon.getPrefix(device, this) + ", flash_handleDataTime>>>"
                      + " total:" + (nowTime - handleDataTime)
                      + ", peek:" + (peekTime - handleDataTime)
                      + ", process:" + (processDataTime - peekTime)
                      + ", post:" + (postTime - processDataTime)
                      + ", saveToDB:" + (databaseTime - postTime)
                      + ", enqueue:" + (enqueueAlgorithmDataTime - databaseTime)
                      + ", remove:" + (nowTime - enqueueAlgorithmDataTime)
                      + ", size = " + samples.size());
    }
  }

  /**
   * Keeps samples in order and skips any that isEarlierTime reports as earlier than the last kept
   * time. The comparison starts from the stored input time. When that time is 0 or less, such as
   * -1 after a reset, the first sample is kept without a check, and its time becomes the reference
   * for the next sample. A skipped sample does not move the reference.
   */
  public final List<SampleData> distinctSamples(SampleData... datas){
    long preInputDataTime = getLastInputTime();
    LogUtils.d(LogCommon.getPrefix(device, this) + ", flash_onComplete_distinct("
                    + datas.length + "): preInputDataTime = " + preInputDataTime + ", multiple = "  + multiple
                    );

    List<SampleData> samples = new ArrayList<>();
    if (!distinctEnabled) {
      samples.addAll(Arrays.asList(datas));
      return samples;
    }
    long dataTime;
    long preCacheTime = preInputDataTime;
    SampleData sample;
    for (SampleData data : datas) {
      dataTime = data.getTime();
      if (preCacheTime <= 0) {
        sample = data;
        samples.add(sample);
      } else {
        // skip samples that are not later than the previous one
        if (isEarlierTime(multiple, preCacheTime, dataTime)) {
          LogUtils.w(LogCommon.getPrefix(device, this)
                  + ", an earlier timestamp: " + dataTime +
                  ", pre-cache time: " + preCacheTime);
          continue;
        }
        sample = data;
        samples.add(sample);
      }
      preCacheTime = dataTime;
    }

    return samples;
  }

  /**
   * Example: with a stored output time of 5000, a sample at 5000 is rejected, while one at 5001 is
   * posted, filtered and stored as the new time. A sample rejected because of a disconnect leaves
   * the stored time unchanged.
   */
  public final boolean outputSample(SampleData sample) {
      long preDataTime = VivaLINKMMKV.defaultMMKV().getLong(outputDistinctKey, -1L);

      if (distinctEnabled && sample.getTime() <= preDataTime) {
      return false;
    }
    if (!deviceMaster.isConnected()) {
      LogUtils.d(TAG, LogCommon.getPrefix(device, this)
              + ", deviceReady = " + deviceMaster.isConnected()
              + ", device disconnected, dataTime = " + sample.getTime());
      return false;
    }
    this.post(device, sample);

    this.flashWriter.filter(sample);

    // Written only after posting and filtering, so a sample that was never delivered does not
    // block a later one with the same time.
    VivaLINKMMKV.defaultMMKV().putLong(outputDistinctKey, sample.getTime());

    return true;
  }

  /**
   * With no accFrequency set, the device's sampling frequency is used, not the ACC length. If a
   * value is set and differs from the ACC length, 250 is kept and any other value is replaced. For
   * example, 25 with 32 ACC values becomes 32, but 250 stays 250.
   */
  public final void fillAccFrequency(SampleData sample) {
    if (sample.getACC() != null) {
      int dataFrequency = sample.getACC().length;
      Integer oldFrequency = (Integer) sample.getData(DataType.DataKey.accFrequency);
      if (oldFrequency == null) {
        sample.putData(DataType.DataKey.accFrequency, DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice()));
      } else {
        if (oldFrequency != dataFrequency) {
          int newFrequent = 250== oldFrequency? 250:dataFrequency;
          sample.putData(DataType.DataKey.accFrequency, newFrequent);
        }
      }
    }
  }

  /**
   * A failed add is logged, and the samples after it in the same call are not added.
   */
  public final void enqueueAlgorithmData(SampleData... datas) {
    try {
      if (datas !=null && datas.length>0) {
        for (SampleData data : datas) {
          algorithmQueue.add(data);
          while (algorithmQueue.size() > maxQueueSize) {
            algorithmQueue.remove(false);
          }
        }
      }

    } catch (IOException e) {
      LogUtils.e(TAG, e);
    }
  }

  /**
   * Stores the time of the list's last element; an empty list leaves the stored time unchanged.
   */
  public final void saveDistinctTime(List<SampleData> datas) {
    if (datas.size() > 0) {
      SampleData lastData = datas.get(datas.size() - 1);
      long lastTime = lastData.getTime();
      VivaLINKMMKV.defaultMMKV().putLong(distinctKey, lastTime);
    }
  }

  /**
   * No config or no mode in the config means all samples are saved. Mode None returns null, so
   * nothing is saved. Any other mode except FullDualMode saves everything, and FullDualMode saves
   * only the flash samples.
   */
  public final VitalData[] convertToVitalData(List<SampleData> dataList) {
    if (deviceMaster.getDataStreamConfig() == null || deviceMaster.getDataStreamConfig().getDataStreamMode() == null) {
      return toVitalData(dataList);
    }
    if (deviceMaster.getDataStreamMode() == DataStreamMode.None) {
      return null;
    }
    if (deviceMaster.getDataStreamMode() != DataStreamMode.FullDualMode) {
      return toVitalData(dataList);
    }

    // DataStreamMode.FullDualMode
    // FlashDataHandler, only need to post to database flash data
    List<SampleData> flashDataList = new ArrayList<>();
    for (SampleData sampleData : dataList) {
      if (sampleData.isFlash()) {
        flashDataList.add(sampleData);
      }
    }
    return toVitalData(flashDataList);
  }

  public final void postToDatabase(List<SampleData> dataList) {
    VitalData[] vitalDatas = convertToVitalData(dataList);
    if (vitalDatas != null) {
      DatabaseManager.postDataSaveEvent(vitalDatas);
    }
  }

  public void clearMultipleQueue() {
    multipleQueue.clear();
  }

  /**
   * Ignores events for other devices; the lock keeps the change from landing in the middle of a
   * batch.
   */
  @Subscribe
  public void onBaselineOpenChange(DataParser.BaselineOpen event)
  {
    if (!event.device.equals(this.device)) {
      return;
    }
    synchronized (dataLock) {
      if (dataChain != null)
        dataChain.setBaselineOpen(event.baselineOpen);
    }
  }

  /** When the flash upload finishes, an end marker is pushed through the data chain
   *  to flush the remaining processed data.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onFlashUploadFinish(com.brirotro.sdk.vitalble.VV330BleManager.FlashUploadFinishEvent event)
  {
    if (!event.device.equals(device)) {
      return;
    }
    if (!isStreamEnabled()) {
      return;
    }
    synchronized (dataLock) {
      // Time -1 marks this as the end sample that asks the chain to flush.
      SampleData endData = new SampleData();
      endData.setTime(-1L);
      endData.setFlash(true);
      endData.setDeviceID(device.getId());
      endData.setDeviceName(device.getName());
      endData.setDeviceModel(device.getModel());
      SampleData superEndData = dataChain.process(endData);
      // Nothing is output when the chain gives back no sample or one without a positive time.
      if (superEndData == null || superEndData.getTime() <= 0) {
        return;
      }
      // Skipped while batches are still pending.
      if (dataQueue != null && !dataQueue.isEmpty()) {
        return;
      }
      // The flushed sample still goes through the output-time check, so it is saved only if it is
      // newer than the last output.
      if (outputSample(superEndData)) {
        List<SampleData> datas = new ArrayList<>();
        // The final flushed sample, not the end marker, is what is passed to the database here.
        datas.add(superEndData);
        postToDatabase(datas);
        // Clears the cached QRS sample for this device once the upload's last sample has been
        // output.
        com.brirotro.sdk.qrs.QrsFilter.removeCachedSample(this.device.getId(),true);

        LogUtils.i(TAG, LogCommon.getPrefix(device) + ", onComplete: " + GSON.toJson(superEndData));

        LogUtils.d(TAG, LogCommon.getPrefix(device) +
                ", onFlashEmptyPost, "
                + superEndData.getTime());
      }
    }
  }


  /**
   * Resets the stored distinct times and the cached QRS data.
   */
  @Subscribe
  public void onResumeFlashDataEvent(StartTestCommand.TestStartEvent event) {
    if (!event.device.equals(this.device)) {
      return;
    }
    synchronized (dataLock) {
      // Resetting to -1 lets distinctSamples keep the next first sample unchecked, and lets
      // outputSample accept any time above -1.
      VivaLINKMMKV.defaultMMKV().putLong(distinctKey, -1L);
      VivaLINKMMKV.defaultMMKV().putLong(outputDistinctKey, -1L);
      com.brirotro.sdk.qrs.QrsFilter.removeCachedSample(this.device.getId(),true);
    }
  }


  /**
   * signal wakes a single waiter, and only the worker waits on this condition.
   */
  public final void signalQueue() {
    queueLock.lock();
    try {
      queueCondition.signal();
    } finally {
      queueLock.unlock();
    }
  }

  /**
   * The loop guards against spurious wakeups and stops waiting once the device disconnects. An
   * interrupt is logged, and the method then returns normally.
   */
  public final void waitForData() {
    queueLock.lock();
    try {
      while (dataQueue!=null && dataQueue.isEmpty() && deviceMaster.isConnected()) {
        queueCondition.await();
      }
    } catch (InterruptedException e) {
      LogUtils.e(LogCommon.getPrefix(device, this) + ", e = " + e);
    } finally {
      queueLock.unlock();
    }
  }

  /**
   * A disconnect disables the stream and a missing config enables it; otherwise the modes
   * UNRECOGNIZED and None disable it.
   */
  public final boolean isStreamEnabled() {
    if (!deviceMaster.isConnected()) {
      return false;
    }
    if (deviceMaster.getDataStreamConfig() == null) {
      return true;
    }
    DataStreamMode streamMode = deviceMaster.getDataStreamConfig().getDataStreamMode();
    return !(DataStreamMode.UNRECOGNIZED == streamMode
            || DataStreamMode.None == streamMode);
  }

  //flushAll
  @Override
  public void destroy() {
    LogUtils.d("DataHandlerFlash", LogCommon.getPrefix(device, this)
            + ", onDestroy"
            + ".deviceReady = " + deviceMaster.isConnected());

    // Cleared before signalling so a later start creates a fresh thread; the old thread ends once
    // isConnected turns false.
    thread = null;
    signalQueue();

    // The chain is flushed before it is released.
    if (dataChain != null) {
      dataChain.flush();
      dataChain.release();
    }
    // Each queue is flushed, then closed, then gc'd, in the same order.
    if (algorithmQueue !=null) {
      algorithmQueue.flush();
      algorithmQueue.close();
      algorithmQueue.gc();
    }

    if (dataQueue !=null) {
      dataQueue.flush();
      dataQueue.close();
      dataQueue.gc();
    }

    if (multipleQueue !=null) {
      multipleQueue.flush();
      multipleQueue.close();
      multipleQueue.gc();;
    }

    // Called after cleanup, so event handlers may still run while the queues are being closed.
    EventBusHelper.unregister(this);
  }

  @Override
  public void init(Device device, boolean baselineOpen) {
    // Builds a new chain on every init, with the interceptors registered under the listed keys in
    // this order.
    this.dataChain = new DataChain();
    this.dataChain
            .addInterceptor("key_package_lost", new com.brirotro.sdk.packagelost.PackageLostProcessor(device, true))
            .addInterceptor("align", new com.brirotro.sdk.align.AlignProcessor(device, true))
            .addInterceptor("key_qrs", new com.brirotro.sdk.qrs.QrsFilter(device, true))
            .addInterceptor("RR", new com.brirotro.sdk.rr.RrInterceptor(device, true))
            .addInterceptor("rri", new com.brirotro.sdk.algorithm.RriInterceptor(device, true))
            .addInterceptor("fb", new com.brirotro.sdk.algorithm.EteInterceptor(device, true))
            .addInterceptor("activityScore", new com.brirotro.sdk.activity.ActivityScoreProcessor(device, true))
            .addInterceptor("activity", new com.brirotro.sdk.activity.ActivityProcessor(device, true))
            .addInterceptor("posture", new com.brirotro.sdk.data.stream.posture.PostureInterceptor(device, true))
            .addInterceptor("ecgSmooth", new com.brirotro.sdk.ecg.SmoothEcgProcessor(device, true, false))
            .addInterceptor("temp_compensation", new com.brirotro.sdk.compensation.TemperatureCompensationProcessor(device, true, deviceMaster))
            .build();
    this.dataChain.setBaselineOpen(baselineOpen);
    // Runs after the baseline flag is set, so the replay uses the same setting as live data.
    replayFlashQueue();

    // Registered last, so no event reaches a handler before dataChain exists.
    EventBusHelper.register(this);
  }

  /**
   * Runs the saved raw samples through the chain and ignores its results. peekAll leaves the queue
   * intact for the next replay. The QRS cache is cleared afterwards only when it was empty before
   * the replay.
   */
  public final void replayFlashQueue() {
    if (algorithmQueue !=null && !algorithmQueue.isEmpty()) {
      SampleData lastData = com.brirotro.sdk.qrs.QrsFilter.loadCachedSample(device.getId(),true);

      LogUtils.d(LogCommon.getPrefix(device, this) + ", start replay flash queue");
      List<SampleData> peekSamples = algorithmQueue.peekAll();
      for (SampleData data : peekSamples) {
        LogUtils.d(data.toFileString());
        dataChain.process(data);
      }

      if (lastData ==null) {
        com.brirotro.sdk.qrs.QrsFilter.removeCachedSample(device.getId(),true);
      }
    }

  }

  @Override
  public SampleData processData(SampleData data) {
    // Copies getTime into the time key when the key is missing; a sample with neither is dropped
    // as null.
    if (data.getData(DataType.DataKey.time) == null) {
      if (data.getTime() == null) {
        LogUtils.e(LogCommon.getPrefix(device, this) + ", error data, no timestamp: " + data.toString());
        return null;
      }
      data.putData(DataType.DataKey.time, data.getTime());
    }
    return dataChain.process(data);
  }

  @Override
  public void setProfile(Profile profile) {
    this.profile = profile;
    this.dataChain.setProfile(profile);
  }

  /**
   * Returns true when combineMultiple has nothing to enqueue yet. It returns false, without
   * signalling the worker, when adding to dataQueue or saving the time fails.
   */
  @Override
  public boolean enqueueSamples(SampleData...datas) {
    long start = System.currentTimeMillis();
    SampleData[] combinedDatas = combineMultiple(device, multiple, multipleQueue, datas);
    if (combinedDatas == null || combinedDatas.length==0) {
      LogUtils.d(TAG, "waiting for full multiple("+multiple+") queue(flash) size: " + multipleQueue.size());
      return true;
    }

    long combineTimCost = System.currentTimeMillis();
    List<SampleData> queueData = distinctSamples(combinedDatas);
    long distinctTimeCost = System.currentTimeMillis();
    try {
      dataQueue.add(SampleData.class,queueData);
      // Comes after the add, so the stored input time moves forward only for a batch that is
      // actually queued.
      saveDistinctTime(queueData);
    } catch (Exception e) {
      LogUtils.e(true, e);
      return false;
    }
    long enqueueTimCost = System.currentTimeMillis();
    LogUtils.d(false,
            LogCommon.getPrefix(device, this) + ", flash_onComplete_enqueue("
                    + queueData.size() + "): "
                    + toLogString(queueData));
    LogUtils.d(false, TAG,
            LogCommon.getPrefix(device, this) + ", flash_onComplete>>>"
                    + " total:" + (enqueueTimCost - start)
                    + ", combine:" + (combineTimCost - start)
                    + ", distinct:" + (distinctTimeCost - combineTimCost)
                    + ", enqueue:" + (enqueueTimCost - distinctTimeCost)
                    + ", size = " + queueData.size());

    // Wakes the worker only after the batch is in the queue.
    signalQueue();

    return true;
  }

  @Override
  public long getLastInputTime() {
    // -1 when no time has been stored or after a test start resets it.
    long lastDistinctTime = VivaLINKMMKV.defaultMMKV().getLong(distinctKey, -1L);
    return lastDistinctTime;
  }

  @Override
  public void setMultiple(int multiple) {
    this.multiple = multiple;
  }

  @Override
  public void stop() {
    // Only flushes the chain; the worker and the queues keep running.
    this.dataChain.flush();
  }
}
