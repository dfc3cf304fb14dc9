/*
 * Uploads stored cloud events in a polling loop on the main thread's Handler. pollTask reads up to
 * 200 of the oldest CloudEvent rows, and dispatch splits them into userEvent and sensorEvent
 * lists, dropping other types, then requests a token. User events are sent first and sensor events
 * after, and each group's rows are deleted when its upload succeeds. The loop then polls again 15
 * s later. A generation counter, bumped by cancelPending, lets late callbacks from a stopped or
 * restarted chain exit without re-arming the loop. init must run before dispatch because it
 * creates manager.
 */
package com.brirotro.sdk.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.cloud.UploadRepository;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.open.manager.SubjectManagerInternal;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.upload.DataRtsUploader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubjectUploader {

    public static final String SUBJECT_TAG = "SubjectUploader";
    public static final int RETRY_DELAY_MS = 1000 * 15;


    public Context context;

    public SubjectManagerInternal manager;

    public Handler handler;

    public UploadRepository repository;


    public Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            List<CloudEvent> allArray = DatabaseManager.getInstance().getCloudEventDAO().queryOldestCount(BATCH_SIZE);
            dispatch(allArray);
        }
    };

    public SubjectUploader() {
        handler = new Handler(Looper.getMainLooper());
        repository = UploadRepository.getInstance();
    }

    public static SubjectUploader getInstance() {
        return SingletonHolder.getInstance();
    }

    public void start() {
        // Because reschedule calls cancelPending first, starting also invalidates any chain
        // already in flight.
        reschedule(0L);
    }

    public void reschedule(long delay) {
        cancelPending();
        handler.postDelayed(pollTask, delay);
    }

    public static class SingletonHolder {
        public static final SubjectUploader instance = new SubjectUploader();

        public static SubjectUploader getInstance() {
            return instance;
        }
    }


    public void init(Context context) {
        this.context = context;
        this.manager = new SubjectManagerInternal();
    }

    public static final int BATCH_SIZE = 200;

    public static class TokenHolder {
        public String token;
    }

    public void uploadSensorEvents(final String token, String projectId, final List<CloudEvent> sensorEvents) {
        if (sensorEvents.size() <= 0) {
            handler.postDelayed(pollTask, RETRY_DELAY_MS);
            return;
        }

        // The generation is captured before the network call so postNext can tell whether stop or
        // reschedule ran meanwhile.
        final int gen = generation;
        manager.realSensorEvent(token, projectId, sensorEvents, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                CloudEvent[] objects = new CloudEvent[sensorEvents.size()];
                DatabaseManager.getInstance().getCloudEventDAO().delete(sensorEvents.toArray(objects));
                postNext(gen);
            }

            @Override
            public void onError(int code, String message) {
                postNext(gen);
            }
        });
    }

    /**
     * Sensor events are sent only after the user events succeed. A user-event error skips the
     * sensor upload and waits 15 s, so neither group's rows are deleted that round.
     */
    public void uploadUserEvents(final String token, String projectId, final List<CloudEvent> userEvents, final List<CloudEvent> sensorEvents) {
        if (userEvents.size() <= 0) {
            uploadSensorEvents(token, projectId, sensorEvents);
            return;
        }
        final int gen = generation;
        manager.realUserEvent(token, projectId, userEvents, new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                CloudEvent[] objects = new CloudEvent[userEvents.size()];
                // The delete runs before the generation check, so rows already accepted by the
                // server are removed even if the chain was cancelled while the call was out.
                DatabaseManager.getInstance().getCloudEventDAO().delete(userEvents.toArray(objects));
                if (gen != generation) {
                    return;
                }
                uploadSensorEvents(token, projectId, sensorEvents);
            }

            @Override
            public void onError(int code, String message) {
                postNext(gen);
            }
        });
    }


    public void dispatch(List<CloudEvent> allArray) {
        // These waits and the empty-list wait in uploadSensorEvents post without checking the
        // generation.
        if (allArray.isEmpty()) {
            handler.postDelayed(pollTask, RETRY_DELAY_MS);
            return;
        }
        final String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (projectId == null) {
            handler.postDelayed(pollTask, RETRY_DELAY_MS);
            return;
        }
        final List<CloudEvent> userEvents = new ArrayList<>();
        final List<CloudEvent> sensorEvents = new ArrayList<>();
        // Events of any other type go into neither list, so they are neither uploaded nor deleted
        // and come back in the next query.
        for (CloudEvent event : allArray) {
            if ("userEvent".equals(event.getType())) {
                userEvents.add(event);
            } else if ("sensorEvent".equals(event.getType())) {
                sensorEvents.add(event);
            }
        }
        final int gen = generation;
        DataRtsUploader.getInstance().requestToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                if (gen != generation) {
                    return;
                }
                String token = (String) result.get("token");
                uploadUserEvents(token, projectId, userEvents, sensorEvents);
            }

            @Override
            public void onError(int code, String message) {
                postNext(gen);
            }
        }, false);

    }


    public void stop() {
        cancelPending();
    }


    /**
     * Incremented only by cancelPending. A callback holding an older value stops its chain instead
     * of posting pollTask again.
     */
    private volatile int generation;

    private void postNext(int gen) {
        if (gen == generation) {
            handler.postDelayed(pollTask, RETRY_DELAY_MS);
        }
    }

    public void cancelPending() {
        generation++;
        // Passing null removes every pending callback and message on this Handler, including any
        // queued pollTask.
        handler.removeCallbacksAndMessages(null);
    }
}
