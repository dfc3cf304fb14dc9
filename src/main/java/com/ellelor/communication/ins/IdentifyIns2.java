/*
 * Runs the device side of a BLE firmware upgrade and a challenge-response identify handshake for
 * one device. Each step sends a packet made of commandPrefix, a command byte and any payload
 * through protocol.packageData and arms a timeout. The device's reply comes back through
 * haveNewDataForUpgrade, which cancels that timeout, moves the flow on (info query, start, ready,
 * block-by-block transfer, then finish or stop) and reports JSON to InsCallback. A single Timer
 * holds at most one pending task, and its command id and expected reply ids live in shared fields
 * that stopTimeout reads. The six-argument setInsSetCallback must run before any send, because it
 * supplies the protocol. setFirmWare and setInfo must run before the transfer and ready steps,
 * which read their lists.
 */
package com.ellelor.communication.ins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ellelor.communication.base.ble.AndroidBle;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.control.UpDeviceControl;
import com.ellelor.communication.control.UpgradeControl;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyIns2 extends IdentifyInterface {
    private InsCallback insCallback;
    private DeviceInfoCallback deviceInfoCallback;
    private String macAddress;
    private String deviceType;
    private FirmWare firmWare;
    /**
     * Indexed directly by the block number the device asks for; its size is also the divisor for
     * progress.
     */
    private List<byte[]> firmwareBlocks;
    /**
     * Appended after the d2 command byte by sendReadyCommand, one byte per element in list order.
     */
    private List<Byte> infoBytes;
    /**
     * Set by parseUpgradeInfo from bytes 0 and 1 of the info reply, low byte first.
     */
    private byte[] blockNumBytes; // 升级信息获得的块数
    private BaseCommProtocol protocol;
    /**
     * Always the first byte of every upgrade packet; the command byte follows it.
     */
    private byte commandPrefix = (byte) 0xF0; // 升级指令的默认前缀
    /**
     * Filled by generateRandomR1 and later compared in deciphering; identify copies this same
     * array into its packet, so the sent R1 and the checked R1 match.
     */
    private byte[] randomR1 = new byte[16]; // 随机数
    /**
     * Bytes 16 to 35 of the device's 52-byte identify response.
     */
    private byte[] cipherR1 = new byte[20]; // 加密随机数
    private byte[] decryptedR1 = new byte[16]; // 解密后的R1
    /**
     * Bytes 0 to 15 of the 52-byte response; encrypted with K and sent back as proof.
     */
    private byte[] deviceRandom = new byte[16]; // 设备上报的random
    private byte[] encryptedR2 = new byte[16]; // R2密文
    /**
     * Bytes 36 to 51 of the response; getKa encrypts it with a per-type key to derive K.
     */
    private byte[] keyMaterial = new byte[16]; // 设备上报的加密材料
    /**
     * This key and the five below are read only by getKa, which picks one by type string.
     */
    private byte[] keyHS2S = new byte[16]; // HS2S 的key (placeholder)
    private byte[] keyBG1S = new byte[16]; // BG1S 的key (placeholder)
    private byte[] keyPT3SBT = new byte[16]; // PT3SBT 的key (placeholder)
    private byte[] keyPO1 = new byte[16]; // PO1 的key (placeholder)
    private byte[] keyBG5S = new byte[16]; // BG5S 的key (placeholder)
    private byte[] keyKN550BT = new byte[16]; // KN-550BT 的key (placeholder)

    /**
     * One timer thread runs every timeout task; startTimeout cancels the pending task before it
     * schedules a new one.
     */
    private final Timer timer = new Timer();
    private Context context;
    private TimerTask timeoutTask;
    private BaseComm comm;
    /**
     * Set by stopUpdate and cleared by startUpdate; while set, block requests are ignored and an
     * incoming d6 reply is not echoed back.
     */
    private boolean stopped = false;
    /**
     * Reply ids that cancel the armed timeout; stopTimeout compares them by low byte only.
     */
    private int[] expectedCmdId;
    /**
     * Per MAC, the mode string from the info reply ("100" when the reply is shorter than 32
     * bytes); sendBlock uses it to pick a timeout length.
     */
    private Map<String, String> uptype = new HashMap<String, String>();

    /**
     * Id of the command the armed timeout belongs to; the timer task uses its range to pick an
     * error path.
     */
    private int timeoutCmdId;
    /**
     * Raw map from MAC to Boolean, so getCurrentState has to cast what it reads.
     */
    private Map currentState = new ConcurrentHashMap();
    /**
     * True only between registration in setInsSetCallback and unregisterReceiver3, so the receiver
     * is never unregistered twice.
     */
    private boolean isRegisterReceiver3 = false;
    /**
     * On the disconnect broadcast, calls stopTimeout with 0xd6 (214), which every startTimeout
     * call in this class lists as an expected id, so any armed timeout is cancelled; then the
     * receiver unregisters itself.
     */
    private BroadcastReceiver broadcastReceiver3 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ihealth_disconnect".equals(action)) {
                stopTimeout(Command.Upgrade_Stop.value);
                unregisterReceiver3(context);
            }
        }
    };

    /**
     * Logs a call at INFO level under this class's tag, along with its arguments.
     */
    private static void logCall(String methodName, Object... params) {
        Log.p("IdentifyIns2", Log.Level.INFO, methodName, params);
    }

    /**
     * Values match the command byte of device packets; Communicate_Timeout is 500, outside the
     * byte range, so no reply byte can map to it, and stopTimeout treats it as cancel-all.
     */
    public enum Command {
        Unknown(0x00),
        GetUpgradeInfo(0xd0),
        FirmwareTransmission_Start(0xd1),
        Upgrade_Ready(0xd2),
        FirmwareTransmission_InProgress(0xd3),
        FirmwareTransmission_Finish(0xd5),
        Upgrade_Stop(0xd6),
        Communicate_Timeout(500);

        public int value;

        Command(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the values; an unlisted id such as 0xd4 gives Unknown, which no case in
         * haveNewDataForUpgrade handles.
         */
        public static Command fromValue(int value) {
            for (Command command : Command.values()) {
                if (command.value == value) {
                    return command;
                }
            }
            return Unknown;
        }

        @Override
        public String toString() {
            // For example "Upgrade_Ready(0xD2)"; Communicate_Timeout prints as 0x1F4.
            return String.format("%s(0x%02X)", name(), value);
        }
    }

    @Override
    public void setFirmWare(FirmWare firmWare, List<byte[]> firmwareBlocks) {
        logCall("setFirmWare", firmWare.toString(), firmwareBlocks.toString());
        this.firmWare = firmWare;
        this.firmwareBlocks = firmwareBlocks;
    }

    @Override
    public void setInfo(List<Byte> infoBytes) {
        logCall("setInfo", infoBytes);
        this.infoBytes = infoBytes;
    }

    @Override
    public void setInsSetCallback(InsCallback callback, String macAddress, String deviceType, BaseComm comm) {
        this.insCallback = callback;
        this.macAddress = macAddress;
        this.deviceType = deviceType;
        this.comm = comm;
    }

    @Override
    public void setInsSetCallback(InsCallback callback, String macAddress, String deviceType, BaseComm comm,
                                  BaseCommProtocol protocol, Context context) {
        this.insCallback = callback;
        this.macAddress = macAddress;
        this.deviceType = deviceType;
        this.comm = comm;
        this.protocol = protocol;
        this.context = context;
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("ihealth_disconnect");
        // Registers on the application context rather than the given one, so unregisterReceiver3
        // must also go through getApplicationContext.
        context.getApplicationContext().registerReceiver(broadcastReceiver3, intentFilter3);

        isRegisterReceiver3 = true;

    }

    /**
     * Dispatches one device reply by command id; stopTimeout runs first, so the pending timeout
     * ends only if this id was among the expected ones.
     */
    @Override
    public void haveNewDataForUpgrade(int cmdId, int type, byte[] newData) {
        // 收到新的数据交给这个函数处理，通知升级流程进行下一步
        Command command = Command.fromValue(cmdId);
        Log.p("IdentifyIns2", Log.Level.DEBUG, "haveNewData", command, type, ByteBufferUtil.Bytes2HexString(newData));
        // 停止正常连接设备的超时
        stopTimeout(cmdId);
        JSONObject json = new JSONObject();
        switch (command) {
            case GetUpgradeInfo:
                // Only this case checks for null data before parsing the info reply.
                if (newData == null) break;
                parseUpgradeInfo(newData, json);
                break;

            case FirmwareTransmission_Start:
                // Flag 0 means the device accepted the start. The first device type rearms a 10 s
                // wait for d2 whatever the flag is; other types wait 8 s on flag 0 and send stop
                // on any other flag.
                int flag = (newData[0] & 0xFF);
                if (deviceType.equals("BG5S")) startTimeout(210, 10000, 210, 214);
                else if (flag == 0) startTimeout(210, 8000, 210, 214);
                else stopUpdate();
                try {
                    json.put("status", flag);
                    insCallback.onNotify(macAddress, deviceType, "action.device.start.up", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case Upgrade_Ready:
                sendReadyCommand();
                break;

            case FirmwareTransmission_InProgress:
                // 固件升级途中，发送下一个block
                if (stopped) break;
                // Block number is little-endian: bytes 0x05,0x01 give 5 + 256 = 261, and with 522
                // blocks progress is 261*100/522 = 50.
                int blockNum = (newData[1] & 0xff) * 256 + (newData[0] & 0xff);
                int progress = blockNum * 100 / firmwareBlocks.size();
                // Capped so that a block number past the list size never reports over 100.
                if (progress > 100) progress = 100;
                // sendBlock also arms the timeout for the next block request.
                sendBlock(blockNum, macAddress, progress);
                try {
                    json.put("progress", progress);
                    insCallback.onNotify(macAddress, deviceType, "com.device.up.progress", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case FirmwareTransmission_Finish:
                // Echoes d5 back to the device before reporting the result.
                sendSimpleCommand((byte) 0xd5);
                int resultFlag = (newData[0] & 0xFF);
                Log.i("IdentifyIns2", "固件升级结束，升级结果结果： " + resultFlag);
                try {
                    JSONObject finishJson = new JSONObject();
                    finishJson.put("device.finish.up.flag", resultFlag);

                    // Burning rate is a 24-bit little-endian value from bytes 1 to 3, added only
                    // on success and only for types not listed here: bytes 0x10,0x00,0x01 give 16
                    // + 65536 = 65552.
                    if (!deviceType.equals("BG5S") &&
                            !deviceType.equals("ECGUSB") &&
                            !deviceType.equals("HS2S") &&
                            !deviceType.equals("BG1S") &&
                            !deviceType.equals("PT3SBT") &&
                            !deviceType.equals("BP5S") &&
                            resultFlag == 0)
                        finishJson.put("device.burning.rate", (newData[1] & 0xff) + (newData[2] & 0xff) * 256 + (newData[3] & 0xff) * 256 * 256);
                    // On result 1 for these two types, bytes 1 and 2 carry a pause reason and a
                    // pause time.
                    if ((deviceType.equals("BG5S") || deviceType.equals("BP5S")) && resultFlag == 1) {
                        finishJson.put("pause.reason", newData[1] & 0xff);
                        finishJson.put("pause.time", newData[2] & 0xff);
                    }
                    insCallback.onNotify(macAddress, deviceType, "action.up.device.finish.up", finishJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject finishJson = new JSONObject();
                        finishJson.put("device.finish.up.flag", resultFlag);
                        insCallback.onNotify(macAddress, deviceType, "action.up.device.finish.up", finishJson.toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                clearUpgradeState();
                // For other device types, comm must be an AndroidBle or the cast throws.
                if (!deviceType.equals("HS4S") && !deviceType.equals("ECGUSB")) {
                    ((AndroidBle) comm).refresh(macAddress);
                }
                break;

            case Upgrade_Stop:
                // When stopUpdate already sent d6, stopped is set and the command is not sent a
                // second time.
                if (!stopped) sendSimpleCommand((byte) 0xd6);
                if (insCallback != null)
                    insCallback.onNotify(macAddress, deviceType, "action.up.device.stop.up", null);
                clearUpgradeState();
                break;

            // Here type carries the id of the command that timed out, and it is used for the
            // description.
            case Communicate_Timeout:
                if (insCallback != null) {
                    JSONObject Json = new JSONObject();
                    try {
                        Json.put("communication_timeout_description",
                                String.format("%1$s's %2$s method is timeout.", deviceType,
                                        getCommandDescription(type)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    insCallback.onNotify(macAddress, deviceType, "action_communication_timeout", Json.toString());
                }
                break;
        }
    }

    @Override
    public byte[] identify(byte lowManager) {
        byte[] rand = generateRandomR1();
        byte[] data = new byte[2 + rand.length];
        data[0] = lowManager;
        data[1] = (byte) 0xfa;
        for (int i = 2; i < data.length; i++) {
            data[i] = rand[i - 2];
        }
        return data;
    }

    @Override
    public byte[] deciphering(byte[] bytes, String mac2s, byte lowManager) {
        Log.v("IdentifyIns2", "deciphering: " + mac2s);
        // Any other length leaves the fields from the previous response in place.
        if (bytes.length == 52) {
            for (int i = 0; i < 52; i++) {
                if (i < 16) {
                    deviceRandom[i] = bytes[i];
                } else if (i < 36) {
                    cipherR1[i - 16] = bytes[i];
                } else if (i < 52) {
                    keyMaterial[i - 36] = bytes[i];
                }
            }
        }
        // mac2s is matched against device type strings in getKa; K is the key material encrypted
        // under that type's key.
        byte[] K = getKa(keyMaterial, mac2s);
        Log.v("IdentifyIns2", "      R1_stroke:" + ByteBufferUtil.Bytes2HexString(cipherR1));
        // 下位机加密后的R1_cipher解密
        decryptedR1 = XXTEA.decrypt(cipherR1, K);
        Log.v("IdentifyIns2", "           R1:" + ByteBufferUtil.Bytes2HexString(randomR1));
        Log.v("IdentifyIns2", "      R1_back:" + ByteBufferUtil.Bytes2HexString(decryptedR1));
        // The device proves it holds K by returning R1 encrypted; only a match to the R1 sent by
        // identify continues.
        if (Arrays.equals(decryptedR1, randomR1)) {
            // 验证通过
            encryptedR2 = XXTEA.encrypt(deviceRandom, K);
            Log.v("IdentifyIns2", "      R2_stroke:" + ByteBufferUtil.Bytes2HexString(encryptedR2));
            // Reply is lowManager, 0xfc, then the device's random encrypted with K; null means the
            // check failed.
            return buildPacket(encryptedR2, lowManager);
        }
        return null;
    }

    @Override
    public synchronized void startTimeout(int cmdId, long time, int... expectCmdId) {
        this.expectedCmdId = expectCmdId;
        timeoutCmdId = cmdId;
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (insCallback == null) return;
                // 超时，通知UI
                boolean errorFlag = false;

                // The task cancels itself and clears the field, so a later stopTimeout finds
                // nothing pending.
                if (timeoutTask != null) timeoutTask.cancel();
                timeoutTask = null;
                // Ids of 240 and above (including 500) disconnect and report a certification
                // failure; 208 to 214 mark the upgrade state false and send error 301; any other
                // id only gets the generic timeout notice below.
                if (timeoutCmdId >= 240) {
                    errorFlag = true;
                    if (comm != null) comm.disconnect(macAddress);
                    try {
                        SematextReporter.getInstance().report(macAddress, deviceType, "1011", "failed commandId = " + timeoutCmdId, "certification");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (timeoutCmdId >= 208 && timeoutCmdId <= 214) {
                    setCurrentState(macAddress, false);
                    JSONObject error = new JSONObject();
                    errorFlag = true;
                    try {
                        error.put("device.up.error", 301);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    insCallback.onNotify(macAddress, deviceType, "action.device.error",
                            error.toString());
                    try {
                        SematextReporter.getInstance().report(macAddress, deviceType, "1012",
                                String.format("%1$s's %2$s method is timeout.", deviceType, getCommandDescription(timeoutCmdId)), "upgrade");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!errorFlag) {
                    // 通知所有指令的超时
                    if (insCallback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("communication_timeout_description",
                                    String.format("%1$s's %2$s method is timeout.", deviceType,
                                            getCommandDescription(timeoutCmdId)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        insCallback.onNotify(macAddress, deviceType, "action_communication_timeout", json.toString());
                    }

                    try {
                        SematextReporter.getInstance().report(macAddress, deviceType, "1012",
                                String.format("%1$s's %2$s method is timeout.", deviceType, getCommandDescription(timeoutCmdId)), "product");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.schedule(timeoutTask, time);
    }

    @Override
    public void stopTimeout(int cmdId) {
        // Nothing has been armed yet, so there is nothing to cancel.
        if (expectedCmdId == null) {
            return;
        }
        // 500 cancels the pending task whatever the expected ids are.
        if (cmdId == 500) {
            if (timeoutTask != null) timeoutTask.cancel();
            timeoutTask = null;
            return;
        }
        for (int i = 0; i < expectedCmdId.length; i++) {
            // Compares low bytes, so an expected id and a reply id that differ only above bit 7
            // still match.
            if ((expectedCmdId[i] & 0xff) == cmdId) {
                if (timeoutTask != null) timeoutTask.cancel();
                timeoutTask = null;
                return;
            }
        }
    }

    @Override
    public String getCommandDescription(int s) {
        Command cmd = Command.fromValue(s);
        String value;
        switch (cmd) {
            case GetUpgradeInfo:
                value = "queryUpgradeInfoFromDeviceAndCloud()";
                break;

            case FirmwareTransmission_Start:
                value = "startUpdate()";
                break;

            case Upgrade_Ready:
                value = "readyUpdate()";
                break;

            case Upgrade_Stop:
                value = "stopUpgrade()";
                break;

            default:
                value = String.format("0x%02X", s);
                break;
        }
        return value;
    }

    @Override
    public boolean getCurrentState(String mac) {
        logCall("getCurrentState", mac);
        // Returns false for a MAC with no entry; otherwise the stored Boolean is unboxed.
        return currentState.isEmpty() || null == currentState.get(mac) ? false : (boolean) currentState.get(mac);
    }

    @Override
    public void setCurrentState(String mac, boolean s) {
        logCall("setCurrentState", mac, s);
        currentState.put(mac, s);

    }

    @Override
    public void startUpdate() {
        logCall("startUpdate");
        // 发d1，开启 固件传输的超时
        stopped = false;
        byte[] data = {commandPrefix, (byte) 0xd1};
        // Waits 8 s for the d1 reply (209); a ready (210) or stop (214) also cancels it.
        startTimeout(209, 8000, 209, 210, 214);
        protocol.packageData(macAddress, data);
    }

    @Override
    public void stopUpdate() {
        logCall("stopUpdate");
        // Set before sending so block requests that arrive after the stop are ignored.
        stopped = true;
        byte[] data = {commandPrefix, (byte) 0xd6};
        // Waits 4 s for the device's d6 reply; only 214 cancels it.
        startTimeout(214, 4000, 214);
        protocol.packageData(macAddress, data);
        stopTimeout(211);
    }

    @Override
    public void queryInformation(DeviceInfoCallback check) {
        logCall("queryInformation");
        deviceInfoCallback = check;
        byte[] query = {commandPrefix, (byte) 0xd0};
        // Waits 4 s for the d0 reply (208) or a stop; the result goes to deviceInfoCallback from
        // parseUpgradeInfo.
        startTimeout(208, 4000, 208, 214);
        protocol.packageData(macAddress, query);
        insCallback.onActionRequested("action.up.device.up.info");
    }

    private void sendReadyCommand() {
        logCall("readyUpdate");
        byte[] data = new byte[2 + infoBytes.size()];
        data[0] = commandPrefix;
        data[1] = (byte) 0xd2;
        for (int index = 0; index < infoBytes.size(); index++) {
            data[index + 2] = (byte) infoBytes.get(index);
        }
        // Armed under 210 but cancelled by the first block request (211) or a stop, since the
        // device answers ready by asking for blocks.
        startTimeout(210, 8000, 211, 214);
        protocol.packageData(macAddress, data);
    }

    private void clearUpgradeState() {
        // Resets the shared upgrade control for this MAC and type, when one exists, so it no
        // longer counts as upgrading.
        UpDeviceControl control = UpgradeControl.getInstance().getUpDeviceControl(macAddress, deviceType);
        if (control != null) {
            control.setCurrentState(false);
        }
    }

    private byte[] generateRandomR1() {
        SecureRandom r = new SecureRandom();
        r.nextBytes(randomR1);
        for (int i = 0; i < 16; i++) {
            // Negative bytes are negated: -5 becomes 5.
            if (randomR1[i] < 0) {
                randomR1[i] = (byte) (0 - randomR1[i]);
            }
        }
        Log.v("IdentifyIns2", "发送给下位机的  R1: " + ByteBufferUtil.Bytes2HexString(randomR1));
        return randomR1;
    }

    // 组包
    private byte[] buildPacket(byte[] encryptedR2, byte lowManager) {
        byte[] data = new byte[2 + encryptedR2.length];
        data[0] = lowManager;
        data[1] = (byte) 0xfc;
        for (int index = 2; index < data.length; index++) {
            data[index] = encryptedR2[index - 2];
        }
        return data;
    }

    public synchronized void unregisterReceiver3(Context context) {
        // Returns early unless the receiver was registered, so a repeated call is harmless.
        if (broadcastReceiver3 == null || !isRegisterReceiver3) {
            return;
        }
        isRegisterReceiver3 = false;
        context.getApplicationContext().unregisterReceiver(broadcastReceiver3);
    }

    /**
     * Chooses the key by exact type string and returns null for any string not listed.
     */
    public byte[] getKa(byte[] enc, String mac2s) {
        Log.i("IdentifyIns2", "getKa: " + mac2s);
        if ("HS2S".equals(mac2s) || "HS2SPRO".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyHS2S);
        } else if ("BG1S".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyBG1S);
        } else if ("PT3SBT".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyPT3SBT);
        } else if ("PO1".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyPO1);
        } else if ("BG5S".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyBG5S);
        } else if ("KN-550BT".equals(mac2s) || "KN-550BT_BPAV21".equals(mac2s)) {
            return XXTEA.encrypt(enc, keyKN550BT);
        }
        return null;
    }

    // 发送一个固件包
    private void sendBlock(final int blockNum, final String macAddress, int progress) {
        logCall("queryData", blockNum, macAddress, progress);
        try {
            byte[] currentBlock = firmwareBlocks.get(blockNum);
            byte[] crc = (byte[]) firmWare.getCrcList().get(blockNum);
            byte[] data = new byte[6 + currentBlock.length];
            data[0] = commandPrefix;
            data[1] = (byte) 0xd3;
            data[2] = (byte) (blockNum & 0xff);
            data[3] = (byte) ((blockNum >> 8) & 0xff);
            data[4] = crc[0];
            data[5] = crc[1];
            System.arraycopy(currentBlock, 0, data, 6, currentBlock.length);
            final String type = uptype.get(macAddress);
            // Above 90% progress, mode "100" waits 16 s and mode "101" waits 8 s; all other cases
            // wait 10 s for the next request, a finish (213) or a stop.
            if (type != null && type.equals("100") && progress > 90)
                startTimeout(211, 16000, 211, 213, 214);
            else if (type != null && type.equals("101") && progress > 90)
                startTimeout(211, 8000, 211, 213, 214);
            else startTimeout(211, 10000, 211, 213, 214);
            protocol.packageData(this.macAddress, data);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject json = new JSONObject();
                json.put("device.up.error", 406);
                insCallback.onNotify(macAddress, deviceType, "action.device.error", json.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    // 封装不需要参数的指令
    private void sendSimpleCommand(byte command) {
        byte[] data = {commandPrefix, command};
        protocol.packageData(macAddress, data);
    }

    /**
     * Reply layout: bytes 0-1 are the block count, 3-18 the model name up to its first zero, 19-21
     * and 22-24 the hardware and firmware version characters, 25-27 the size, 28 the status, 29-31
     * the mode when at least 32 bytes are present.
     */
    private void parseUpgradeInfo(byte[] newData, JSONObject json) {
        blockNumBytes = new byte[2];
        blockNumBytes[0] = newData[0];
        blockNumBytes[1] = newData[1];
        int blockNum = (blockNumBytes[0] & 0xFF) + (blockNumBytes[1] & 0xff) * 256;
        String type = "";
        ByteBufferUtil.Bytes2HexString(new byte[]{newData[2]}).length();
        byte[] typeBytes = new byte[16];
        // The name is cut at the first zero byte; a name with no zero keeps all 16 bytes.
        System.arraycopy(newData, 3, typeBytes, 0, 16);
        int index = 0;
        for (int i = 0; i < 16; i++) {
            if (typeBytes[i] != 0) index++;
            else break;
        }
        try {
            type = new String(ByteBufferUtil.bufferCut(typeBytes, 0, index), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        byte[] b = new byte[3];
        byte[] f = new byte[3];
        System.arraycopy(newData, 19, b, 0, 3);
        System.arraycopy(newData, 22, f, 0, 3);
        String bv = new String(b);
        String fv = new String(f);
        // Each of the three version characters becomes one dotted part: bytes '1','2','3' give
        // "1.2.3".
        String bvt = bv.substring(0, 1) + "." + bv.substring(1, 2) + "." + bv.substring(2, 3);
        String fvt = fv.substring(0, 1) + "." + fv.substring(1, 2) + "." + fv.substring(2, 3);
        int status = (newData[28] & 0xff);
        String motd = "100";
        if (newData.length >= 32) {
            byte[] typeVersion = new byte[3];
            System.arraycopy(newData, 29, typeVersion, 0, 3);
            motd = new String(typeVersion);
        }
        uptype.put(macAddress, motd);
        // Two specific byte patterns with a zero first byte replace the hardware version with
        // fixed strings.
        if ((newData[19 + 0] == 0 && newData[19 + 1] == 0x31 && newData[19 + 2] == 0x30)) {
            bvt = "5.0.1";
        }
        if ((newData[19 + 0] == 0 && newData[19 + 1] == 0x35 && newData[19 + 2] == 0x30)) {
            bvt = "5.0.3";
        }
        int upgradeFlag;
        if ("100".equals(motd) || "101".equals(motd)) {
            // Size is 24-bit little-endian. A size of 1000 gives 1000/128 = 7 with remainder 104,
            // so maxNum is 8, and the flag is 1 only for a reported block count from 1 to 7.
            int size = (newData[25] & 0xFF) + (newData[26] & 0xFF) * 256 + (newData[27] & 0xFF) * 256 * 256;
            int mod = size % 128;
            int all = size / 128;
            int maxNum = mod != 0 ? all + 1 : all;
            upgradeFlag = 0;
            if (blockNum != 0 && blockNum < maxNum) upgradeFlag = 1;
        } else upgradeFlag = (newData[32] & 0xFF);
        try {
            json.put("up.device.up.type", deviceType);
            json.put("up.device.up.mac.address", macAddress);
            json.put("up.device.mode", type);
            json.put("up.device.hardware.version", bvt);
            json.put("up.device.firmware.version", fvt);
            json.put("status", status);
            json.put("up.device.up.mode", motd);
            json.put("up.device.upgrade.flag", upgradeFlag);
            insCallback.onNotify(macAddress, deviceType, "action.up.device.up.info", json.toString());

            // Added after onNotify, so only deviceInfoCallback sees the block count.
            json.put("up.device.block.num", blockNum);
            clearUpgradeState();
            if (deviceInfoCallback != null) deviceInfoCallback.setData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
