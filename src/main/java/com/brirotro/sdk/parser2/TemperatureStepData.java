package com.brirotro.sdk.parser2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Temperature and step values of a packet, by data key, as the temperature-and-steps parsers
 * produce them; ComposeUnit adds them to its sample map.
 */
public class TemperatureStepData implements Serializable {
    public final HashMap<String, Object> values = new HashMap<>();

    public Map<String, Object> toMap() {
        // A shallow copy: adding or removing keys in it leaves values unchanged.
        return new HashMap<>(values);
    }
}
