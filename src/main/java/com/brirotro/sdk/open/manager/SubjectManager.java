/*
 * Implements the subject operations against the cloud API. Each networked call first gets a token
 * from DataRtsUploader, then runs an RxJava request on Schedulers.io(), and one of the observer
 * classes receives the results on the Android main thread. On a 401 reply the observer gets a new
 * token and calls back into uploadSensorEvents, uploadUserEvents or registerWithToken, so those
 * three methods are the re-entry points for retries. The projectId and subjectId client extras are
 * written by register, by the four-argument bindDevice, and after a successful bind or
 * registration.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.cloud.UploadRepository;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.upload.DataRtsUploader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SubjectManager implements ISubjectManager {
    /**
     * For example, "ab_12" matches, while "ab.12" fails on the dot. The star also matches an empty
     * string, but register rejects that earlier through isBlank.
     */
    public String subjectIdPattern = "^[0-9a-zA-Z-_]*$";
    public UploadRepository cloudApi = UploadRepository.getInstance();

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time) {
        VitalClient.getInstance().putExtra("projectId", projectId);
        VitalClient.getInstance().putExtra("subjectId", subjectId);
    }

    @Override
    public void eventUpload(String projectId, CloudEvent... events) {
        DatabaseManager.postCloudEventSave(events);
    }

    @Override
    public void register(String projectId, String subjectId, Callback callback) {
        // The checks run in this order, and each one reports 4201 and stops: a null or
        // whitespace-only id, more than 16 characters (16 passes, 17 fails), then the character
        // pattern.
        if (StringUtils.isBlank(subjectId)) {
            callback.onError(4201, "subject id should not be empty");
            return;
        }
        if (subjectId.length() > 16) {
            callback.onError(4201, "Please input Subject ID less than 16 characters");
            return;
        }
        if (!Pattern.compile(subjectIdPattern).matcher(subjectId).matches()) {
            callback.onError(4201, "wrong subject id format, characters should be in range [0-9a-zA-Z-_]");
            return;
        }
        // Written before the token request, so these extras hold the new ids even if the token
        // request or the registration later fails.
        VitalClient.getInstance().putExtra("projectId", projectId);
        VitalClient.getInstance().putExtra("subjectId", subjectId);

        DataRtsUploader.getInstance().requestToken(new Callback() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onComplete(Map<String, Object> params) {
                String token = (String) params.get("token");

                registerWithToken(SubjectManager.this, token, projectId, subjectId, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        }, false);
    }

    /**
     * Runs the request on Schedulers.io() and delivers results on the Android main thread, so
     * callbacks may touch UI.
     */
    public void uploadUserEvents(String token, String projectId, List<CloudEvent> list, Callback callback) {
        // Uses the batch endpoint; EventUploadObserver handles the reply and may call this method
        // again after a 401.
        cloudApi.pushCloudEventsBatch(token, projectId, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EventUploadObserver(this, callback, projectId, list));
    }

    /**
     * Sorts the caller's list in place before sending, so the caller sees the new order; an empty
     * list throws at list.get(size - 1).
     */
    public void uploadSensorEvents(String token, String projectId, List<CloudEvent> list, Callback callback) {
        // order by "time", falling back to "recordTime", then to the current time
        Collections.sort(list,
                (cloudEvent1, cloudEvent2) -> {
                    // An event with neither key takes the clock at comparison time, so it sorts
                    // after events stamped in the past. For example, A with time 100 and B with
                    // only recordTime 50 sort as B, A.
                    long recordTime1 = System.currentTimeMillis();
                    if (cloudEvent1.getValue("time") == null) {
                        if (cloudEvent1.getValue("recordTime") != null) {
                            recordTime1 = (long) cloudEvent1.getValue("recordTime");
                        }
                    } else {
                        recordTime1 = (long) cloudEvent1.getValue("time");
                    }
                    long recordTime2 = System.currentTimeMillis();
                    if (cloudEvent2.getValue("time") == null) {
                        if (cloudEvent2.getValue("recordTime") != null) {
                            recordTime2 = (long) cloudEvent2.getValue("recordTime");
                        }
                    } else {
                        recordTime2 = (long) cloudEvent2.getValue("time");
                    }
                    return Long.compare(recordTime1, recordTime2);
                });
        CloudEvent lastEvent = list.get(list.size() - 1);
        // Uses the single-request endpoint. On a 200 reply BindObserver saves the sorted events to
        // CloudEventStore, and after a 401 it may re-enter this method.
        cloudApi.pushCloudEvents(token, projectId, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BindObserver(this, callback, list, projectId));
    }

    /**
     * Shared by register's token callback and RegisterRetryCallback; it only forwards to
     * registerSubject on the given manager.
     */
    public static void registerWithToken(SubjectManager subjectManager, String token, String projectId, String subjectId, Callback callback) {
        subjectManager.registerSubject(token, projectId, subjectId, callback);
    }

    public final void registerSubject(String token, String projectId, String subjectId, Callback callback) {
        // Each call subscribes a new RegisterObserver, which holds the ids and callback that a
        // later retry needs.
        cloudApi.fetchSubject(token, projectId, subjectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RegisterObserver(this, projectId, subjectId, callback));
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time, Callback callback) {
        // Wraps the bind in one sensorEvent CloudEvent carrying the sensor, project, subject and
        // time, and sends it through uploadSensorEvents once a token arrives.
        DataRtsUploader.getInstance().requestToken(new Callback() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onComplete(Map<String, Object> params) {
                String token = (String) params.get("token");

                List<CloudEvent> cloudEvents = new ArrayList<>();
                CloudEvent cloudEvent = new CloudEvent();
                cloudEvent.setType("sensorEvent");
                cloudEvent.setSensorId(sensorId);
                cloudEvent.setProjectId(projectId);
                cloudEvent.setSubjectId(subjectId);
                cloudEvent.setTime(time);
                cloudEvents.add(cloudEvent);

                uploadSensorEvents(token, projectId, cloudEvents, new Callback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onComplete(Map<String, Object> params) {
                        // The caller is notified before the extras are written, so code running
                        // inside onComplete still sees the previous projectId and subjectId.
                        callback.onComplete(params);
                        VitalClient.getInstance().putExtra("projectId", projectId);
                        VitalClient.getInstance().putExtra("subjectId", subjectId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        }, false);
    }

    @Override
    public void eventUpload(String projectId, List<CloudEvent> list, Callback callback) {

        // Passes false to requestToken, while the 401 retries pass true; uploadUserEvents then
        // sends the list as given.
        DataRtsUploader.getInstance().requestToken(new Callback() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onComplete(Map<String, Object> params) {
                String token = (String) params.get("token");

                uploadUserEvents(token, projectId, list, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        }, false);
    }
}
