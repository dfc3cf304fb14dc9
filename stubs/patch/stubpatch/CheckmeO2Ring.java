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
import android.content.Context;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.checkmeo2.ErrorCode;
import com.brirotro.sdk.command.checkmeo2.base.RawCommandType;
import com.brirotro.sdk.command.checkmeo2.utils.CRC8;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands for the Checkme O2 ring oximeter itself (the Bluetooth LE device), on Robolectric's
 * Bluetooth shadows, as VV330Patch beside it does for the patch. It is named "O2 &lt;serial&gt;" (the
 * name DeviceInfoUtils maps to Checkme_O2) and offers the ring's service (CheckmeO2Constants: a
 * write characteristic for commands, a notify characteristic for replies). It reads each command
 * the SDK writes in the frame checkmeo2.command builds (AA, command, its complement, package
 * number, length, payload, CRC-8 of checkmeo2.utils.CRC8) and answers, in 20-byte notifications
 * once the app has enabled them (CCCD), in the frame BaseCommand parses: 55, 00 FF (OK) or 01 FE
 * (BAD), package number, payload length (little endian), payload, CRC-8. Device information (0x14)
 * is its JSON text (serial number, battery voltage, the ring's clock); real-time data (0x17) are
 * 13 bytes (PackageData: SpO2, pulse rate, steps, battery, charge state, reserved) of a wearer it
 * simulates from the time since it was switched on (pulse 66-78, SpO2 96-98, a step every two
 * seconds, a discharging cell). A frame whose CRC does not match gets BAD with ERR_CRC, a command
 * it does not know BAD with ERR_CMD. It is a test helper: nothing of the app uses it.
 */
public final class CheckmeO2Ring {

    private static final UUID SERVICE = UUID.fromString(CheckmeO2Constants.UUID_SERVICE);
    private static final UUID WRITE = UUID.fromString(CheckmeO2Constants.UUID_CHARACTERISTIC_WRITE_NO_RESPONSE);
    private static final UUID NOTIFY = UUID.fromString(CheckmeO2Constants.UUID_CHARACTERISTIC_NOTIFY);
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String serial;
    public final String name;

    private final long switchedOn = System.currentTimeMillis();
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "CheckmeO2Ring");
        t.setDaemon(true);
        return t;
    });
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private volatile boolean notifying;

    public CheckmeO2Ring(String address, String serial) {
        this.address = address;
        this.serial = serial;
        this.name = "O2 " + serial;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    /** Seconds since the ring was switched on. */
    private double uptime() {
        return (System.currentTimeMillis() - switchedOn) / 1000.0;
    }

    public int pulseRate() {
        return (int) Math.round(72 + 6 * Math.sin(2 * Math.PI * uptime() / 30));
    }

    public int spo2() {
        return (int) Math.round(97 + Math.sin(2 * Math.PI * uptime() / 60));
    }

    public int battery() {
        return Math.max(0, 95 - (int) (uptime() / 600));
    }

    // ---------------------------------------------------------------------------------- GATT

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.setRssi(-61);

        gatt = newGatt;
        app = shadowGatt.getGattCallback();
        // The shadow calls back on the caller's thread; the ring answers later, on its own thread.
        shadowGatt.setGattCallback(new Radio());
        radio.schedule(() -> {
            shadowOf((BluetoothManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            newGatt.connect();
        }, 30, TimeUnit.MILLISECONDS);
    }

    /** Forwards every callback to the app's, later and in order, and answers what the app writes. */
    private final class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.execute(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            radio.execute(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue() == null ? new byte[0] : c.getValue().clone();
            radio.execute(() -> app.onCharacteristicWrite(g, c, status));
            if (WRITE.equals(c.getUuid())) {
                radio.schedule(() -> answer(written), 5, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            radio.execute(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            radio.execute(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            radio.execute(() -> app.onMtuChanged(g, mtu, status));
        }
    }

    // ------------------------------------------------------------------------------ commands

    private void answer(byte[] cmd) {
        if (cmd.length < 8 || (cmd[0] & 0xFF) != 0xAA || (cmd[1] & 0xFF) != (~cmd[2] & 0xFF)) {
            return;
        }
        if ((CRC8.crc8(Arrays.copyOf(cmd, cmd.length - 1)) & 0xFF) != (cmd[cmd.length - 1] & 0xFF)) {
            reply(false, le32(ErrorCode.ERR_CRC));
            return;
        }
        switch (cmd[1]) {
            case RawCommandType.CMD_GET_DEVICE_INFO:
                reply(true, deviceInfo().getBytes(StandardCharsets.US_ASCII));
                break;
            case RawCommandType.CMD_GET_RT_DATA:
                reply(true, realTimeData());
                break;
            case RawCommandType.CMD_PING:
                reply(true, new byte[0]);
                break;
            default:
                reply(false, le32(ErrorCode.ERR_CMD));
                break;
        }
    }

    private String deviceInfo() {
        String clock = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss", Locale.US).format(new Date());
        return String.format(Locale.US, "{\"Region\":\"EN\",\"Model\":\"checkmeO2\",\"HardwareVer\":\"AA\","
                        + "\"BootloaderVer\":\"0.1.0.0\",\"FileVer\":\"3\",\"SN\":\"%s\",\"CurTIME\":\"%s\","
                        + "\"CurBAT\":\"%.1fV\",\"CurBatState\":\"0\",\"CurMode\":\"2\",\"CurOxiThr\":\"90\","
                        + "\"CurMotor\":\"50\",\"CurPedtar\":\"0\",\"FileList\":\"\",\"CurState\":\"1\"}",
                serial, clock, 3.6 + 0.006 * battery());
    }

    /** SpO2, pulse rate (2), steps (4), battery, charge state (0: not charging), reserved (4). */
    private byte[] realTimeData() {
        int pr = pulseRate();
        int steps = (int) (uptime() / 2);
        return new byte[]{(byte) spo2(), (byte) pr, (byte) (pr >> 8),
                (byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24),
                (byte) battery(), 0, 0, 0, 0, 0};
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** 55, OK (00 FF) or BAD (01 FE), package number 0, payload length, payload, CRC-8; sent 20 bytes at a time. */
    private void reply(boolean ok, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x55);
        frame.write(ok ? 0x00 : 0x01);
        frame.write(ok ? 0xFF : 0xFE);
        frame.write(0);
        frame.write(0);
        frame.write(payload.length & 0xFF);
        frame.write(payload.length >> 8);
        frame.write(payload, 0, payload.length);
        frame.write(CRC8.crc8(frame.toByteArray()));
        byte[] bytes = frame.toByteArray();
        for (int at = 0; at < bytes.length && notifying; at += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 20));
            notifyCharacteristic.setValue(chunk);
            app.onCharacteristicChanged(gatt, notifyCharacteristic, chunk.clone());
        }
    }
}
