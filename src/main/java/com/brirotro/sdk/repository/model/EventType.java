/*
 * Names the event types as String constants whose values equal their identifiers; interface fields
 * are implicitly public static final, so callers get these strings inlined at compile time and
 * need recompiling if a value changes.
 */
package com.brirotro.sdk.repository.model;

/**
 * 数据类型
 **/

public interface EventType {

    String EcgDeviceStatus = "EcgDeviceStatus";
    String TemperatureDeviceStatus = "TemperatureDeviceStatus";
    String WellnessDeviceStatus = "WellnessDeviceStatus";

    String WellnessDailyStats = "WellnessDailyStats";

    String WellnessRaw = "WellnessRaw";
    String WellnessProcessed = "WellnessProcessed";

    String EcgRaw = "EcgRaw";
    String EcgProcessed = "EcgProcessed";


    String BPRaw = "BPRaw";
    String LogRaw = "LogRaw";

    String TemperatureRaw = "TemperatureRaw";
    String TemperatureProcessed = "TemperatureProcessed";
    String EcgBp = "EcgBp";//心电血压

    // Oxi
    String SpO2Raw = "SpO2Raw";
    // Glucose
    String GlucoseRaw = "GlucoseRaw";
}
