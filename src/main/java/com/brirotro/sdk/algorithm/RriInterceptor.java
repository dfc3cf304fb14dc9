/*
 * Runs the RR intervals of each accepted sample through a per-instance HRCalculator and writes the
 * calculator's output intervals back over the input. accept drops samples from firmware marked to
 * skip, samples without time or intervals, and every sample after destroy has released the
 * calculator. When the calculator reports a change, the whole result is logged as JSON through a
 * Gson instance whose char[] adapter writes characters as integer codes.
 */
package com.brirotro.sdk.algorithm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.core.hr.HRCalculator;
import com.brirotro.sdk.core.hr.HRResult;
import com.brirotro.sdk.interceptor.BaseInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.lang.reflect.Type;

public class RriInterceptor extends BaseInterceptor {

    public static final String TAG = "RRI_Interceptor";

    public HRCalculator hrCalculator;
    public Gson gson;
    /**
     * Used only to label log messages.
     */
    public boolean flash;

    public RriInterceptor(Device mDevice, boolean flash) {
        super(mDevice, flash);
        this.flash = flash;
        hrCalculator = new HRCalculator();
        // The calculator is initialized once here and released in destroy.
        hrCalculator.init();
        GsonBuilder gsonBuilder = new GsonBuilder();
        CharArrayTypeAdapter caa = new CharArrayTypeAdapter();
        // Registered so that any char[] reached while logging a result is written as numbers.
        gsonBuilder.registerTypeAdapter(char[].class, caa);
        gson = gsonBuilder.create();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Nulling the calculator makes accept return false from then on, so process never runs on
        // a released calculator.
        if (hrCalculator != null) {
            hrCalculator.destroy();
            hrCalculator = null;
        }
    }

    @Override
    public boolean accept(SampleData data) {
        String firmwareVersion = DeviceInfoUtils.getFwVersion(device);
        // Checked first, so samples from a firmware and model pair marked to skip are dropped
        // whatever they contain.
        if (FirmwareCompatibility.shouldSkipRri(firmwareVersion, device.getModel())) {
            return false;
        }
        Long time = data.getData(DataType.DataKey.time);
        int[] rri = data.getData(DataType.DataKey.rri);
        if (time == null) {
            logD(TAG, "flash:" + flash + ", time is null, ignore HRInterceptor");
            return false;
        }
        if (ListUtils.isEmpty(rri)) {
            logD(TAG, "flash:" + flash + ", rri is empty, ignore HRInterceptor");
            return false;
        }
        if (hrCalculator == null) {
            return false;
        }
        return super.accept(data);
    }

    @Override
    public SampleData process(SampleData data) {
        // Time and intervals are non-null here because accept checked them. The result's dest_rri
        // replaces the input intervals even when is_modified is false.
        HRResult hrResult = hrCalculator.calculate(data.<Long>getData(DataType.DataKey.time), data.<int[]>getData(DataType.DataKey.rri));
        data.putData(DataType.DataKey.rri, hrResult.dest_rri);
        // Logging only modified results keeps JSON serialization off the common path.
        if (hrResult.is_modified) {
            logD(TAG, "flash:" + flash + ", instanceId(" + hrCalculator.getInstanceId() + "): " + gson.toJson(hrResult));
        }
        return data;
    }

    /**
     * Gson adapter that writes a char[] as a JSON array of integer codes and reads such an array
     * back, so {'A','B'} becomes [65,66].
     */
    public static class CharArrayTypeAdapter
            implements JsonSerializer<char[]>, JsonDeserializer<char[]> {
        @Override
        public JsonElement serialize(char[] src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return JsonNull.INSTANCE;
            }
            JsonArray ret = new JsonArray();
            for (int i = 0; i < src.length; i++) {
                ret.add((int) src[i]);
            }
            return ret;
        }

        @Override
        public char[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) {
                return null;
            }
            // A non-array element makes getAsJsonArray throw, and the exception propagates out of
            // deserialize.
            JsonArray asJsonArray = json.getAsJsonArray();
            char[] ret = new char[asJsonArray.size()];
            for (int i = 0; i < asJsonArray.size(); i++) {
                // The cast keeps the low 16 bits, so 65 gives 'A' and 65601 also gives 'A'.
                ret[i] = (char) asJsonArray.get(i).getAsInt();
            }
            return ret;
        }
    }
}
