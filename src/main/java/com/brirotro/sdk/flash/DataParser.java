/*
 * Takes raw byte packets for one device, decrypts them when the device uses encryption, and sends
 * each result either to a frame parser or to a protocol handler found from its first byte. The
 * constructor picks the frame parser by sampling frequency, derives the frame key and sets up the
 * protocol manager and battery handler. Finished samples come back through onHandle or
 * onReceiveData and go into the DataHandler queue, and battery callbacks go to BatteryDataHandler.
 * start or prepare must run before onHandle, setProfile or setUseAlgorithm, because those use
 * handler without a null check.
 */
package com.brirotro.sdk.flash;

import android.text.TextUtils;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.battery2.BatteryDataHandler;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.core.crypt.EcgCryptor;
import com.brirotro.sdk.protocol.ProtocolManager;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.frame.EcgFrameParser;
import com.brirotro.sdk.frame.EcgFrameParserV2;
import com.brirotro.sdk.frame.FrameDataReceiver;
import com.brirotro.sdk.compose.FrameCipher;
import com.brirotro.sdk.patch.FirmwareCompatibility;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.poster.DeviceCallbacks;
import com.brirotro.sdk.parse.ProtocolParser;
import com.brirotro.sdk.exception.ProtocolException;
import com.brirotro.sdk.utils.ArrayUtils;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.bp5s.EcgDeviceMaster;

import java.util.Arrays;
import java.util.Map;

/**
 * Serves as the protocol callback, the device callback and the frame parser's listener, so parsed
 * output from each path meets here.
 */
public class DataParser implements ProtocolParser.Callback, DeviceCallbacks, DataReceiveListener {

    public static final String TAG = "DataParser";

    public DataReceiveListener listener;
    public Device device;
    /**
     * Derived once in the constructor from serial number and hardware version, and used only for
     * the frame types that decryptWithHeader keys directly.
     */
    public byte[] key;
    public DataReceiver parser;
    public EcgDeviceMaster deviceMaster;
    /**
     * Stays null until prepare runs, so the null-checked methods below do nothing before that.
     */
    public DataHandler handler;
    public BatteryDataHandler battery;

    /**
     * Before prepare the value is dropped rather than stored, so it must be set again after start.
     */
    public void setMultiple(int multiple) {
        DataHandler dataHandler = handler;
        if (dataHandler != null) {
            dataHandler.setMultiple(multiple);
        }
    }

    /**
     * The three values pass unchanged to the protocol manager's ack handling.
     */
    public void setErrorParams(long errorCount, long gapTime, long delay) {
        frameParser.onAckResult(errorCount, gapTime, delay);
    }

    @Override
    public boolean onHandle(SampleData... sampleData) {
        // The return value is the queue's answer, so false means the samples were not stored.
        return handler.enqueueSamples(sampleData);
    }

    /**
     * A finished block of the frame parser joins the samples of the protocol handlers.
     */
    @Override
    public void onReceiveData(Device device, Map<String, Object> data) {
        // The map's "data" entry is forwarded as a single sample, through the same path protocol
        // handlers use.
        onHandle((SampleData) data.get("data"));
    }

    @Override
    public void onError(int code, String msg) {
        // Parse errors are only logged; no state changes and no listener is told.
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", parse error: code = " + code + ", msg = " + msg);
    }

    public void start(Device device, boolean baselineOpen) {
        // prepare runs first so init always has a handler; a second start reuses that handler and
        // initialises it again.
        prepare();
        handler.init(device, baselineOpen);
    }

    public void prepare() {
        if (handler == null) {
            handler = new DataHandler2(
                    deviceMaster,
                    device,
                    listener
            );
        }
    }

    @Override
    public void onReset() {
        battery.reset();
    }

    @Override
    public void onPayload(byte[] payload) {
        battery.handleBatteryData(payload);
    }

    @Override
    public BatteryInfo onBatteryInfo(byte chargeState, byte voltageLevel, byte[] voltageByteArray) {
        return battery.parseBatteryInfo(chargeState, voltageLevel, voltageByteArray);
    }

    /**
     * Tells the data handlers of this device whether the baseline algorithm is open.
     */
    public static void setBaselineEnabled(Device device, boolean baselineOpen) {
        // Goes out on the event bus instead of through a direct call, so it reaches handlers
        // without holding the parser; RtsDataHandler ignores events for other devices.
        EventBusHelper.getDefault().post(new BaselineOpen(device, baselineOpen));
    }

    public static class BaselineOpen {
        public Device device;
        public boolean baselineOpen;

        public BaselineOpen(Device device, boolean baselineOpen) {
            this.device = device;
            this.baselineOpen = baselineOpen;
        }
    }

    public void setProfile(Profile profile) {
        handler.setProfile(profile);
    }

    public void setAutoAck(boolean autoAck) {
        frameParser.setAutoAck(autoAck);
    }

    public void receiveData(final byte[] data) {
        byte[] bytes = data;
        if (DeviceInfoUtils.isEncryption(device)) {
            // The lock is on the class, so decryption for all devices runs one packet at a time.
            synchronized (DataParser.class) {
                if (FirmwareCompatibility.isQrsFirmwareSupported(
                        DeviceInfoUtils.getFwVersion(device), device.getModel())) {
                    // Firmware older than the given version has the whole packet decrypted; newer
                    // firmware keeps the two header bytes in clear.
                    if (VersionUtils.compareVersion(device.getFwVersion(), "2.1.0.0007") < 0) {
                        bytes = decryptLegacy(bytes);
                    } else {
                        bytes = decryptWithHeader(bytes);
                    }
                } else {
                    long begin = System.currentTimeMillis();
                    // The native cipher is set up again from serial number and hardware version
                    // before every packet.
                    BrirotroLibrary.aes128_init(device.getSn(), DeviceInfoUtils.getHwVersion(device));
                    bytes = BrirotroLibrary.aes128_Decrypt(bytes);
                    logDecryptTime(begin, System.currentTimeMillis(), bytes);
                }
            }
        }

        // The first byte is read after decryption, so bytes must hold at least one byte; control
        // headers go to the frame parser and every other value to the matching protocol.
        if (isFrameSupported(bytes)) {
            // 数据接收入口（帧结构）
            parser.receiveData(device, bytes, this);
        } else {
            dispatchFrame(bytes);
        }
    }

    public boolean isReady() {
        // Readiness here means only that auto-ack is on in the protocol manager.
        return frameParser.isAutoAck();
    }

    public void release() {
        // Frame parser and protocol manager are released first, then the handler if prepare ever
        // created one.
        parser.destroy();
        frameParser.release();
        DataHandler dataHandler = handler;
        if (dataHandler != null) {
            dataHandler.destroy();
        }
    }

    public DataParser(Device device, EcgDeviceMaster deviceMaster, DataReceiveListener listener) {
        this.device = device;
        this.listener = listener;
        this.deviceMaster = deviceMaster;
        this.frameParser = new ProtocolManager(device, this);
        this.battery = new BatteryDataHandler(deviceMaster, device, listener);
        // The serial number is filled in before the key at the end is derived from it and before
        // any decryption uses it.
        if (TextUtils.isEmpty(device.getSn())) {
            DeviceInfoUtils.initVVDeviceSN(device);
        }

        // A frequency of 250 picks EcgFrameParserV2 when the device reports heart rate and
        // EcgFrameParser otherwise, 128 picks FrameDataReceiver, and any other value falls back to
        // EcgFrameParserV2.
        if (DeviceInfoUtils.getEcgSamplingFrequency(device).intValue() == 250) {
            if (DeviceInfoUtils.hasHR(device)) {
                parser = new EcgFrameParserV2();
            } else {
                parser = new EcgFrameParser();
            }
        } else if (DeviceInfoUtils.getEcgSamplingFrequency(device).intValue() == 128) {
            parser = new FrameDataReceiver();
        } else {
            parser = new EcgFrameParserV2();
        }

        this.key = EcgCryptor.getKeyBytes(device.getSn(), DeviceInfoUtils.getHwVersion(device));
    }

    // 启用/禁用算法处理
    public void setUseAlgorithm(boolean useAlgorithm) {
        handler.setUseAlgorithm(useAlgorithm);
    }

    @Override
    public void onStart() {

    }

    public boolean canHandleFrame(byte[] frame) {
        // True when the protocol manager has a protocol registered for the frame's first byte.
        return frameParser.hasProtocol(frame[0]);
    }

    // 启动数据处理线程
    public void startProcessing() {
        DataHandler dataHandler = handler;
        if (dataHandler != null) {
            dataHandler.start();
        }
    }

    public boolean isFrameSupported(byte[] frame) {
        return frameParser.isControlHeader(frame[0]);
    }

    public void stopProcessing() {
        DataHandler dataHandler = handler;
        if (dataHandler != null) {
            dataHandler.stop();
        }
    }

    public final void dispatchFrame(byte[] frame) {
        try {
            // An unknown first byte makes findProtocol throw; the exception is logged and the
            // frame is dropped.
            frameParser.findProtocol(frame[0]).receiveFrame(frame);
        } catch (ProtocolException e) {
            LogUtils.e(e);
        }
    }

    public ProtocolManager frameParser;

    /**
     * For a 20-byte packet, bytes 0 and 1 are kept as they are, bytes 2 to 19 are decrypted, and
     * both parts are joined in that order.
     */
    public final byte[] decryptWithHeader(final byte[] source) {
        long time = System.currentTimeMillis();

        try {
            // the first two bytes are the header and are not decrypted
            byte[] rawHeader = Arrays.copyOfRange(source, 0, 2);
            byte[] rawBytes = Arrays.copyOfRange(source, 2, source.length);

            byte[] ds;
            // The header's first byte, read unsigned, picks the key: 0x51, 0x52 and 0x53 use the
            // stored key bytes, and every other value derives one from serial number and hardware
            // version on each call.
            switch (source[0] & 0xff) {
                case 0x52:
                case 0x51:
                case 0x53:
                    ds = FrameCipher.cryptWithKeyBytes(rawBytes, key);
                    break;

                default:
                    ds = FrameCipher.cryptWithSn(
                            rawBytes,
                            device.getSn(),
                            DeviceInfoUtils.getHwVersion(device)
                    );
                    break;
            }

            // Keeping the clear header in front lets isFrameSupported and dispatchFrame read the
            // frame type from byte 0.
            byte[] bytes = ArrayUtils.contact(rawHeader, ds);
            logDecryptTime(time, System.currentTimeMillis(), bytes);
            return bytes;
        } catch (Exception e) {
            LogUtils.e(e);
            // Any failure, including a source too short to split, is logged and rethrown
            // unchecked, so it reaches the caller of receiveData.
            throw new RuntimeException(e);
        }
    }

    public final byte[] decryptLegacy(byte[] source) {
        try {
            long start = System.currentTimeMillis();
            // Unlike decryptWithHeader, the header bytes are decrypted along with the rest.
            byte[] frameCipher = FrameCipher.cryptWithSn(
                    source,
                    device.getSn(),
                    DeviceInfoUtils.getHwVersion(device)
            );
            logDecryptTime(start, System.currentTimeMillis(), frameCipher);
            return frameCipher;
        } catch (Exception e) {
            LogUtils.e(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs the elapsed milliseconds together with the decrypted bytes for each decryption path.
     */
    public final void logDecryptTime(long beginTime, long endTime, byte[] data) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.setLength(0);
        LogUtils.d(TAG,
                stringBuffer.append(LogCommon.getPrefix(device, this)).append(", time = ")
                        .append(endTime - beginTime).append(", data▌decrypted: ")
                        .append(ByteUtils.getRawData(data))
                        .toString());
    }
}
