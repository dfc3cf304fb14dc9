package com.brirotro.sdk.bp5s;

import java.util.UUID;

/**
 * The patch's GATT service and the characteristics read or written in it (commands and data,
 * device info, firmware and hardware version).
 *
 * The tree gives no values for these UUIDs. The values below are the project's own placeholders
 * (all in the 7e57xxxx-... range chosen here); they are not the patch's real UUIDs, so a real patch
 * will not be found under them until the real values are put in.
 */
public final class GattUuids {

    /** Project placeholder, not the patch's value. */
    public static final UUID SERVICE_UUID = UUID.fromString("7e570001-0000-4000-8000-00000000c0de");
    /** Project placeholder, not the patch's value. */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("7e570002-0000-4000-8000-00000000c0de");
    /** Project placeholder, not the patch's value. */
    public static final UUID DEVICE_INFO_UUID = UUID.fromString("7e570003-0000-4000-8000-00000000c0de");
    /** Project placeholder, not the patch's value. */
    public static final UUID FW_VERSION_UUID = UUID.fromString("7e570004-0000-4000-8000-00000000c0de");
    /** Project placeholder, not the patch's value. */
    public static final UUID HW_VERSION_UUID = UUID.fromString("7e570005-0000-4000-8000-00000000c0de");

    /**
     * Holds constants only. The UUIDs are parsed when the class loads, so a malformed string fails
     * class initialisation and every later use.
     */
    private GattUuids() {
    }
}
