/*
 * Uploads locally stored log events to the cloud in timed rounds. schedule keeps a single pending
 * RxTimer, and each timer tick runs uploadPending. A round reads up to 500 of the oldest rows and
 * cuts them into chunks of 100. Each chunk is pushed in parallel through uploadBatch, and
 * ingestBatch checks the reply and deletes that chunk's rows on success. Observable.zip gathers
 * one BatchResult per chunk, logs failures grouped by message and picks the next delay.
 * roundInFlight and roundDisposable are shared with onStop and handleBackPress, and initUploader
 * must run first because it sets repository.
 */
package com.brirotro.sdk.upload;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.cloud.UploadRepository;
import com.brirotro.sdk.cloud.Uploader2;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import com.brirotro.sdk.open.repository.UploadListener;
import io.reactivex.Observer;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.room.LogEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.upload.DataRtsUploader;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.RxTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class DbLogGate implements Uploader2 {

    public static final String LOG_TAG = "LogUploader";
    public static final int IMMEDIATE_DELAY_MS = 0;
    public static final int RETRY_DELAY_MS = 1000 * 10;


    public static final int SPLICE_SIZE = 100;


    public UploaderStrategy uploadStrategy;
    public UploadRepository repository;
    public Context context;

    /**
     * Only the id of the latest timer is kept in timerId, so schedule can cancel it before arming
     * a new one.
     */
    public RxTimer timer = new RxTimer();
    public long timerId;
    private volatile Disposable roundDisposable;
    /**
     * True from the moment a round's batches are built until zip delivers onNext or onError.
     * onStop reads it so that a stop does not start a second overlapping round.
     */
    private volatile boolean roundInFlight;
    public static final int MAX_RETRIES = 5;

    public UploadListener listener;

    public DbLogGate() {
    }

    public static DbLogGate getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final DbLogGate instance = new DbLogGate();

        public static DbLogGate getInstance() {
            return instance;
        }
    }

    @Override
    public void destroy() {
        handleBackPress();
    }

    @Override
    public void handleBackPress() {
        // The current timerId is cancelled and any in-flight round is disposed. Since schedule
        // keeps at most one pending timer, this stops the upload loop.
        timer.cancel(timerId);
        if (roundDisposable != null) {
            roundDisposable.dispose();
        }
        roundInFlight = false;
    }

    @Override
    public void onStop() {
        // A zero delay runs a round right away when the host stops, replacing any pending wait,
        // unless a round is already in flight; that round schedules the next one itself.
        if (!roundInFlight) {
            schedule(IMMEDIATE_DELAY_MS);
        }
    }


    @Override
    public void initUploader(Context context, UploaderStrategy strategy) {
        this.uploadStrategy = strategy;
        this.context = context;
        repository = UploadRepository.getInstance();
        // Static flag shared by every instance and set here only; uploadPending never reads it.
        enabled = true;
    }

    public static boolean enabled;

    /**
     * Returns one BatchResult for a chunk, tagged with index so failures can be reported by
     * position. The request's LogEvent list travels with the response in a Holder, so ingestBatch
     * deletes exactly the rows that were sent. onErrorReturn turns any network or ingestion error
     * into a FAILURE result instead of an error, so a failed chunk does not end the zip in
     * uploadPending.
     */
    public Observable<BatchResult> uploadBatch(final String token, final String projectId, final int index, final List<LogEvent> allArray) {
        final Holder<List<EventData>> holder = new Holder();
        List<EventData> eventDataList = toEventDataList(allArray);
        holder.value = eventDataList;
        holder.events = allArray;

        return repository.pushEventData(token, projectId, eventDataList)
                .map(new Function<JsonObject, Holder>() {
                    @Override
                    public Holder apply(JsonObject jsonObject) throws Exception {
                        Holder<JsonObject> holder1 = new Holder<>();
                        holder1.events = holder.events;
                        holder1.value = jsonObject;
                        return holder1;
                    }
                })
                .flatMap(new Function<Holder, Observable<BatchResult>>() {
                    @Override
                    public Observable<BatchResult> apply(Holder holder) throws Exception {
                        return ingestBatch(index, holder);
                    }
                })
                .onErrorReturn(new Function<Throwable, BatchResult>() {
                    @Override
                    public BatchResult apply(Throwable throwable) throws Exception {
                        return new BatchResult(index, throwable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Pairs a value (the EventData list, later the JSON reply) with the LogEvent rows it came from
     * across the map step.
     */
    public static class Holder<T> {
        public T value;
        public List<LogEvent> events;
    }

    /**
     * A reply counts as success if its text contains "Batch ingestion done" or its code is 200.
     * Only then are the rows deleted and a SUCCESS result emitted. A 401 first calls refreshToken
     * and fails the chunk once that call reports back, whichever way it ends. Any other code fails
     * the chunk at once. The error carries the full reply, so identical replies group together in
     * recordError.
     */
    private Observable<BatchResult> ingestBatch(final int index, Holder holder) throws Exception {
        final JsonObject response = (JsonObject) holder.value;
        final List events = holder.events;
        return Observable.create(emitter -> {
            if (!response.toString().contains("Batch ingestion done") && response.get("code").getAsInt() != 200) {
                if (response.get("code").getAsInt() == 401) {
                    // token rejected: refresh it, then fail this batch
                    refreshToken(new Callback() {
                        @Override
                        public void onComplete(Map<String, Object> result) {
                            Throwable throwable = new Throwable("ingestion error: " + response.toString());
                            emitter.onError(throwable);
                        }

                        @Override
                        public void onError(int code, String message) {

                            Throwable throwable = new Throwable("ingestion error: " + response.toString());
                            emitter.onError(throwable);
                        }
                    }, true);
                } else {
                    Throwable throwable = new Throwable("ingestion error: " + response.toString());
                    emitter.onError(throwable);
                }
            } else {
                LogEvent[] values = new LogEvent[events.size()];
                events.toArray(values);
                DatabaseManager.getInstance().getLogEventDAO().delete(values);
                emitter.onNext(new BatchResult(index, events));
                emitter.onComplete();
            }
        });

    }

    /**
     * Rows with an empty deviceName are filled in place with the projectId and subjectId extras
     * joined by "_", for example "p1" and "s9" give "p1_s9". The change lands on the same LogEvent
     * objects that are later deleted.
     */
    public List<EventData> toEventDataList(List<LogEvent> dataList) {
        List<EventData> list = new ArrayList();
        for (int i = 0; i < dataList.size(); i++) {
            LogEvent event = dataList.get(i);
            if (StringUtils.isEmpty(event.deviceName)) {
                event.deviceName = VitalClient.getInstance().getBuilder().getExtra("projectId") + "_" + VitalClient.getInstance().getBuilder().getExtra("subjectId");
            }
            EventData data = new EventData("LogRaw", event.deviceName, event, event.timestamp);
            data.setCollectTime(event.timestamp);
            list.add(data);
        }

        return list;

    }

    /**
     * Cancelling before arming means repeated calls replace the wait rather than stacking timers,
     * so at most one round is ever pending.
     */
    public void schedule(long delay) {
        timer.cancel(timerId);
        timerId = timer.timer(delay, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                uploadPending();
            }
        });
    }

    /**
     * Rows read per round. A round that uploads this many in full is taken as a sign of backlog,
     * and the next round starts at once.
     */
    private static final int BATCH_MAX_SIZE = 500; // max = 500

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * A SUCCESS result carries the uploaded events, and a FAILURE result carries the error with
     * events left null.
     */
    public static class BatchResult {
        public int index;
        public int state;
        public Throwable error;
        public List<LogEvent> events;

        public BatchResult(int index, Throwable t) {
            this.index = index;
            state = ResultState.FAILURE;
            error = t;
        }

        public BatchResult(int index, List<LogEvent> dataList) {
            this.index = index;
            events = dataList;
            state = ResultState.SUCCESS;
        }
    }

    public static class ResultState {
        public static int SUCCESS = 0;
        public static int FAILURE = -1;
    }

    /**
     * Groups chunk indices by error message. If chunks 1 and 3 fail with the same message, the map
     * holds that message mapped to [1, 3], which is logged once as "{ task index = [1,3], error
     * msg: ... }, ". deviceId is not used.
     */
    public void recordError(String deviceId, Map<String, List<Integer>> errorMap, int taskIndex, Throwable throwable) {
        List<Integer> indexList = errorMap.get(throwable.getMessage());
        if (indexList == null) {
            indexList = new ArrayList<>();
        }
        indexList.add(taskIndex);
        errorMap.put(throwable.getMessage(), indexList);
    }

    public UploadListener getListener() {
        return listener;
    }

    public UploaderStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    /**
     * Each early exit re-arms the timer for 10 s, so the loop keeps polling while uploads are
     * disallowed, the projectId extra is unset or the table is empty.
     */
    public void uploadPending() {
        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            schedule(RETRY_DELAY_MS);
            return;
        }
        final String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (projectId == null) {
            schedule(RETRY_DELAY_MS);
            return;
        }

        // query the oldest data
        final List<LogEvent> queryArray = DatabaseManager.getInstance().getLogEventDAO().queryOldestCount(BATCH_MAX_SIZE);
        if (ListUtils.isEmpty(queryArray)) {
            schedule(RETRY_DELAY_MS);
            return;
        }
        // Read only for the debug log line that follows.
        long totalCount = DatabaseManager.getInstance().getLogEventDAO().getCount();

        //splice
        final List<List<LogEvent>> spliceArrays = ArrayUtils.spliceArrays(queryArray, SPLICE_SIZE);
        LogUtils.d(LOG_TAG, "splice.size = " + spliceArrays.size() + ", query.size = " + queryArray.size() + ", totalCount = " + totalCount);

        final List<Observable<BatchResult>> observableList = new ArrayList<>();
        // One token is read for the whole round and shared by all chunks.
        String token = DataRtsUploader.getToken();
        for (int i = 0; i < spliceArrays.size(); i++) {
            observableList.add(uploadBatch(token, projectId, i, spliceArrays.get(i)));
        }
        // Set after all chunk observables are built, because building them does no network work
        // until zip subscribes.
        roundInFlight = true;

        // Example: 500 rows make 5 chunks with indices 0 to 4. If chunk 2 fails, successList holds
        // 400 events and the failure is logged under its message.
        Observable.zip(observableList, new Function<Object[], List<LogEvent>>() {
            @Override
            public List<LogEvent> apply(Object[] objects) throws Exception {
                StringBuilder errorBuilder = new StringBuilder();
                List<LogEvent> successList = new ArrayList<>();
                Map<String, List<Integer>> errorMap = new HashMap<>();
                for (Object object : objects) {
                    BatchResult result = (BatchResult) object;
                    if (result.state == ResultState.SUCCESS) {
                        successList.addAll(result.events);
                    } else {
                        recordError(projectId, errorMap, result.index, result.error);
                    }
                }
                Set<Map.Entry<String, List<Integer>>> entrySet = errorMap.entrySet();
                for (Map.Entry<String, List<Integer>> entry : entrySet) {
                    errorBuilder.append("{ task index = ").append(GSON.toJson(entry.getValue()))
                            .append(", error msg: ").append(entry.getKey()).append(" }, ");
                }
                if (!StringUtils.isEmpty(errorBuilder.toString())) {
                    LogUtils.w(LOG_TAG, errorBuilder.toString());
                }
                return successList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<List<LogEvent>>() {
            @Override
            public void onError(Throwable paramThrowable) {
                LogUtils.d(LOG_TAG, "upload error:" + paramThrowable.getMessage());
                roundInFlight = false;
                schedule(RETRY_DELAY_MS);
            }

            @Override
            public void onNext(List<LogEvent> dataList) {
                if (dataList.size() > 0) {
                    LogUtils.d(LOG_TAG, "upload log event finish: " + dataList.size());
                }

                roundInFlight = false;
                // The next round starts at once only when all 500 rows succeeded (5 chunks of
                // 100). Any partial success or empty result waits 10 s, so failed rows are retried
                // on that slower cadence.
                schedule(dataList.size() >= BATCH_MAX_SIZE ? IMMEDIATE_DELAY_MS : RETRY_DELAY_MS);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that handleBackPress can dispose the running round.
                roundDisposable = d;
            }

        });
    }


}
