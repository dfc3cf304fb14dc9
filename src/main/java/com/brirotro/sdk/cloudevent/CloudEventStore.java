/*
 * Keeps one CloudEvent per id in the default MMKV instance, stored as UTF-8 JSON bytes under
 * "sensorEvent_" plus the id. load and save are the plain read and write. saveProjectId and
 * saveSubjectId read, change one field and write back, so fields already stored for that id are
 * kept.
 */
package com.brirotro.sdk.cloudevent;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CloudEventStore {

    public static final String KEY_PREFIX = "sensorEvent";

    public static Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    /**
     * 加载
     */
    public static CloudEvent load(String id) {
        String key = KEY_PREFIX + "_" + id;
        MMKV mmkv = VivaLINKMMKV.defaultMMKV();
        byte[] content = mmkv.decodeBytes(key, null);
        // A missing key gives null, not an empty event; the setters below create a new event in
        // that case.
        if (content == null) {
            return null;
        }
        String body = new String(content, StandardCharsets.UTF_8);
        Map<String, Object> map = CloudEvent.fromJson(body);
        CloudEvent event = new CloudEvent();
        // The parsed map is copied into a new CloudEvent as its entries.
        event.putAll(map);
        return event;
    }

    /**
     * 保存
     */
    public static void save(String id, CloudEvent event) {
        String key = KEY_PREFIX + "_" + id;
        MMKV mmkv = VivaLINKMMKV.defaultMMKV();
        byte[] data = event.toJson().getBytes(StandardCharsets.UTF_8);
        // Replaces any earlier value under the same key.
        mmkv.encode(key, data);
    }

    /**
     * 保存项目id
     *
     * @param id        设备id
     * @param projectId 项目id
     */
    public static void saveProjectId(String id, String projectId) {
        CloudEvent event = load(id);
        if (event == null) {
            event = new CloudEvent();
        }
        event.setProjectId(projectId);
        save(id, event);
    }

    /**
     * 保存subjectId
     *
     * @param id        设备id
     * @param subjectId subjectId
     */
    public static void saveSubjectId(String id, String subjectId) {
        CloudEvent event = load(id);
        if (event == null) {
            event = new CloudEvent();
        }
        event.setSubjectId(subjectId);
        save(id, event);
    }


}
