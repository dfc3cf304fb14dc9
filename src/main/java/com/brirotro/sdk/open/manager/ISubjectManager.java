/*
 * Subject operations: registering a subject id, binding a sensor to a subject, and uploading cloud
 * events, each with a callback form and, for binding and upload, a form without one.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

public interface ISubjectManager {
    void bindDevice(String sensorId, String projectId, String subjectId, long time);

    void bindDevice(String sensorId, String projectId, String subjectId, long time, Callback callback);

    void eventUpload(String projectId, List<CloudEvent> list, Callback callback);

    void eventUpload(String projectId, CloudEvent... cloudEventArr);

    void register(String projectId, String subjectId, Callback callback);
}
