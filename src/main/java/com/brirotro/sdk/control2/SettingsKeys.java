package com.brirotro.sdk.control2;

/**
 * The interface and every key are deprecated; keys are stored strings, so renaming one stops it
 * matching values saved earlier.
 */
@Deprecated
public interface SettingsKeys {

    @Deprecated String KEY_PACKET_RECEIPT_NOTIFICATION = "settings_packet_receipt_notification_enabled";

    /** Key for number of packets */
    @Deprecated String KEY_NUMBER_OF_PACKETS = "settings_number_of_packets";

    /** Default number of packets */
    @Deprecated int DEFAULT_PACKET_COUNT = 12;

    /** Key for MBR size */
    @Deprecated String KEY_MBR_SIZE = "settings_mbr_size";

    /** Key for assuming DFU mode */
    @Deprecated String KEY_ASSUME_DFU_MODE = "settings_assume_dfu_mode";

}
