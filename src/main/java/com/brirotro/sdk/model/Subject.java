/*
 * Plain data holders for a subject bound to a sensor: Subject carries its ids, time, upload flag
 * and extras, and BindBean pairs a sensor id with a subject id at a time.
 */
package com.brirotro.sdk.model;

import java.util.Map;

/**
 * 体征仪绑定的客户 的信息
 */
public class Subject {
    public static class BindBean {
        public String sensorId;
        public String subjectId;
        public long time;

        public BindBean(String sensorId, String subjectId, long time) {
            this.sensorId = sensorId;
            this.subjectId = subjectId;
            this.time = time;
        }
    }

    public String subjectId;
    public String projectId;
    public String deviceId;
    public long time;
    public boolean uploaded;
    public Map<String, Object> extras;
}
