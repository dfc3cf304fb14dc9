/*
 * Holds the hex-string packet headers and message types, the fixed decryption key, the temperature
 * scale and the tag mode that ThermometerDevice uses when it decodes patch packets.
 */
package com.brirotro.sdk.thermometer;

public class ProtocolConstants {

    public static String PACKET_HEADER_A = "0401008f";
    public static String PACKET_HEADER_B = "0002158f";
    public static String PACKET_HEADER_C = "0301008f";

    /// decrypt key
    public static final String DEFAULT_KEY = "on2f1tu8";
    //msgType
    public static final String MSG_TYPE_REALTIME = "0c18";
    public static final String MSG_TYPE_VERSION = "0918";
    public static final String MSG_TYPE_COMPENSATION = "0a18";
    public static final String CONFIG_PREFIX = "0201040303";

    /**
     * One raw unit is 0.0625 degrees, so a word of 592 reads as 37.0.
     */
    public static final float TEMP_RESOLUTION = 0.0625f;
    //tag length mode passed to decryptPayload
    public static final int MAC_LENGTH = 4;

}
