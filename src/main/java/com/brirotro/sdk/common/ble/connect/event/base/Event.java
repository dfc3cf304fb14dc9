/*
 * A base event with a string key, "Event" by default, and a map of named values that subclasses
 * use to carry payloads.
 */
package com.brirotro.sdk.common.ble.connect.event.base;

import java.util.HashMap;
import java.util.Map;

public class Event {

    private String key;
    private Map<String, Object> datas;

    public Event() {
        this.key = "Event";
        this.datas = new HashMap<>();
    }

    /**
     * A repeated key replaces its earlier value, as HashMap.put does.
     */
    public void addData(String key, Object val) {
        datas.put(key, val);
    }

    /**
     * Returns null both for an absent key and for a key mapped to null; otherwise returns the
     * stored object cast to the caller's T.
     */
    public <T> T getData(String key) {
        if (datas.get(key) == null) return null;
        try {
            return (T) datas.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
