/*
 * Offers the same subject operations as SubjectManager by forwarding each call to its own
 * SubjectManager instance. It adds two methods that send sensor or user events with a token the
 * caller already holds.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

public class SubjectManagerInternal implements ISubjectManager {

    public SubjectManager manager = new SubjectManager();

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time) {
        manager.bindDevice(sensorId, projectId, subjectId, time);
    }

    @Override
    public void eventUpload(String projectId, CloudEvent... events) {
        manager.eventUpload(projectId, events);
    }

    /**
     * Skips the token request and goes straight to the sorted sensor upload, so the list is
     * reordered in place and must not be empty.
     */
    public void realSensorEvent(String token, String projectId, List<CloudEvent> list, Callback callback) {
        manager.uploadSensorEvents(token, projectId, list, callback);
    }

    /**
     * Skips the token request and sends the list through the batch user-event upload.
     */
    public void realUserEvent(String token, String projectId, List<CloudEvent> list, Callback callback) {
        manager.uploadUserEvents(token, projectId, list, callback);
    }

    @Override
    public void register(String projectId, String subjectId, Callback callback) {
        manager.register(projectId, subjectId, callback);
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time, Callback callback) {
        manager.bindDevice(sensorId, projectId, subjectId, time, callback);
    }

    @Override
    public void eventUpload(String projectId, List<CloudEvent> list, Callback callback) {
        manager.eventUpload(projectId, list, callback);
    }
}
