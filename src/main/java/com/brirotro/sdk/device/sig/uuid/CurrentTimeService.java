/*
 * Holds one fixed service UUID and its single characteristic UUID as constants, each parsed from a
 * fixed string once when the type loads.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

public interface CurrentTimeService {
    UUID uuid = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB");

    enum Characteristics {
        currentTime(UUID.fromString("00002A2B-0000-1000-8000-00805F9B34FB"));
        private UUID value;

        Characteristics(UUID value) {
            this.value = value;
        }

        public UUID getUUID() {
            return value;
        }
    }
}
