/*
 * Holds one fixed service UUID and its single characteristic UUID as constants, each parsed from a
 * fixed string once when the type loads.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

public interface BatteryService {
    UUID uuid = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");

    enum Characteristics {
        batteryLevel(UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"));
        private UUID value;

        Characteristics(UUID value) {
            this.value = value;
        }

        public UUID getUUID() {
            return value;
        }
    }
}
