/*
 * Feeds four packets to a parser subclass that records each value reported and counts invalid
 * packets. Bit 0 of the first byte chooses between a one-byte value and a two-byte little-endian
 * value. A packet too short for the width it announces counts as invalid.
 */
package com.brirotro.sdk.events;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractDataParserTest {

    private static class Recorder extends AbstractDataParser {
        final List<Integer> events = new ArrayList<>();
        int invalid;

        @Override
        public void onDeviceEvent(BluetoothDevice device, int event) {
            events.add(event);
        }

        @Override
        public void onInvalidDataReceived(BluetoothDevice device, Data data) {
            invalid++;
        }
    }

    @Test
    public void flagBitZeroSelectsValueWidthAndShortPacketsAreInvalid() {
        Recorder parser = new Recorder();
        parser.onDataReceived(null, new Data(new byte[]{0x00, 0x48}));
        // With flag 0x01 the value is little-endian: 0x34, 0x12 gives 0x1234.
        parser.onDataReceived(null, new Data(new byte[]{0x01, 0x34, 0x12}));
        // The second byte of the 16-bit value is missing here, and the next packet has no value
        // byte at all, so both count as invalid.
        parser.onDataReceived(null, new Data(new byte[]{0x01, 0x34}));
        parser.onDataReceived(null, new Data(new byte[]{0x00}));

        assertEquals(Arrays.asList(0x48, 0x1234), parser.events);
        assertEquals(2, parser.invalid);
    }
}
