/*
 * Runs a self-rescheduling loop that moves locally stored vital-sign records to a cloud ingestion
 * endpoint in batches. In each round, upload reads the oldest rows, splits them into batches and
 * converts each batch to events. The batches are pushed in parallel, and rows are deleted from the
 * database only after the server accepts their batch, so rejected rows are retried in the next
 * round. The zipped per-batch results drive listener notification and adapt the static
 * concurrency, which doubles after a fully successful round and halves otherwise. A 401 from any
 * batch triggers a token refresh before the next round. initUploader must run before start,
 * because uploadBatch calls the repository it sets; start and cancelUpload toggle the cancelled
 * flag that schedule checks before arming the timer.
 */
package com.brirotro.sdk.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.ble.exception.BleException;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.cloud.UploadRepository;
import com.brirotro.sdk.cloud.Uploader2;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import com.brirotro.sdk.upload.DataRtsUploader;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.RxTimer;
import io.reactivex.functions.Function;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUploader implements Uploader2 {
    public static final String TAG = "DataUploader";

    /**
     * Wait before the next round when cloud upload is disabled, nothing is queued, projectId is
     * missing, a round was only partly accepted, or a token refresh failed.
     */
    public static final int IDLE_DELAY_MS = 10 * 1000;
    /**
     * Wait after a round in which every queried row was accepted, or after a token refresh
     * succeeded.
     */
    public static final int NORMAL_DELAY_MS = 5 * 1000;

    /**
     * Rows per pushEvents call; multiplied by concurrency it gives the query limit, e.g. 150 * 8 =
     * 1200 rows per round.
     */
    public static final int BATCH_SIZE = 150;
    /**
     * Shared by all instances; upload doubles it (capped at MAX_CONCURRENCY) or halves it (floored
     * at 1) after each round, e.g. 8 -> 4 -> 2 -> 1 on repeated partial failures, then 1 -> 2 -> 4
     * -> 8 on full successes.
     */
    public static int concurrency = 8;
    public static final int MAX_CONCURRENCY = 8;

    /**
     * Handle of the pending RxTimer task; schedule cancels it before arming a new one, so a new
     * schedule replaces the pending round.
     */
    public long timerHandle;
    /**
     * Once set by cancelUpload, schedule refuses to arm new rounds; a round already in flight
     * still finishes but cannot reschedule.
     */
    private volatile boolean cancelled;
    public RxTimer timer = new RxTimer();
    /**
     * Device and app metadata gathered once in initUploader and merged into every buildParams
     * result.
     */
    public Map<String, Object> extraInfo;
    public Context context;
    public UploadRepository repository;
    public UploadListener listener;
    public UploaderStrategy strategy;

    public DataUploader() {
    }

    /**
     * Holder's static field is initialized by the JVM when Holder is first used, so every
     * getInstance call returns that same object.
     */
    public static DataUploader getInstance() {
        return DataUploader.Holder.get();
    }

    public static class Holder {
        public static final DataUploader INSTANCE = new DataUploader();

        public static DataUploader get() {
            return INSTANCE;
        }
    }

    /**
     * 上传失败的数据保留在数据库中，下一轮重新上传
     */
    public final void upload() {
        // Uploading is disabled: nothing is queried, and the gate is checked again after the idle
        // delay.
        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            schedule(IDLE_DELAY_MS);
            return;
        }
        // Query size follows the current concurrency, so a round yields at most concurrency
        // batches of BATCH_SIZE rows.
        List<VitalData> allData = DatabaseManager.getInstance().getDataDAO().queryOldestAll(BATCH_SIZE * concurrency);

        if (ListUtils.isEmpty(allData)) {
            schedule(IDLE_DELAY_MS);
            return;
        }

        // Captured for onNext, which treats the round as fully successful only when the accepted
        // rows reach this count.
        int dataSize = allData.size();
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        // Without a projectId nothing is pushed; the queried rows stay in the database because
        // only accepted rows are deleted.
        if (projectId == null) {
            schedule(IDLE_DELAY_MS);
            return;
        }
        // Used only in the log line below.
        long remainCount = DatabaseManager.getInstance().getDataDAO().getCount();

        // The index of each sublist becomes that batch's taskIndex, which identifies it in error
        // logs.
        List<List<VitalData>> spliceList = ArrayUtils.spliceArrays(allData, BATCH_SIZE);
        LogUtils.d(TAG, "splice.size = " + spliceList.size() + ", query.size = " + allData.size() + ", totalCount = " + remainCount);

        // The tasks are cold Observables; no request is sent until the zip below is subscribed.
        List<Observable<TaskResult>> tasks = new ArrayList<>();
        for (int ti = 0; ti < spliceList.size(); ti++) {
            Observable<TaskResult> task = uploadBatch(projectId, ti, spliceList.get(ti));
            tasks.add(task);
        }

        // zip waits for one result from every batch; because uploadBatch turns failures into
        // TaskResult items, a failed batch arrives as a value instead of aborting the zip.
        Observable<List<VitalData>> uploadResult = Observable
                .zip(tasks, new Function<Object[], List<VitalData>>() {
                    @Override
                    public List<VitalData> apply(Object[] arg) throws Exception {
                        StringBuilder sb = new StringBuilder();
                        List<VitalData> result = new ArrayList<>();
                        boolean isUnauthorizedError = false;
                        // Groups failed task indices by error message so identical failures log
                        // once, e.g. tasks 1 and 3 failing with the same message give {msg: [1,
                        // 3]}.
                        Map<String, List<Integer>> errorIndices = new HashMap<>();
                        for (Object o : arg) {
                            TaskResult taskResult = (TaskResult) o;
                            if (taskResult.code == ResultCode.SUCCESS) {
                                result.addAll(taskResult.data);
                            } else {
                                recordError(errorIndices, taskResult.taskIndex, taskResult.error);
                            }

                            // A 401 can only come from a failed batch whose BleException carried
                            // that code, either from the server response or from the request
                            // layer.
                            if (taskResult.code == 401) {
                                isUnauthorizedError = true;
                            }
                        }
                        if (isUnauthorizedError) {
                            // Turns the whole round into an error so onError can recognise it as a
                            // BleException and refresh the token.
                            throw new BleException(401, "token expired");
                        }

                        for (Map.Entry<String, List<Integer>> entry : errorIndices.entrySet()) {
                            sb.append("{ ")
                                    .append("task index = ").append(GSON.toJson(entry.getValue()))
                                    .append(", error msg: ").append(entry.getKey())
                                    .append(" }, ");
                        }
                        // Logs only when at least one batch failed.
                        if (!StringUtils.isEmpty(sb.toString())) {
                            LogUtils.w(TAG, sb.toString());
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
        // The next round is scheduled only from onNext or onError; onSubscribe and onComplete do
        // nothing, so these two callbacks keep the loop alive.
        uploadResult.subscribe(new Observer<List<VitalData>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<VitalData> vitalData) {
                // Listener and log are skipped when every batch failed.
                if (vitalData.size() > 0) {
                    LogUtils.d(TAG, describeBatch(vitalData));
                    notifyListener(vitalData);
                }

                // Example: with concurrency 4, 600 rows are queried; if 600 are accepted,
                // concurrency becomes min(8, 8) = 8 and the next round runs after 5 s; if 450 are
                // accepted, it becomes 2 and the wait is 10 s.
                if (vitalData.size() >= dataSize) {    // 全部上传成功，加大上传数据量
                    concurrency = Math.min(concurrency * 2, MAX_CONCURRENCY);
                    scheduleWithDelay(DataUploader.this, NORMAL_DELAY_MS);
                } else {
                    concurrency = Math.max(1, concurrency / 2);
                    scheduleWithDelay(DataUploader.this, IDLE_DELAY_MS);
                }

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, "upload error:" + e.getMessage());
                // Any other error skips the token refresh and waits the idle delay.
                if (e instanceof BleException) {
                    // After the refresh, success retries after the normal delay and failure after
                    // the idle delay.
                    refreshToken(new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> params) {
                            scheduleWithDelay(DataUploader.this, NORMAL_DELAY_MS);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            scheduleWithDelay(DataUploader.this, IDLE_DELAY_MS);
                        }
                    }, true);
                } else {
                    scheduleWithDelay(DataUploader.this, IDLE_DELAY_MS);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void destroy() {
        // Stops the loop without releasing context, repository or listener.
        cancelUpload();
    }

    @Override
    public synchronized void cancelUpload() {
        // Synchronized with schedule, so no schedule call can re-arm the timer between setting the
        // flag and cancelling the pending task.
        cancelled = true;
        timer.cancel(timerHandle);
    }

    @Override
    public void start() {
        // The flag must be cleared first, because schedule returns early while cancelled; a zero
        // delay starts the first round as soon as the timer fires.
        cancelled = false;
        schedule(0);
    }

    @Override
    public void initUploader(Context context, UploaderStrategy uploadStrategy) {
        // Context must be stored before collectDeviceInfo, whose version lookups read it.
        this.context = context;
        this.strategy = uploadStrategy;
        this.repository = UploadRepository.getInstance();
        this.extraInfo = collectDeviceInfo();
    }

    /**
     * Keeps the outgoing payload or the response next to the original rows, so those rows can be
     * deleted once the server accepts them.
     */
    public static class Pair2<T> {
        public T value;
        public List<VitalData> dataList;
    }

    /**
     * Outcome of one batch: data is set only on success, error only on failure, and code is
     * SUCCESS, the BleException code, or ERROR.
     */
    public static class TaskResult {
        public int taskIndex;
        public int code;
        public Throwable error;
        public List<VitalData> data;

        /**
         * E.g. a BleException with code 401 gives code 401, which makes the zip function throw for
         * a token refresh.
         */
        public TaskResult(int taskIndex, Throwable error) {
            this.taskIndex = taskIndex;
            if (error instanceof BleException) {
                this.code = ((BleException) error).getCode();
            } else {
                this.code = ResultCode.ERROR;
            }
            this.error = error;
        }

        public TaskResult(int taskIndex, List<VitalData> data) {
            this.taskIndex = taskIndex;
            this.data = data;
            this.code = ResultCode.SUCCESS;
        }
    }

    public static class ResultCode {
        public static int SUCCESS = 0;
        public static int ERROR = -1;
    }

    /**
     * Converts the rows, pushes them with the current token, and emits exactly one TaskResult: on
     * acceptance it deletes the rows and returns them; on any failure it wraps the error.
     */
    public final Observable<TaskResult> uploadBatch(String projectId, int taskIndex, List<VitalData> data) {
        Pair2<List<EventData>> pair = new Pair2<>();
        pair.value = toEventData(data);
        pair.dataList = data;
        String token = DataRtsUploader.getToken();
        return repository
                .pushEvents(token, projectId, pair.value)
                .map(it -> {
                    Pair2<JsonObject> result = new Pair2<>();
                    result.dataList = pair.dataList;
                    result.value = it;
                    return result;
                })
                .flatMap(it -> {
                    JsonObject jsonObj = it.value;
                    List<VitalData> successData = it.dataList;
                    return Observable.<TaskResult>create(
                            emitter -> {
                                // An exception thrown here, such as a missing or non-numeric code
                                // field, is routed by Observable.create to onError and so becomes
                                // an ERROR result.
                                int code = jsonObj.get("code").getAsInt();
                                // A batch counts as accepted when the response code is 200 or the
                                // body text contains the completion marker.
                                if (jsonObj.toString().contains("Batch ingestion done")
                                        || code == 200) {
                                    VitalData[] array = new VitalData[successData.size()];
                                    successData.toArray(array);

                                    // Deletion happens before the result is emitted, so later
                                    // database counts in notifyListener no longer include these
                                    // rows.
                                    DatabaseManager.getInstance().getDataDAO()
                                            .delete(array);
                                    emitter.onNext(new TaskResult(taskIndex, successData));
                                    emitter.onComplete();
                                } else {
                                    // The server code is kept, so a 401 in the response also leads
                                    // to a token refresh.
                                    emitter.onError(new BleException(code, "ingestion error: " + jsonObj.toString()));
                                }
                            }
                    );
                })
                .onErrorReturn(error -> new TaskResult(taskIndex, error))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Returns -1 when the battery value is missing, of another type, or an unparsable string, e.g.
     * "85" -> 85, "abc" -> -1, a Double -> -1.
     */
    public Integer getBatteryLevel(VitalData data) {
        Integer batt = -1;
        Object b = data.getData(DataType.DataKey.battery);
        try {
            if (b instanceof Integer) {
                batt = (Integer) b;
            } else if (b instanceof String) {
                batt = Integer.parseInt((String) b);
            }
        } catch (Exception e) {
        }
        return batt;
    }

    /**
     * 用于上传数据监听
     */
    public static class DeviceUploadStats {
        public String deviceId;
        public long uploadCount;
        public long totalCount;
        public long latestTime;
    }

    /**
     * Builds one event per row, in input order, and picks the event type and formatter from the
     * device model; it also rewrites each row's battery value in place before formatting.
     */
    public final List<EventData> toEventData(List<VitalData> dataList) {
        List<EventData> eventList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            VitalData vitalData = dataList.get(i);

            EventData eventData;
            if (vitalData.getDeviceModel() == DeviceModel.VV200) {
                Integer batt = getBatteryLevel(vitalData);
                // Flash records report -1 as battery; the live level is stored otherwise.
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                eventData = new EventData(
                        "TemperatureRaw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatedNetTemp(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.BP5S) {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                eventData = new EventData(
                        "BPRaw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatedNetBPRaw(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_BP) {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                eventData = new EventData(
                        "BPRaw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatedNetBleSigBPRaw(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.Checkme_O2) {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                // Flash and live records share the event type but use different formatters.
                if (vitalData.isFlash()) {
                    eventData = new EventData(
                            "SpO2Raw"
                            , vitalData.deviceName
                            , new DataJsonConverter.DataFormatedNetSpO2Flash(vitalData)
                            , vitalData.time);
                } else {
                    eventData = new EventData(
                            "SpO2Raw"
                            , vitalData.deviceName
                            , new DataJsonConverter.DataFormatedNetSpO2(vitalData)
                            , vitalData.time);
                }
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.ChoiceMMed_C208S) {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                eventData = new EventData(
                        "SpO2Raw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatedNetC208S(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_Glucose) {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, vitalData.isFlash() ? -1 : batt);
                eventData = new EventData(
                        "GlucoseRaw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatNetBleSigGlucoseRaw(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else {
                Integer batt = getBatteryLevel(vitalData);
                vitalData.putData(DataType.DataKey.battery, batt);
                eventData = new EventData(
                        "EcgRaw"
                        , vitalData.deviceName
                        , new DataJsonConverter.DataFormatedNetECG(vitalData)
                        , vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            }

            String patchMessage = (String) vitalData.getData(DataType.DataKey.deviceInfo);
            // A null or empty deviceInfo string is sent as an empty JSON object "{}".
            if (StringUtils.isEmpty(patchMessage)) {
                eventData.setPatchMessage("{}");
            } else {
                eventData.setPatchMessage(patchMessage);
            }
            eventList.add(eventData);
        }
        return eventList;
    }


    /**
     * projectId and subjectId come from the builder extras; extraInfo is merged last, so its keys
     * win on a clash, and it must have been set by initUploader.
     */
    public Map<String, Object> buildParams(String sensorId) {
        Map<String, Object> params = new HashMap<>();
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        String subjectId = (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
        params.put("projectId", projectId);
        params.put("subjectId", subjectId);
        params.putAll(extraInfo);
        return params;
    }

    /**
     * Synchronized with cancelUpload; each call replaces any pending round, so repeated calls
     * never stack timers.
     */
    public final synchronized void schedule(long delayMills) {
        if (cancelled) {
            return;
        }
        timer.cancel(timerHandle);
        // When the timer fires, the next round starts via runUpload.
        timerHandle = timer.timer(delayMills, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                runUpload(DataUploader.this);
            }
        });
    }

    public UploadListener getListener() {
        return listener;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Keys are error messages; a failure without a message is grouped under the null key, which
     * HashMap accepts.
     */
    public final void recordError(Map<String, List<Integer>> errorIndices, int taskIndex, Throwable throwable) {
        List<Integer> indices;
        indices = errorIndices.get(throwable.getMessage());
        if (indices == null) {
            indices = new ArrayList<>();
        }
        indices.add(taskIndex);
        errorIndices.put(throwable.getMessage(), indices);
    }

    /**
     * 返回本次上传数据的描述，用于日志输出
     * upload finish, data size = n, [MacA{t1,t2,t3}, MacB{t1,t2,t3}...]
     */
    public String describeBatch(List<VitalData> vitalData) {
        // Trace for devices A with times 1, 2 and B with 3: the builder holds "...[A{1,2}, B{3},
        // ", trim drops the space, the trailing comma is cut and "]" is added, giving "...[A{1,2},
        // B{3}]"; an empty list gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("upload finish, data size = ").append(vitalData.size()).append(", ");
        sb.append("[");
        // Groups by device name; device order in the output follows HashMap iteration, not input
        // order.
        Map<String, List<VitalData>> dataMap = new HashMap<>();
        for (int i = 0; i < vitalData.size(); i++) {
            VitalData data = vitalData.get(i);
            List<VitalData> temp = dataMap.get(data.getDeviceName());
            if (temp == null) {
                temp = new ArrayList<>();
                dataMap.put(data.getDeviceName(), temp);
            }
            temp.add(data);
        }
        for (Map.Entry<String, List<VitalData>> entry : dataMap.entrySet()) {
            sb.append(entry.getKey()).append("{");
            List<VitalData> temp = entry.getValue();
            for (int i = 0; i < temp.size(); i++) {
                sb.append(temp.get(i).getTime());
                if (i != temp.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("}, ");
        }
        String ret = sb.toString().trim();
        if (!ret.endsWith("[")) {
            ret = ret.substring(0, ret.length() - 1);
        }
        ret += "]";
        return ret;
    }

    /**
     * 本次上传所有设备数据，总数 = 设备的上传数之和
     * 上传数 = 本次上传的数据中，设备占用的数据
     * 历史总数 = 本地数据库中，该设备的所有数据
     * 时间戳 = 设备占用的数据中最新的
     */
    public final void notifyListener(List<VitalData> dataList) {
        // Without a listener the per-device database counts are skipped.
        if (listener == null) {
            return;
        }
        // Keyed by device ID, unlike describeBatch, which groups by device name.
        Map<String, DeviceUploadStats> stats = new HashMap<>();
        for (VitalData data : dataList) {
            DeviceUploadStats statsItem = stats.get(data.getDeviceID());
            if (statsItem == null) {
                statsItem = new DeviceUploadStats();
                statsItem.deviceId = data.getDeviceID();
                statsItem.latestTime = data.time;
                // Queried once per device after this round's accepted rows were deleted, so it
                // counts rows still stored for that device.
                statsItem.totalCount =
                        DatabaseManager.getInstance().getDataDAO().getCount(data.getDeviceID());
                stats.put(data.getDeviceID(), statsItem);
            }
            // Keeps the newest record time seen for the device.
            if (statsItem.latestTime < data.time) {
                statsItem.latestTime = data.time;
            }
            statsItem.uploadCount++;
        }

        // 上传数据总数
        int totalUploadCount = dataList.size();
        // 本地剩余数据总数
        long remainTotalDataCount =
                DatabaseManager.getInstance().getDataDAO().getCount();
        listener.onTotalDataCountChange(totalUploadCount, remainTotalDataCount);

        for (Map.Entry<String, DeviceUploadStats> entry : stats.entrySet()) {
            DeviceUploadStats value = entry.getValue();
            // Both listener overloads are called for each device.
            listener.onUpload(value.deviceId, value.latestTime);
            listener.onUpload(value.deviceId, value.latestTime, value.uploadCount, value.totalCount);
        }
    }

    /**
     * Combines Build fields, the app version name and code (null when the package lookup fails)
     * and fixed SDK strings into one map.
     */
    public final Map<String, Object> collectDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("ID", Build.ID);
        deviceInfo.put("appVersionName", getAppVersionName());
        deviceInfo.put("appVersionCode", getAppVersionCode());
        deviceInfo.put("sdkVersionName", "3.0.0");
        deviceInfo.put("sdkVersionCode", "2193");
        deviceInfo.put("sdkCommonName", "1.3.1");
        deviceInfo.put("sdkCommonCode", "462");
        return deviceInfo;
    }

    /**
     * Reads the version code as a string from the package manager; it needs context to be set and
     * returns null when the package is not found.
     */
    public String getAppVersionCode() {
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkgManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                return pkgInfo.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
        }
        return null;
    }

    /**
     * Same lookup as getAppVersionCode, but returns versionName; it also returns null when the
     * package is not found.
     */
    public String getAppVersionName() {
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkgManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                return pkgInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
        }
        return null;
    }

    public UploaderStrategy getStrategy() {
        return strategy;
    }

    /**
     * Static entry point used by the timer callback in schedule.
     */
    public static void runUpload(DataUploader dataUpload) {
        dataUpload.upload();
    }

    /**
     * Static entry point the upload callbacks use to schedule the next round.
     */
    public static void scheduleWithDelay(DataUploader dataUpload, long delay) {
        dataUpload.schedule(delay);
    }

    public static void notifyListenerOf(DataUploader dataUploader, List<VitalData> vitalData) {
        dataUploader.notifyListener(vitalData);
    }

    public static void recordTaskError(DataUploader dataUploader, Map<String, List<Integer>> errorIndices, int taskIndex, Throwable throwable) {
        dataUploader.recordError(errorIndices, taskIndex, throwable);
    }

    public static int getConcurrency() {
        return concurrency;
    }

    /**
     * Writes the value without clamping; the doubling and halving in upload then start from it.
     */
    public static int setConcurrency(int val) {
        return concurrency = val;
    }
}
