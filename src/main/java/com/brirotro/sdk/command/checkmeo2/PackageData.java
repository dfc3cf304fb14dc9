/*
 * Collects package payload bytes alongside header, CRC and command fields, and decodes payloads
 * into maps for a callback. addBytes accumulates fragments, and isFull reports completion once the
 * length equals totalSize. totalSize must be set first, because its default of Integer.MAX_VALUE
 * means nothing is cut off and isFull never turns true.
 */
package com.brirotro.sdk.command.checkmeo2;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.GSON;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PackageData {
    public byte header;
    public byte crc8;//CRC8

    public byte nCMD;
    public byte CMD;

    public byte[] buf = new byte[0];

    public int bufSize;
    public int packageNumber;
    public int totalSize = Integer.MAX_VALUE;
    public byte[] data = new byte[0];


    /**
     * Joins buf after data with ArrayUtils.contact, then cuts the result to totalSize bytes,
     * dropping any excess. Example: with totalSize 10 and 8 bytes held, adding 5 gives 13, which
     * is trimmed to 10.
     */
    public void addBytes(byte... buf) {
        byte[] newbuf = ArrayUtils.contact(this.data, buf);
        this.data = newbuf;
        if (newbuf.length > totalSize) {
            this.data = Arrays.copyOfRange(newbuf, 0, totalSize);
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return data.length;
    }

    public boolean isFull() {
        return data.length==totalSize;
    }

    private void parseDeviceInfo(byte[] buf, Callback callback) {
        // Decodes with the platform default charset and trims surrounding whitespace and control
        // bytes before parsing the JSON. The LinkedHashMap keeps the keys in order.
        String deviceInfo = new String(buf).trim();
        Map<String, Object> map = GSON.fromJson(deviceInfo, new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
        if (callback != null) {
            callback.onComplete(map);
        }
    }


    /**
     * byte offset: 0   1   3   7   8   9
     * bytes len:   1   2   4   1   1   4
     */
    private void parserRealTimeData(byte[] buf,Callback callback) {
        // buf must hold at least 9 bytes. copyOfRange zero-fills any bytes missing up to index 13.
        byte spo2 = ByteBuffer.wrap(Arrays.copyOfRange(buf, 0,1)).get();
        short pr = ByteBuffer.wrap(Arrays.copyOfRange(buf, 1,3)).order(ByteOrder.LITTLE_ENDIAN).getShort();
        int steps = ByteBuffer.wrap(Arrays.copyOfRange(buf, 3,7)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte battery = ByteBuffer.wrap(Arrays.copyOfRange(buf, 7,8)).get();
        byte chargerStatus = ByteBuffer.wrap(Arrays.copyOfRange(buf, 8,9)).get();
        int reserve = ByteBuffer.wrap(Arrays.copyOfRange(buf, 9,13)).order(ByteOrder.LITTLE_ENDIAN).getInt();

        Map<String, Object> map = new LinkedHashMap<>();
        // The & 0xff reads the byte as unsigned, so a raw 0xC8 gives 200 instead of -56.
        map.put("spo2", spo2 & 0xff);
        map.put("pr", pr & 0xff);
        map.put("steps", steps & 0xff);
        map.put("battery", battery & 0xff);
        map.put("chargerStatus", chargerStatus & 0xff);
        map.put("reserve", reserve & 0xff);

        if(callback!=null)
            callback.onComplete(map);
    }
}
