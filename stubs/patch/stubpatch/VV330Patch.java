package stubpatch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.brirotro.sdk.bp5s.GattUuids;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for the VV330 ECG patch itself (the Bluetooth LE device), on Robolectric's Bluetooth
 * shadows: it advertises as "ECGRec_&lt;serial&gt;" (the name DeviceInfoUtils maps to VV330), offers
 * the SDK's GATT service (bp5s.GattUuids: the command/data characteristic with notifications, and
 * the device-info, firmware and hardware version characteristics), and answers each command the
 * SDK writes with a reply in the frame the SDK's commands parse: FF FE, a tag, the payload and a
 * two-byte sum of the bytes before it (RealCommand.initCheckSum). While sampling is on and the
 * real-time channel is open it reports its battery (0x07, at the start and every 30 s, a discharging
 * cell) and streams, once a second, a 0x30 packet of 30 twenty-byte frames
 * (frame/EcgFrameParser): 250 ECG samples of a synthetic PQRST waveform at 72 beats a minute,
 * five accelerometer readings, the RR intervals and a CRC-16 (CCITT-FALSE, as common/utils/CRC16)
 * over the packet. It is a test helper: nothing of the app uses it.
 *
 * Its rules: start sampling while sampling and stop sampling while not sampling are rejected
 * (ack status 0x0F / 0x10, "patch is sampling" / "patch is not sampling"); a command it does not
 * know gets the "unsupported command" reply (0A FF).
 */
public final class VV330Patch {

    public static final int ECG_RATE = 250;
    public static final String FW_VERSION = "3.0.0.0022";
    public static final String HW_VERSION = "V3.1";
    /** manufacturer;model;ecg rate;encryption;magnification;hr;acc rate;acc accuracy (ReadDeviceInfoCommand). */
    public static final String DEVICE_INFO = "STANDIN;VV330_1;250Hz;UNENC;4*944;NOHR;5Hz;2048";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String serial;
    public final String name;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "VV330Patch");
        t.setDaemon(true);
        return t;
    });
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private ScheduledFuture<?> streaming;

    private volatile boolean sampling;
    private volatile boolean leadOn = true;
    private volatile boolean baselineOpen = true;
    private volatile boolean rtsChannel = true;
    private volatile long clockSeconds;
    private volatile int packets;
    private volatile int sinceBatteryReport;
    private volatile int millivolts = 3950;
    private volatile String firmwareVersion = FW_VERSION;
    private final int timeZoneOffset = (Calendar.getInstance().get(Calendar.ZONE_OFFSET)
            + Calendar.getInstance().get(Calendar.DST_OFFSET)) / 1000;

    public VV330Patch(String address, String serial) {
        this.address = address;
        this.serial = serial;
        this.name = "ECGRec_" + serial;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** The firmware version the patch reports from its next connection on (FW_VERSION until set). */
    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public boolean isSampling() {
        return sampling;
    }

    /** Puts the electrodes on or off the skin; a connected patch reports the change (0x33). */
    public void setLeadOn(boolean leadOn) {
        if (this.leadOn != leadOn) {
            this.leadOn = leadOn;
            radio.execute(() -> notifyApp(frame(0x33, leadOn ? 1 : 0)));
        }
    }

    /**
     * Starts advertising: scans running now get the advertisement, and scans started later find it.
     */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        adv.write(2);
        adv.write(0x01); // flags
        adv.write(0x06); // LE general discoverable, BR/EDR not supported
        adv.write(nameBytes.length + 1);
        adv.write(0x09); // complete local name
        adv.write(nameBytes, 0, nameBytes.length);
        ScanRecord record = ScanRecord.parseFromBytes(adv.toByteArray());
        ScanResult result = new ScanResult(device, record, -58, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    // ---------------------------------------------------------------------------------- GATT

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(GattUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(GattUuids.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        service.addCharacteristic(readable(GattUuids.DEVICE_INFO_UUID, DEVICE_INFO));
        service.addCharacteristic(readable(GattUuids.FW_VERSION_UUID, firmwareVersion));
        service.addCharacteristic(readable(GattUuids.HW_VERSION_UUID, HW_VERSION));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(data);
        shadowGatt.setRssi(-58);

        // Notifications go out through a characteristic object of their own (same service and
        // characteristic UUIDs), so a reply never overwrites the value of a command being written.
        BluetoothGattService notifyService = new BluetoothGattService(GattUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(GattUuids.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyService.addCharacteristic(notifyCharacteristic);

        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        // The shadow calls back on the caller's thread; a radio answers later, on its own thread.
        shadowGatt.setGattCallback(new Radio());
        radio.schedule(() -> {
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            newGatt.connect();
        }, 30, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value.getBytes(StandardCharsets.US_ASCII));
        return c;
    }

    /** Forwards every callback to the app's, later and in order, and answers what the app writes. */
    private final class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnected();
            }
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            radio.execute(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue() == null ? new byte[0] : c.getValue().clone();
            radio.execute(() -> app.onCharacteristicWrite(g, c, status));
            radio.schedule(() -> answer(written), 5, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            radio.execute(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            radio.execute(() -> app.onDescriptorRead(g, d, status, value));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            radio.execute(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.execute(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            radio.execute(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            radio.execute(() -> app.onPhyRead(g, txPhy, rxPhy, status));
        }
    }

    private void disconnected() {
        sampling = false;
        stopStreaming();
        List<?> devices = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        devices.removeIf(d -> device.equals(ReflectionHelpers.callInstanceMethod(d, "device")));
    }

    /** Sends one notification on the command/data characteristic (runs on the radio thread). */
    private void notifyApp(byte[] value) {
        if (gatt == null) {
            return;
        }
        notifyCharacteristic.setValue(value);
        app.onCharacteristicChanged(gatt, notifyCharacteristic, value.clone());
    }

    // ------------------------------------------------------------------------------ commands

    /** A reply frame: FF FE, tag, payload, then the two-byte sum of everything before it. */
    static byte[] frame(int tag, int... payload) {
        int[] f = new int[payload.length + 5];
        f[0] = 0xFF;
        f[1] = 0xFE;
        f[2] = tag;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length - 2; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 2] = (sum >> 8) & 0xFF;
        f[f.length - 1] = sum & 0xFF;
        byte[] out = new byte[f.length];
        for (int i = 0; i < f.length; i++) {
            out[i] = (byte) f[i];
        }
        return out;
    }

    /** The 7-byte acknowledgement: 0A, the acknowledged code, the status (0 = done). */
    static byte[] ack(int code, int status) {
        return frame(0x0A, code, status);
    }

    private static int[] padded(byte[] text, int length) {
        int[] out = new int[length];
        for (int i = 0; i < length && i < text.length; i++) {
            out[i] = text[i] & 0xFF;
        }
        return out;
    }

    private static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) {
            n += p.length;
        }
        int[] out = new int[n];
        int i = 0;
        for (int[] p : parts) {
            System.arraycopy(p, 0, out, i, p.length);
            i += p.length;
        }
        return out;
    }

    private static int[] be32(long v) {
        return new int[]{(int) (v >>> 24) & 0xFF, (int) (v >>> 16) & 0xFF, (int) (v >>> 8) & 0xFF, (int) v & 0xFF};
    }

    /** Charge state 0x02 (not charging), level, and the voltage in mV. */
    private int[] battery() {
        int mv = millivolts;
        return new int[]{0x02, 0x01, (mv >> 8) & 0xFF, mv & 0xFF};
    }

    private void answer(byte[] cmd) {
        if (cmd.length < 5 || (cmd[0] & 0xFF) != 0xFF || (cmd[1] & 0xFF) != 0xFE) {
            return;
        }
        int code = cmd[2] & 0xFF;
        switch (code) {
            case 0x00: // sampling and work mode, by tag (PatchCommandBase and TaggedCommand frames)
            case 0x03:
                answerTag(cmd[3] & 0xFF);
                break;
            case 0x0B: // serial number: 14 characters
                notifyApp(frame(0x0C, padded(serial.getBytes(StandardCharsets.US_ASCII), 14)));
                break;
            case 0x0D: // flash record: total, stored packets, seconds stored
                notifyApp(frame(0x08, concat(be32(packets), be32(0), be32(0))));
                break;
            case 0x0E: // self test: result 0, battery
                notifyApp(frame(0x09, concat(new int[]{0, 0}, battery())));
                break;
            case 0x0F: // patch status
                notifyApp(frame(0x0E, concat(new int[]{status()}, battery(), new int[]{rtsChannel ? 0 : 0x02})));
                break;
            case 0x30: // packet acknowledgement from the phone: nothing to answer
                break;
            case 0x32: { // clock sync: set, then report the clock (seconds, milliseconds)
                clockSeconds = ((cmd[3] & 0xFFL) << 24) | ((cmd[4] & 0xFFL) << 16) | ((cmd[5] & 0xFFL) << 8) | (cmd[6] & 0xFFL);
                notifyApp(frame(0x32, concat(be32(clockSeconds), new int[]{0, 0})));
                break;
            }
            case 0x34: // channel switch: tag 1 closes the baseline algorithm, tag 2 opens it
                baselineOpen = (cmd[4] & 0xFF) == 2;
                notifyApp(ack(0x35, 0));
                break;
            case 0x48: // upload data mode
                notifyApp(ack(0x48, 0));
                break;
            case 0x56: // chip types, product type 0
                notifyApp(frame(0x56, new int[15]));
                break;
            case 0x59: // channel number
                notifyApp(frame(0x59, padded("CH1".getBytes(StandardCharsets.US_ASCII), 15)));
                break;
            case 0x61: // acc chip temperature calibration
                notifyApp(frame(0x61, 0, 0));
                break;
            case 0x65: // time zone: offset from GMT in seconds, signed, big endian
                notifyApp(frame(0x65, be32(timeZoneOffset)));
                break;
            default:
                notifyApp(frame(0x0A, 0xFF, code));
                break;
        }
    }

    private void answerTag(int tag) {
        switch (tag) {
            case 0x01: // stop sampling
                if (!sampling) {
                    notifyApp(ack(0x08, 0x10));
                } else {
                    sampling = false;
                    stopStreaming();
                    notifyApp(ack(0x08, 0));
                }
                break;
            case 0x02: // start sampling
                if (sampling) {
                    notifyApp(ack(0x07, 0x0F));
                } else {
                    sampling = true;
                    notifyApp(ack(0x07, 0));
                    startStreaming();
                }
                break;
            case 0x03: // erase flash
                packets = 0;
                notifyApp(ack(0x01, 0));
                break;
            default:
                notifyApp(ack(0x03, 0xFF));
                break;
        }
    }

    /** bit 0 sampling, bit 1 lead on, bits 2-4 ECG rate code (0 = 250 Hz), bit 5 set = baseline closed. */
    private int status() {
        return (sampling ? 0x01 : 0) | (leadOn ? 0x02 : 0) | (baselineOpen ? 0 : 0x20);
    }

    // ----------------------------------------------------------------------------- sampling

    private synchronized void startStreaming() {
        if (streaming == null) {
            sinceBatteryReport = 0;
            streaming = radio.scheduleAtFixedRate(this::sendPacket, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void stopStreaming() {
        if (streaming != null) {
            streaming.cancel(false);
            streaming = null;
        }
    }

    private void sendPacket() {
        if (!sampling) {
            return;
        }
        long second = clockSeconds + packets;
        packets++;
        if (sinceBatteryReport++ % 30 == 0) { // battery report (0x07): charge state, level, voltage
            notifyApp(frame(0x07, concat(battery(), new int[]{0})));
            millivolts--; // discharging
        }
        if (rtsChannel) {
            for (byte[] f : packet(second, leadOn)) {
                notifyApp(f);
            }
        }
    }

    /** Synthetic ECG in ADC counts (magnification 3776 counts a millivolt) at time t seconds, 72 beats a minute. */
    static int ecg(double t) {
        double beat = 60.0 / 72;
        double x = t % beat;
        double mv = wave(x, 0.20, 0.025, 0.15) + wave(x, 0.36, 0.010, -0.10) + wave(x, 0.40, 0.012, 1.20)
                + wave(x, 0.44, 0.010, -0.25) + wave(x, 0.65, 0.040, 0.30);
        return (int) Math.round(mv * 3776);
    }

    private static double wave(double x, double centre, double width, double amplitude) {
        double d = (x - centre) / width;
        return amplitude * Math.exp(-d * d / 2);
    }

    /** Accelerometer reading i (of 5) of a second: a patch lying still, gravity on z, breathing on x. */
    private static int[] acc(long second, int i) {
        double t = second + i / 5.0;
        return new int[]{(int) Math.round(4 * Math.sin(2 * Math.PI * t / 4)), 0, 64};
    }

    /**
     * One second of data as the 30 frames of a 0x30 packet: frame 0 time, lead flag, five RR
     * intervals and one acc reading; frame 1 four acc readings and 3 ECG samples; frames 2-28 nine
     * ECG samples each; frame 29 four ECG samples, the milliseconds and the CRC-16 of the packet's
     * payload bytes.
     */
    static byte[][] packet(long second, boolean leadOn) {
        int[] samples = new int[ECG_RATE];
        for (int i = 0; i < ECG_RATE; i++) {
            samples[i] = ecg(second + i / (double) ECG_RATE);
        }
        byte[][] frames = new byte[30][20];
        for (byte[] f : frames) {
            f[0] = 0x30;
        }
        int rr = 60000 / 72;
        byte[] f0 = frames[0];
        f0[1] = 0;
        put32(f0, 2, second);
        f0[6] = (byte) (leadOn ? 0x01 : 0x00);
        for (int i = 0; i < 5; i++) {
            put16(f0, 7 + 2 * i, i < 1 ? rr : 0);
        }
        putAcc(f0, 17, acc(second, 0));
        byte[] f1 = frames[1];
        f1[1] = 1;
        for (int i = 0; i < 4; i++) {
            putAcc(f1, 2 + 3 * i, acc(second, i + 1));
        }
        int s = 0;
        for (int i = 0; i < 3; i++) {
            put16(f1, 14 + 2 * i, samples[s++]);
        }
        for (int n = 2; n < 29; n++) {
            frames[n][1] = (byte) n;
            for (int i = 0; i < 9; i++) {
                put16(frames[n], 2 + 2 * i, samples[s++]);
            }
        }
        byte[] end = frames[29];
        end[1] = 29;
        for (int i = 0; i < 4; i++) {
            put16(end, 2 + 2 * i, samples[s++]);
        }
        put16(end, 10, 0); // milliseconds
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int n = 0; n < 29; n++) {
            raw.write(frames[n], 2, 18);
        }
        raw.write(end, 2, 10);
        put16(end, 12, crc16(raw.toByteArray()));
        return frames;
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF. */
    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static void put16(byte[] f, int at, int v) {
        f[at] = (byte) (v >> 8);
        f[at + 1] = (byte) v;
    }

    private static void put32(byte[] f, int at, long v) {
        f[at] = (byte) (v >>> 24);
        f[at + 1] = (byte) (v >>> 16);
        f[at + 2] = (byte) (v >>> 8);
        f[at + 3] = (byte) v;
    }

    private static void putAcc(byte[] f, int at, int[] xyz) {
        f[at] = (byte) xyz[0];
        f[at + 1] = (byte) xyz[1];
        f[at + 2] = (byte) xyz[2];
    }

    @Override
    public String toString() {
        return name + " (" + address + ") " + Arrays.toString(new boolean[]{sampling, leadOn});
    }
}
