/*
 * Static helpers that convert SampleData objects and arrays to bytes and back by delegating each
 * call to the V2 and V1 utility classes.
 */
package com.brirotro.sdk.open.proto.flatbuffer;

import com.brirotro.sdk.model.SampleData;

/**
 * Uses the V2 format first and falls back to V1 when that fails.
 */
public class FBS_SampleDataUtils {

  public static SampleData deserializeSampleData(byte[] bytes) {
    try {
      return V2_FBS_SampleDataUtils.deserializeSampleData(bytes);
    } catch (Throwable e) {
      // Any Throwable from V2, errors included, is discarded here; if V1 also fails, only V1's
      // exception reaches the caller.
      return V1_FBS_SampleDataUtils.deserializeSampleData(bytes);
    }
  }

  public static SampleData[] deserializeSampleDataArray(byte[] bytes){
    try {
      return V2_FBS_SampleDataUtils.deserializeSampleDataArray(bytes);
    } catch (Throwable e) {
      return V1_FBS_SampleDataUtils.deserializeSampleDataArray(bytes);
    }
  }

  public static byte[] serializeSampleData(SampleData sampleData){
    // Single objects are always written in V2 form, with no V1 fallback.
    return V2_FBS_SampleDataUtils.serializeSampleData(sampleData);
  }

  public static byte[] serializeSampleDataArray(SampleData[] sampleDataArray){
    try {
      return V2_FBS_SampleDataUtils.serializeSampleDataArray(sampleDataArray);
    } catch (Throwable e) {
      return V1_FBS_SampleDataUtils.serializeSampleDataArray(sampleDataArray);
    }
  }

}
