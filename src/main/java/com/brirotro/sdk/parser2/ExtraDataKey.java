package com.brirotro.sdk.parser2;

/**
 * Keys of the packet fields that are not sample data (DataType.DataKey): the time fields, the
 * device's CRC and the bytes it covers, temperature-and-steps, the firmware error field and the
 * raw acc start and acc offset bytes that some handlers turn into Motion samples themselves.
 */
public final class ExtraDataKey {
    /**
     * These strings are map keys, so each must differ from the others and from the sample data
     * keys: ParserRegistry keeps one parser per key.
     */
    public static final String secondsKey = "extra_seconds";
    public static final String millisKey = "extra_millis";
    public static final String crc16FwKey = "extra_crc16_fw";
    public static final String crc16BytesKey = "extra_crc16_bytes";
    public static final String temperatureAndStepsKey = "extra_temperature_and_steps";
    public static final String fwErrorKey = "extra_fw_error";
    public static final String accStartKey = "extra_acc_start";
    public static final String accOffsetKey = "extra_acc_offset";

    private ExtraDataKey() {
    }
}
