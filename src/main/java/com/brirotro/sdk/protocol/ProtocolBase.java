/*
 * Gathers raw field bytes from incoming frames under string keys and decodes them. Subclasses call
 * appendMeta as frames arrive, so the bytes for one key build up across frames in metaDataMap.
 * buildResult then runs each key through its parser in parserManager and adds a millisecond
 * timestamp made from the seconds and millis fields. The registry is filled once, in the
 * constructor, through registerParsers. clearMeta empties the buffers between collections.
 */
package com.brirotro.sdk.protocol;

import androidx.annotation.CallSuper;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.parser2.BitOneFlagParser;
import com.brirotro.sdk.parser2.BitTwoFlagParser;
import com.brirotro.sdk.parser2.Crc16Parser;
import com.brirotro.sdk.parser2.EcgParser;
import com.brirotro.sdk.parser2.ExtraDataKey;
import com.brirotro.sdk.parser2.FloatParser;
import com.brirotro.sdk.parser2.Motion6BytesParser;
import com.brirotro.sdk.parser2.ParserRegistry;
import com.brirotro.sdk.parser2.RemainderParser;
import com.brirotro.sdk.parser2.RwlParser;
import com.brirotro.sdk.parser2.Temperature2Parser;
import com.brirotro.sdk.parser2.TimeParser;
import com.brirotro.sdk.parser2.UnsignedBytesParser;
import com.brirotro.sdk.parser2.UnsignedIntParser;
import com.brirotro.sdk.parser2.UnsignedShortArrayParser;
import com.brirotro.sdk.parser2.UnsignedShortParser;

import org.apache.commons.lang3.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

public class ProtocolBase {

    /**
     * Each key maps to the concatenation of every slice appended for it since the last clearMeta.
     */
    public Map<String, byte[]> metaDataMap = new HashMap<>();
    public ParserRegistry parserManager;

    /**
     * registerParsers is overridable and runs inside the base constructor, so a subclass override
     * executes before that subclass's field initializers and constructor body and must not depend
     * on them.
     */
    public ProtocolBase() {
        parserManager = new ParserRegistry();
        registerParsers(parserManager);
    }

    /**
     * Returns a new array holding a followed by b[off..off+len), with a null a counting as empty;
     * an out-of-range slice makes System.arraycopy throw. Example: a={1,2}, b={9,8,7}, off 1, len
     * 2 gives {1,2,8,7}.
     */
    public static byte[] appendBytes(byte[] a, byte[] b, int off, int len) {
        a = a == null ? new byte[0] : a;
        byte[] b2 = new byte[len];
        System.arraycopy(b, off, b2, 0, len);
        return ArrayUtils.addAll(a, b2);
    }


    /**
     * Long.MIN_VALUE marks "no time". A Long from the seconds parser is scaled to milliseconds,
     * and a millis Integer is added only when that result is positive: 100 seconds and 250 give
     * 100250, while 0 seconds ignores millis.
     */
    public Long getTimestamp(Map<String, byte[]> metaDataMap) {
        Long timestamp = Long.MIN_VALUE;
        byte[] bytes = metaDataMap.get(ExtraDataKey.secondsKey);
        if (bytes != null) {
            Object secondD = parserManager.parse(ExtraDataKey.secondsKey, bytes);
            if(secondD instanceof Long){
                timestamp = (Long) secondD *1000L;
            }
        }
        bytes = metaDataMap.get(ExtraDataKey.millisKey);
        if (bytes != null && timestamp > 0) {
            Object milliD = parserManager.parse(ExtraDataKey.millisKey, bytes);
            if(milliD instanceof Integer){
                timestamp = timestamp + (Integer)milliD;
            }
        }
        return timestamp;
    }

    /**
     * The cast is unchecked, so the caller's expected type must match what the key's parser
     * returns, or a ClassCastException appears where the result is used.
     */
    public <T> T decodeValue(String key, byte[] bytes) {
        return (T) parserManager.parse(key, bytes);
    }

    /**
     * The timestamp goes in first, then every non-null key is decoded by its parser, so the
     * seconds and millis bytes also appear under their own keys.
     */
    public Map<String, Object> buildResult(boolean crcResult, Map<String, byte[]> metaDataMap) {
        Map<String, Object> sampleData = new HashMap<>();
        sampleData.put(DataType.DataKey.time, getTimestamp(metaDataMap));
        for (Map.Entry<String, byte[]> entry : metaDataMap.entrySet()) {
            String key = entry.getKey();
            if(key!=null) {
                sampleData.put(key, parserManager.parse(key, entry.getValue()));
            }
        }
        return sampleData;
    }

    /**
     * Overrides must call super so that the base keys are registered before their own entries.
     */
    @CallSuper
    public void registerParsers(ParserRegistry parserManager) {
        parserManager.register(ExtraDataKey.millisKey, new RemainderParser());
        parserManager.register(ExtraDataKey.secondsKey, new TimeParser());
        parserManager.register(DataType.DataKey.leadOn, new BitOneFlagParser());
        parserManager.register(DataType.DataKey.activity, new BitTwoFlagParser());
        parserManager.register(DataType.DataKey.hr, new UnsignedBytesParser());
        parserManager.register(DataType.DataKey.battery, new UnsignedIntParser());
        parserManager.register(DataType.DataKey.rri, new UnsignedShortArrayParser());
        parserManager.register(DataType.DataKey.rwl, new RwlParser());
        parserManager.register(DataType.DataKey.acc, new Motion6BytesParser());
        parserManager.register(DataType.DataKey.accMinor, new Motion6BytesParser());
        parserManager.register(DataType.DataKey.ecg, new EcgParser());
        parserManager.register(DataType.DataKey.temperature, new FloatParser());
        parserManager.register(ExtraDataKey.temperatureAndStepsKey, new Temperature2Parser());
        parserManager.register(ExtraDataKey.crc16FwKey, new UnsignedShortParser());
        parserManager.register(ExtraDataKey.crc16BytesKey, new Crc16Parser());
    }

    /**
     * Adds length bytes from frame at offset after whatever the key already holds, so the order of
     * the calls sets the byte order of the field.
     */
    public void appendMeta(String key, byte[] frame, int offset, int length) {
        byte[] bytes = metaDataMap.get(key);
        bytes = appendBytes(bytes, frame, offset, length);
        metaDataMap.put(key, bytes);
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes the buffered field;
     * getRawMeta behaves the same way.
     */
    public byte[] getMeta(String key) {
        return metaDataMap.get(key);
    }

    public void putMeta(String key, byte[] value) {
        metaDataMap.put(key, value);
    }

    public byte[] getRawMeta(String key) {
        return metaDataMap.get(key);
    }

    public void clearMeta() {
        metaDataMap.clear();
    }

}
