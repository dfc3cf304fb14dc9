/*
 * Sends live vital samples straight to the cloud in batches without storing them first, and also
 * starts the other uploaders and fetches cloud tokens. addSample collects samples in a shared
 * buffer and hands each full batch to uploadToCloud, which checks the builder's upload flags,
 * project id, enabled state and token before converting the samples to EventData and posting them
 * through uploadBatch. A zip step sorts task results into successes and grouped errors, and a 401
 * result becomes an error that triggers a token refresh. initUploader must run before uploads,
 * since it sets the API client and the enabled flag; the token is static and shared by all
 * instances.
 */
package com.brirotro.sdk.upload;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.cloud.UploadRepository;
import com.brirotro.sdk.cloud.Uploader2;
import com.brirotro.sdk.common.ble.exception.BleException;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.DataJsonConverter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.bean.TokenRequest;
import io.reactivex.Observer;
import com.brirotro.sdk.utils.GSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

/**
 * <p>
 * 实时数据数据的上传管理器，没有做数据库存储，直接上传
 * </p>
 */
public class DataRtsUploader implements Uploader2 {

    public static final String LOG_TAG = "DataRTSUploader";

    public UploadRepository apiService;

    public Context context;
    /**
     * False until initUploader runs, and uploadToCloud drops batches while it is false; volatile
     * because uploads can run on other threads than the one that set it.
     */
    public volatile boolean enabled;
    public UploaderStrategy uploadStrategy;
    /**
     * addSample synchronizes on this list itself, so the add, size check, copy and clear happen as
     * one step.
     */
    public List<SampleData> buffer = new CopyOnWriteArrayList<SampleData>();
    public static final int BATCH_SIZE = 5;


    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first used, and class loading makes
     * that creation happen once.
     */
    public static class InstanceHolder {
        public static final DataRtsUploader INSTANCE = new DataRtsUploader();

        public static DataRtsUploader getInstance() {
            return INSTANCE;
        }
    }

    public static DataRtsUploader getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The cloud token last received; "" until one is saved.
     */
    private static volatile String token = "";

    public static String getToken() {
        return token;
    }

    public static void saveToken(String newToken) {
        // A null token is stored as the empty string, which uploadToCloud treats as no token and
        // answers with a refresh.
        token = newToken == null ? "" : newToken;
    }

    public DataRtsUploader() {
    }

    /**
     * Sets up the cloud client for the builder's environment and starts the uploaders: this one
     * (live samples), the stored-data and log uploaders and the subject-event uploader. Each of
     * them sends only while the builder allows cloud upload.
     */
    public void init(Context context, VitalClient.Builder builder) {
        UploadRepository.getInstance().setEnvironment(builder.environment);
        initUploader(context, builder.uploadStrategy);
        DataUploader.getInstance().initUploader(context, builder.uploadStrategy);
        DataUploader.getInstance().start();
        DbLogGate.getInstance().initUploader(context, builder.uploadStrategy);
        DbLogGate.getInstance().onStop(); // runs its first round now; later rounds chain
        SubjectUploader.getInstance().init(context);
        SubjectUploader.getInstance().start();
    }

    /**
     * Asks the cloud for a token with the builder's app key and app id; force skips the token
     * already held. The callback gets {"token": ...}, or the server's code and message.
     */
    public void requestToken(Callback callback, boolean force) {
        VitalClient.Builder builder = VitalClient.getInstance().getBuilder();
        TokenRequest request = new TokenRequest(builder.getExtra(VitalClient.Builder.Key.appKey), builder.getExtra(VitalClient.Builder.Key.appId));
        UploadRepository.getInstance().getToken(request, force)
                .subscribeOn(Schedulers.io())
                .subscribe(json -> {
                    if (json.has("token") && !json.get("token").isJsonNull()) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("token", json.get("token").getAsString());
                        callback.onComplete(data);
                    } else {
                        // A reply without a usable token counts as an error; its own code is used
                        // when present, else 3200, and the whole JSON goes out as the message.
                        int code = json.has("code") ? json.get("code").getAsInt() : 3200;
                        callback.onError(code, json.toString());
                    }
                }, e -> callback.onError(e instanceof BleException ? ((BleException) e).getCode() : 3200, String.valueOf(e.getMessage())));
    }

    /**
     * Must run before uploadToCloud: uploadBatch calls apiService, which stays null until here,
     * and enabled gates every upload.
     */
    @Override
    public void initUploader(Context context, UploaderStrategy strategy) {
        this.context = context;
        this.uploadStrategy = strategy;
        apiService = UploadRepository.getInstance();
        enabled = true;
    }

    public void addSample(SampleData sample) {
        // An upload starts once 5 samples are buffered. The batch is taken out of the buffer
        // under the lock, so the clear does not touch the batch in flight. The buffer is
        // cleared even when an early return skipped the upload, so those samples are dropped.
        List<SampleData> batch = null;
        synchronized (buffer) {
            buffer.add(sample);
            if (buffer.size() >= BATCH_SIZE) {
                batch = new ArrayList<>(buffer);
                buffer.clear();
            }
        }
        if (batch != null) {
            // Runs outside the lock so other threads can keep adding samples while this batch is
            // converted and sent. With samples added only through this method each batch holds
            // exactly 5, e.g. the fifth add sends samples one to five and leaves the buffer empty.
            uploadToCloud(batch);
        }
    }

    /**
     * Each guard below returns without sending and without requeuing, so a batch refused here is
     * lost.
     */
    public final void uploadToCloud(List<SampleData> list) {

        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            return;
        }
        if (!VitalClient.getInstance().getBuilder().isAllowUploadRTSDataToCloud()) {
            return;
        }
        // The project id extra is cast to String; a missing one stops the upload.
        String pId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (pId == null) {
            return;
        }
        if (!enabled) {
            return;
        }

        // With no token the batch is dropped and refreshToken is asked for a new one; later
        // batches upload once getToken returns a non-empty value.
        if (StringUtils.isEmpty(getToken())) {
            refreshToken(null, true);
            return;
        }

        List<VitalData> cacheArray = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            cacheArray.add(new VitalData(list.get(i)));
        }

        LogUtils.d(LOG_TAG, "rts.data.size = " + list.size(), new Object[0]);
        // Only one task, index 0, is added, so zip below combines a single result and the task
        // indexes in its error log are 0.
        List<Observable<DataUploader.TaskResult>> requests = new ArrayList<>();
        int taskIndex = 0;

        requests.add(uploadBatch(pId, taskIndex, cacheArray));

        // Collect the results of all upload tasks; a 401 from any task means the token expired
        Observable<List<VitalData>> publisher = Observable.zip(
                requests,
                new Function<Object[], List<VitalData>>() {
                    // Receives the task results in the order of requests. Successful data is
                    // gathered for the summary log, failed tasks are grouped by error message, and
                    // any result with code 401 throws BleException(401) so the subscriber's
                    // onError refreshes the token instead of logging partial success.
                    @Override
                    public List<VitalData> apply(Object[] objects) throws Exception {

                        StringBuilder errorMsg = new StringBuilder();
                        List<VitalData> successResultList = new ArrayList<>();
                        Map<String, List<Integer>> indexMap = new HashMap<String, List<Integer>>();
                        boolean tokenExpired = false;

                        for (Object object : objects) {

                            DataUploader.TaskResult uploadResult = (DataUploader.TaskResult) object;
                            if (uploadResult.code == DataUploader.ResultCode.SUCCESS) {
                                successResultList.addAll(uploadResult.data);
                            } else {
                                putErrorIndex(indexMap, uploadResult.taskIndex, uploadResult.error);
                            }
                            if (uploadResult.code == 401) {
                                tokenExpired = true;
                            }
                        }
                        if (tokenExpired) {
                            throw new BleException(401, "token expired");
                        }

                        // Each message group becomes one entry of the form { task index = <indexes
                        // as JSON>, error msg: <message> }, and the warning is logged only when at
                        // least one group exists.
                        for (Map.Entry entry : indexMap.entrySet()) {
                            errorMsg.append("{ ");
                            errorMsg.append("task index = ");
                            errorMsg.append(GSON.toJson(entry.getValue()));
                            errorMsg.append(", error msg: ");
                            errorMsg.append((String) entry.getKey());
                            errorMsg.append(" }, ");
                        }

                        if (!StringUtils.isEmpty(errorMsg.toString())) {
                            LogUtils.w(LOG_TAG, errorMsg.toString(), new Object[0]);
                        }

                        return successResultList;
                    }
                });

        // Work runs on the io scheduler; the batch is never retried on error, and only a 401 leads
        // to a token refresh.
        publisher
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<List<VitalData>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(LOG_TAG, "upload error:" + e.getMessage(), new Object[0]);
                        if (e instanceof BleException) {
                            BleException be = (BleException) e;
                            if (be.getCode() == 401) {
                                DataRtsUploader.this.refreshToken(null, true);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(List<VitalData> vitalDatas) {
                        // When every task failed the list is empty and no summary is logged.
                        if (vitalDatas.size() > 0) {
                            LogUtils.d(LOG_TAG, buildUploadSummary(vitalDatas), new Object[0]);
                        }
                    }
                });


    }

    /**
     * Builds one upload task for a batch: the request body comes from toEventDataList and the
     * token is read when the task is built, not when it runs. The task never ends in an error,
     * because onErrorReturn turns any failure into DataUploader.TaskResult(index, throwable), so
     * zip in uploadToCloud always gets a result for it.
     */
    public final Observable<DataUploader.TaskResult> uploadBatch(String pid, int index, List<VitalData> all) {

        // TaskResult is used raw. Its value holds the List<EventData> request body here and the
        // JSON response later, hence the cast back to List<EventData>.
        final TaskResult pushEventsResult = new TaskResult();
        pushEventsResult.value = toEventDataList(all);
        pushEventsResult.vitalDataList = all;

        String token = getToken();
        return apiService.pushEvents(
                token,
                pid,
                (List<EventData>) pushEventsResult.value)
                .<TaskResult>map(value -> {
                    // Pairs the JSON reply with the samples it covers, since the reply alone does
                    // not carry them.
                    TaskResult result = new TaskResult();
                    result.vitalDataList = pushEventsResult.vitalDataList;
                    result.value = value;
                    return result;
                }).flatMap(list -> {
                    com.google.gson.JsonObject result = (com.google.gson.JsonObject) list.value;
                    List<VitalData> realUploaded = list.vitalDataList;
                    return Observable.<DataUploader.TaskResult>create(emitter -> {
                        // A reply without code throws here; create passes that on as an error,
                        // which ends in onErrorReturn. Otherwise the body is accepted when it
                        // contains "Batch ingestion done" or its code is 200.
                        int code = result.get("code").getAsInt();
                        if (result.toString().contains("Batch ingestion done") || code == 200) {
                            VitalData[] array = new VitalData[realUploaded.size()];
                            realUploaded.toArray(array);
                            // Removes the matching rows from the local database through the DAO
                            // before reporting success to zip.
                            DatabaseManager.getInstance().getDataDAO().delete(array);
                            emitter.onNext(new DataUploader.TaskResult(index, realUploaded));
                            emitter.onComplete();

                        } else {
                            // Any other reply fails the task with the server's code in a
                            // BleException, which onErrorReturn then wraps.
                            emitter.onError(new BleException(code, "ingestion error: " + result.toString()));
                        }

                    });
                })
                .onErrorReturn(throwable -> new DataUploader.TaskResult(index, throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());

    }

    /**
     * Maps each sample to one EventData, choosing event type and payload formatter by device
     * model: VV200 gives TemperatureRaw, BP5S and BleSig_BP give BPRaw, Checkme_O2 and
     * ChoiceMMed_C208S give SpO2Raw, BleSig_Glucose gives GlucoseRaw and any other model EcgRaw.
     * The output keeps the input order and size.
     */
    public final List<EventData> toEventDataList(List<VitalData> list) {
        List<EventData> eventDataList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            EventData data;
            VitalData vitalData = list.get(i);
            if (vitalData.getDeviceModel() == DeviceModel.VV200) {
                data = new EventData("TemperatureRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetTemp(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    // Battery is stored as a string; if parsing fails the exception is swallowed
                    // and no battery is set. Parsing comes before the flash check, so a flash
                    // record with an unreadable battery gets no value either, not -1.
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    //flash bat
                    if (vitalData.isFlash()) {
                        data.setDeviceBattery(-1);
                    } else {
                        data.setDeviceBattery(battery);
                    }
                } catch (Exception e) {
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.BP5S) {
                data = new EventData("BPRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetBPRaw(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    //flash bat
                    if (vitalData.isFlash()) {
                        data.setDeviceBattery(-1);
                    } else {
                        data.setDeviceBattery(battery);
                    }
                } catch (Exception e) {
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_BP) {
                data = new EventData("BPRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetBleSigBPRaw(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    //flash bat
                    if (vitalData.isFlash()) {
                        data.setDeviceBattery(-1);
                    } else {
                        data.setDeviceBattery(battery);
                    }
                } catch (Exception e) {
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.Checkme_O2) {
                // Checkme_O2 alone switches its payload formatter on flash records.
                if (vitalData.isFlash()) {
                    data = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpO2Flash(vitalData), vitalData.time);
                } else {
                    data = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpO2(vitalData), vitalData.time);
                }
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    //flash bat
                    if (vitalData.isFlash()) {
                        data.setDeviceBattery(-1);
                    } else {
                        data.setDeviceBattery(battery);
                    }
                } catch (Exception e) {
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.ChoiceMMed_C208S) {
                data = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetC208S(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    //flash bat
                    if (vitalData.isFlash()) {
                        data.setDeviceBattery(-1);
                    } else {
                        data.setDeviceBattery(battery);
                    }
                } catch (Exception e) {
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_Glucose) {
                // Glucose events get no battery value.
                data = new EventData("GlucoseRaw", vitalData.deviceName, new DataJsonConverter.DataFormatNetBleSigGlucoseRaw(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else {
                // Default branch for all other models; flash records keep their parsed battery
                // here, with no -1 override.
                data = new EventData("EcgRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetECG(vitalData), vitalData.time);
                data.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                try {
                    int battery = Integer.parseInt(((String) vitalData.getData(DataType.DataKey.battery)));
                    data.setDeviceBattery(battery);
                } catch (Exception e) {
                }
            }
            // Every event, whatever its model, gets the deviceInfo value as its patch message.
            data.setPatchMessage((String) vitalData.getData(DataType.DataKey.deviceInfo));
            eventDataList.add(data);
        }
        return eventDataList;
    }

    /**
     * Used raw in uploadBatch: value first holds the request list and later the JSON reply, while
     * vitalDataList keeps the samples the reply refers to.
     */
    public static class TaskResult<T> {
        public T value;
        public List<VitalData> vitalDataList;
    }

    /**
     * Groups failed task indexes by error message, so identical failures share one entry; e.g.
     * tasks 0 and 2 failing with "timeout" give {"timeout": [0, 2]}.
     */
    public final void putErrorIndex(Map<String, List<Integer>> indexMap, int taskIndex, Throwable error) {

        List<Integer> taskIndexList = indexMap.get(error.getMessage());
        if (taskIndexList == null) {
            taskIndexList = new ArrayList<>();
        }
        taskIndexList.add(taskIndex);
        indexMap.put(error.getMessage(), taskIndexList);
    }


    /**
     * Builds a log line listing each device name with the times of its samples. Trace for device A
     * with times 1 and 2: the builder holds "upload finish, data size = 2, [A{1,2}, ", trim drops
     * the final space, the substring drops the comma, and "]" closes it. Device order follows the
     * HashMap, so it is not fixed.
     */
    public String buildUploadSummary(List<VitalData> dataList) {
        StringBuilder sb = new StringBuilder();
        sb.append("upload finish, data size = ");
        sb.append(dataList.size());
        sb.append(", ");
        sb.append("[");
        Map<String, List<VitalData>> map = new HashMap<>();
        for (int i = 0; i < dataList.size(); i++) {
            VitalData data = dataList.get(i);
            String sn = data.getDeviceName();
            List<VitalData> deviceDataList = map.get(sn);
            if (deviceDataList == null) {
                deviceDataList = new ArrayList<>();
                map.put(sn, deviceDataList);
            }
            deviceDataList.add(data);
        }
        for (Map.Entry<String, List<VitalData>> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("{");
            List<VitalData> deviceDataList = entry.getValue();
            for (int i = 0; i < deviceDataList.size(); i++) {
                sb.append(deviceDataList.get(i).getTime());
                if (i != deviceDataList.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("}, ");
        }
        String result = sb.toString().trim();
        // An empty list leaves the text ending in "[", so only "]" is appended; cutting a
        // character there would remove the bracket.
        if (result.endsWith("[")) {
            return sb.toString().trim() + "]";
        }
        result = result.substring(0, result.length() - 1);
        return result + "]";
    }
}
