/*
 * Gson deserializer that rebuilds a SampleData from a JSON object, copying its id, identity
 * strings, device model, time and extras object. Besides the stored field names, it accepts
 * alternative spellings such as deviceId and recordTime, which IVitalData.format writes.
 */
package com.brirotro.sdk.model.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;

import java.lang.reflect.Type;

public class SampleDataDeserializer implements JsonDeserializer<SampleData>,IDataDeserializer {

    @Override
    public SampleData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
        SampleData data = null;

        // A missing or JSON-null input yields null, not an empty SampleData. An element that is
        // not an object makes getAsJsonObject throw.
        if(json != null && !json.isJsonNull()){
            JsonObject jsonObject = json.getAsJsonObject();

            if(jsonObject != null && !jsonObject.isJsonNull()){
                data = new SampleData();

                if(jsonObject.has("id")){
                    data.id = jsonObject.get("id").getAsLong();
                }

                // Both deviceID and deviceId are accepted, and deviceID wins when both are
                // present. deviceModel over deviceType and time over recordTime are resolved the
                // same way.
                if(jsonObject.has("deviceID")){
                    data.deviceID = jsonObject.get("deviceID").getAsString();
                }else if(jsonObject.has("deviceId")){
                    data.deviceID = jsonObject.get("deviceId").getAsString();
                }

                if(jsonObject.has("deviceSN")) {
                    data.deviceSN = jsonObject.get("deviceSN").getAsString();
                }

                if(jsonObject.has("deviceName")) {
                    data.deviceName = jsonObject.get("deviceName").getAsString();
                }

                if(jsonObject.has("deviceModel")){
                    // Going through the context lets any adapter registered for DeviceModel
                    // perform the conversion.
                    data.deviceModel = context.deserialize(jsonObject.get("deviceModel"), DeviceModel.class);
                }else if(jsonObject.has("deviceType")){
                    data.deviceModel = context.deserialize(jsonObject.get("deviceType"), DeviceModel.class);
                }

                // When neither time field is present, the record gets -1 as its time.
                long time = -1L;
                if(jsonObject.has("time")){
                    time =jsonObject.get("time").getAsLong();
                }else if(jsonObject.has("recordTime")){
                    time =jsonObject.get("recordTime").getAsLong();
                }
                data.setTime(time);

                if(jsonObject.has("extras") && jsonObject.get("extras").isJsonObject()){
                    // The extras object is decoded by deserializeSampleData. A missing or
                    // non-object extras value leaves data.extras as the new SampleData set it.
                    data.extras = deserializeSampleData(jsonObject.get("extras").getAsJsonObject(), typeOfT, context);
                }
            }
        }

        return data;
    }
}
