/*
 * Drives a Bluetooth glucose meter's command set: it builds short request frames that start with
 * 0xA2, sends them through a protocol packager, and turns each decoded reply into a JSON
 * notification for the app. Every reply enters through haveNewData, which stops the matching
 * timeout on identifyIns, maps the command byte to the Command enum and branches on it; codes
 * outside the enum go to the upgrade handler. Connection setup is a challenge exchange that starts
 * with identify and ends with the connection-state callback. Status, code-table upload and the
 * paged offline-record download share fields such as codeVersionBlood, codeVersionCtl,
 * offlineDataCount and the packet counters, so a status query must come before an offline
 * download.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.packet.BleDataPackager;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.protocol.BleCommProtocol;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.CrcCheck;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the NewDataCallback of its own protocol object, so every reply frame from the
 * meter comes back into haveNewData on this instance.
 */
public class Bg5sInsSet implements NewDataCallback {

    /**
     * Reply and request command codes as sent in the second byte of a frame; the Unknown entry
     * absorbs every code that is not listed here.
     */
    public enum Command {
        Unknown(0x00),
        Verification_Feedback(0xFB),
        Verification_Success(0xFD),
        Verification_Failed(0xFE),

        SetUnit_Success(0x23),
        SendCode_Success(0x25),
        GetStatusInfo_Success(0x26),
        GetErrorCode(0x2C),

        StartMeasure_Success(0x31),
        Strip_In(0x33),
        Blood_In(0x34),
        Strip_Out(0x35),
        Measure_Result(0x36),
        Charging_Enter(0x37),
        Changing_Quit(0x38),

        DeleteOfflineData_Success(0x43),
        KeepLink_Success(0x45),
        DeleteUsedStrip_Success(0x47),

        SetTime_Success(0x49),
        SyncOfflineData_Data(0x4B),

        SetOfflineMode(0xA0),
        CloseBluetooth(0xA1),
        SetDisplayMode(0xA2);

        public int code;

        private Command(int code) {
            this.code = code;
        }

        /**
         * Linear scan over values(); a code with no match, and code 0x00 itself, both give
         * Unknown, which haveNewData routes to the upgrade handler.
         */
        public static Command fromCode(int code) {
            for (Command e : Command.values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return Command.Unknown;
        }

        /**
         * Gives the name with the two-digit hex code, e.g. Strip_In prints as "Strip_In(0x33)",
         * which is what the debug log in haveNewData shows.
         */
        @Override
        public String toString() {
            return String.format("%s(0x%02X)", this.name(), code);
        }
    }

    /**
     * Versions of the built-in code tables; when the meter reports a lower version in its status
     * reply, the matching table is uploaded with sendCode.
     */
    public static final int BLOOD_CODE_VERSION = 3;
    public static final int CTL_CODE_VERSION = 3;
    /**
     * Widens the first count signed bytes to 0..255 for the CRC, e.g. byte -1 becomes 255 and 0x7F
     * stays 127.
     */
    private static int[] toUnsigned(byte[] src, int count) {
        int[] temp = new int[count];
        for (int j = 0; j < count; j++) {
            temp[j] = src[j];
            if (temp[j] < 0) {
                temp[j] += 256;
            }
        }
        return temp;
    }

    private long maxUint = 4294967295L;

    private String deviceType;
    private static final String TAG = "Bg5sInsSet";
    private BaseComm comm;
    private BaseCommProtocol protocol;
    private BaseCommCallback connectionCallback;
    private InsCallback insCallback;
    private Context context;
    private IdentifyInterface identifyIns;

    private String macAddress;
    private String deviceId;
    private boolean newProtocol;
    /**
     * Record count the meter last reported in its status reply; -1 until one arrives, and any
     * value below 1 makes an offline-data reply report an empty list.
     */
    private int offlineDataCount = -1;
    /**
     * Set by getStatusInfo; when true the next status reply starts the offline download instead of
     * being reported to the app.
     */
    private boolean fetchingOffline = false;
    /**
     * Records gathered so far in the current offline download; null before the first packet and
     * again after the final report.
     */
    private JSONArray offlineData = null;
    /**
     * Packets still to request after the one in flight; a reply with this above zero must be a
     * full packet of 19 records.
     */
    private int remainingPackets = 0;
    /**
     * Index for the next request, so nextPacketIndex - 1 is the index the current reply must
     * carry.
     */
    private int nextPacketIndex = 0;
    /**
     * Table versions read from the last status reply; raised to the built-in version just before
     * an upload so the same table is not sent twice.
     */
    private int codeVersionBlood = 0;
    private int codeVersionCtl = 0;

    public Bg5sInsSet(String deviceType, BaseComm comm, Context context, String macAddress, String cloudId,
                      BaseCommCallback connectionCallback, InsCallback insCallback, boolean newProtocol) {
        this.deviceType                 = deviceType;
        this.comm                       = comm;
        this.context                    = context;
        this.macAddress                 = macAddress;
        this.deviceId                   = cloudId;
        this.insCallback                = insCallback;
        this.connectionCallback         = connectionCallback;
        this.newProtocol                = newProtocol;

        // The new protocol uses the data packager with IdentifyIns2; the old one uses
        // BleCommProtocol with IdentifyIns, and only that path hands callbacks, comm and protocol
        // to setInsSetCallback.
        if (newProtocol) {
            protocol = new BleDataPackager(context, comm, macAddress, (byte) 0xA2, this);
            identifyIns = new IdentifyIns2();
        }
        else {
            protocol = new BleCommProtocol(context, comm, macAddress, (byte) 0xA2, this);
            identifyIns = new IdentifyIns();
            identifyIns.setInsSetCallback(this.insCallback, macAddress, cloudId, comm, protocol, context);
        }
    }

    /**
     * Holds one offline reading as parseBGData decodes it; toJsonArray and appendToJsonArray copy
     * its fields into JSON objects.
     */
    public class BGData
    {
        public String date;
        public boolean timeProofing;
        public int value;
        public float timeZone;
        public String dataId;

        public BGData() {}
        public BGData(String date, int value, boolean timeProofing) {
            this.date = date;
            this.value = value;
            this.timeProofing = timeProofing;
        }

        public String getBGData_Date()
        {
            return date;
        }
        public void setBGData_Date(String date)
        {
            this.date = date;
        }

        public boolean getBGData_TimeProofing()
        {
            return timeProofing;
        }
        public void setBGData_TimeProofing(boolean timeProofing)
        {
            this.timeProofing = timeProofing;
        }

        public float getBGData_TimeZone()
        {
            return timeZone;
        }
        public void setBGData_TimeZone(float timeZone)
        {
            this.timeZone = timeZone;
        }

        public int getBGData_Value()
        {
            return this.value;
        }
        public void setBGData_Value(int value)
        {
            this.value=value;
        }

        public String getDataID()
        {
            return this.dataId;
        }
        public void setDataID(String dataID)
        {
            this.dataId=dataID;
        }
    }

    /**
     * Starts the challenge handshake: the timeout is armed before the request goes out, listing
     * the replies that end it, so a fast reply is still matched by stopTimeout in haveNewData.
     */
    public void identify() {
        identifyIns.startTimeout(0xFA, 4000, 0xFB, 0xFD, 0xFE);
        byte[] identify_data = identifyIns.identify((byte) 0xA2);
        protocol.packageData(macAddress, identify_data);
    }

    public void queryInformation(DeviceInfoCallback callback) {
        identifyIns.queryInformation(callback);
    }

    /**
     * Handles one decoded reply frame; command is the meter's command byte and returnData is the
     * payload after it, which the branches below index from byte 0.
     */
    @Override
    public void haveNewData(int command, int port, byte[] returnData) {

        // Unknown commands are logged with the raw hex code because their enum name would carry no
        // information.
        Command cmd = Command.fromCode(command);
        if (cmd == Command.Unknown) {
            Log.p(TAG, Log.Level.DEBUG, "haveNewData",
                    String.format("Command(0x%02X)", command),
                    port,
                    ByteBufferUtil.Bytes2HexString(returnData));
        }
        else {
            Log.p(TAG, Log.Level.DEBUG, "haveNewData", cmd, port, ByteBufferUtil.Bytes2HexString(returnData));
        }

        // Runs before the switch so every reply, including unknown ones, clears whichever pending
        // timeout expects this code.
        identifyIns.stopTimeout(command);

        JSONObject jObject = new JSONObject();
        switch (cmd) {
            // Second step of the handshake: the meter's challenge is answered with a product
            // string that depends on the protocol, and a fresh timeout then waits for success
            // (0xFD) or failure (0xFE).
            case Verification_Feedback:
                byte[] returnStr;
                if (newProtocol) {
                    returnStr = identifyIns.deciphering(returnData, "BG5S", (byte) 0xA2);
                }
                else {
                    returnStr = identifyIns.deciphering(returnData, "BG5L", (byte) 0xA2);
                }
                identifyIns.startTimeout(0xFC, 4000, 0xFD, 0xFE);
                protocol.packageData(macAddress, returnStr);
                break;
            // Handshake done; state 1 with code 0 tells the connection callback that the device is
            // ready for commands.
            case Verification_Success:
                connectionCallback.onConnectionStateChange(macAddress, deviceId, 1, 0, null);
                break;
            // Failed handshake drops the link and reports error type 1011 with the failing command
            // as hex text.
            case Verification_Failed:
                comm.disconnect();
                reportError(1011, "FE", "certification");
                break;
            case SetUnit_Success:
                insCallback.onNotify(macAddress, deviceId, "action_set_unit", jObject.toString());
                break;
            case SendCode_Success:
                // The send_code_result field reports 1 when the low bit of the first payload byte
                // is set, and 0 otherwise.
                try {
                    int cRsp = 0;
                    if ((returnData[0] & 0x01) == 1) { cRsp = 1; }
                    else if ((returnData[0] & 0x01) != 0) { cRsp = -1; }
                    jObject.put("send_code_result", cRsp);
                    insCallback.onNotify(macAddress, deviceId, "action_send_code", jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Chains the second upload: after the blood table is acknowledged, the CTL table
                // follows if the meter's CTL version, kept from the status reply, is still older.
                if (CTL_CODE_VERSION > codeVersionCtl) {
                    // Request the latest CTL code
                    codeVersionCtl = CTL_CODE_VERSION;
                    sendCode(2);
                }

                break;
            case GetStatusInfo_Success:
                // A status payload needs at least 15 bytes; a shorter one is dropped with no
                // notification and no code upload.
                if (returnData.length < 15) {
                    return;
                }
                // Battery is a percentage; anything outside 1..100 is reported as 255.
                int battery = (int) (returnData[0] & 0xFF);
                // Remove illegal value
                if (battery <= 0 || battery > 100) { battery = 255; }
                // Time bytes are year offset from 2000, month, day, hour, minute, second, read as
                // signed bytes.
                String scanTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        returnData[1] + 2000, returnData[2], returnData[3],
                        returnData[4], returnData[5], returnData[6]);

                float timeZone;
                // Bit 7 of the zone byte is the sign and the low 7 bits count quarter hours, e.g.
                // 0x14 gives +5.0 and 0x88 gives -2.0.
                if ((returnData[7] & 0x80) == 0) {
                    timeZone = (float) (returnData[7]) / 4;
                } else {
                    timeZone = 0 - ((float) (returnData[7] & 0x7F) / 4);
                }
                int usedStrip = ((returnData[8] & 0xFF) * 256 + (returnData[9] & 0xFF));
                // Used-strip and record counts are big-endian 16-bit values, e.g. bytes 0x01 0x2C
                // give 300.
                offlineDataCount = ((returnData[10] & 0xFF) * 256 + (returnData[11] & 0xFF));
                codeVersionBlood = returnData[12] & 0xFF;
                codeVersionCtl = returnData[13] & 0xFF;
                int unit = returnData[14] & 0xFF;
                if (unit != 0 && unit != 1 && unit != 2) {
                    unit = -1;
                }

                Log.v(TAG, "GET STATUS INFO : " + "battery = " + battery + " time = " + scanTime
                        + " timeZone = " + timeZone + " usedStrip = " + usedStrip
                        + " offlineDataNum = " + offlineDataCount + " codeVersionBlood = " + codeVersionBlood
                        + " codeVersionCTL = " + codeVersionCtl + " unit = " + unit);

                // In offline mode the status reply only sizes the download: 19 records fit in one
                // packet, so 25 records give 25 / 19 + 1 = 2 packets and 38 records give 3.
                if (this.fetchingOffline) {
                    remainingPackets = (offlineDataCount / 19) + 1;
                    nextPacketIndex = 0;
                    offlineData = null;
                    if (remainingPackets != 0) {
                        // Requests packet 0 and books it, leaving remainingPackets one lower and
                        // nextPacketIndex at 1 before the first data reply arrives.
                        requestOfflineData(nextPacketIndex);
                        remainingPackets--;
                        nextPacketIndex++;
                    }
                }
                else {
                    try {
                        jObject.put("info_battery_level", battery);
                        jObject.put("info_time", scanTime);
                        jObject.put("info_timezone", timeZone);
                        jObject.put("info_used_strip", usedStrip);
                        jObject.put("info_offline_data_num", offlineDataCount);
                        jObject.put("info_code_version_blood", codeVersionBlood);
                        jObject.put("info_code_version_ctl", codeVersionCtl);
                        jObject.put("info_unit", unit);
                        insCallback.onNotify(macAddress, deviceId, "action_get_status_info", jObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after both paths; the blood table takes priority and the CTL table is then
                // sent from the SendCode_Success branch once the first upload is acknowledged.
                if (BLOOD_CODE_VERSION > codeVersionBlood) {
                    // Request the latest blood code
                    codeVersionBlood = BLOOD_CODE_VERSION;
                    sendCode(1);
                }
                else if (CTL_CODE_VERSION > codeVersionCtl) {
                    // Request the latest CTL code
                    codeVersionCtl = CTL_CODE_VERSION;
                    sendCode(2);
                }
                break;
            case GetErrorCode:
                // Echoes the error command back to the meter before reading the code, which
                // getErrMessageFromErrNum turns into text.
                sendCommand((byte) command);
                int cBg5sError = returnData[0] & 0xFF;
                Log.v(TAG, "GET ERROR CODE :" + returnData[0]);
                try {
                    jObject.put("error_num", cBg5sError);
                    jObject.put("error_description", getErrMessageFromErrNum(cBg5sError));
                    insCallback.onNotify(macAddress, deviceId, "action_error", jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case StartMeasure_Success:
                insCallback.onNotify(macAddress, deviceId, "action_start_measure", jObject.toString());
                break;
            case Strip_In:
                // Strip, result and charging events are echoed back to the meter with sendCommand,
                // which sets no timeout.
                sendCommand((byte) command);
                insCallback.onNotify(macAddress, deviceId, "action_strip_in", jObject.toString());
                break;
            case Blood_In:
                insCallback.onNotify(macAddress, deviceId, "action_get_blood", jObject.toString());
                break;
            case Strip_Out:
                sendCommand((byte) command);
                insCallback.onNotify(macAddress, deviceId, "action_strip_out", jObject.toString());
                break;
            case Measure_Result:
                // Each live result is counted with statistical point type 1 and no date, unlike
                // offline records, which use type 2 with their own date.
                StatisticalManager.getInstance().statisticalPoint(
                        1, null, deviceId, macAddress);
                sendCommand((byte) command);
                // The reading is a big-endian 16-bit value, e.g. 0x01 0x2C gives 300, and its
                // dataID uses the current timestamp rather than a meter time.
                int glu = (returnData[0] & 0xFF) * 256 + (returnData[1] & 0xFF);
                Log.v(TAG, "GET VALUE :" + glu);
                try {
                    jObject.put("result_value", glu);
                    jObject.put("dataID", ByteBufferUtil.getBgDataId(this.macAddress, ByteBufferUtil.getTs(), glu));
                    insCallback.onNotify(macAddress, deviceId, "action_result", jObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Charging_Enter:
                sendCommand((byte) command);
                insCallback.onNotify(macAddress, deviceId, "action_enter_charged_state", jObject.toString());
                break;
            case Changing_Quit:
                sendCommand((byte) command);
                insCallback.onNotify(macAddress, deviceId, "action_leave_charged_state", jObject.toString());
                break;
            case DeleteOfflineData_Success:
                insCallback.onNotify(macAddress, deviceId, "action_delete_offline_data", jObject.toString());
                break;
            case KeepLink_Success:
                insCallback.onNotify(macAddress, deviceId, "action_keep_link", jObject.toString());
                break;
            case DeleteUsedStrip_Success:
                insCallback.onNotify(macAddress, deviceId, "action_delete_used_strip", jObject.toString());
                break;
            case SetTime_Success:
                insCallback.onNotify(macAddress, deviceId, "action_set_time", jObject.toString());
                break;
            case SyncOfflineData_Data: // Get offline data
                Log.v(TAG, "Packet of returnData[0] = " + returnData[0] + " returnData[1] = " + returnData[1]);
                // With no count from a status reply (-1) or a count of 0, any offline-data reply
                // is answered with an empty list and the counters are left alone.
                if (offlineDataCount < 1) {
                    try {
                        jObject.put("offline_data", new JSONArray());
                        insCallback.onNotify(macAddress, deviceId, "action_get_offline_data", jObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Every packet but the last must carry exactly 19 records in byte 0; a short one
                // aborts with error 402 and no further request is sent.
                if (remainingPackets > 0) {
                    if (returnData[0] != 19) {
                        Log.w(TAG, "Packet of offline data is not full.");
                        try {
                            jObject.put("error_num", 402);
                            jObject.put("error_description", "Packet of offline data is not full.");
                            insCallback.onNotify(macAddress, deviceId, "action_error", jObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // Byte 1 must equal the index of the last request; with 2 packets, the first reply
                // must carry 0 and the second 1, else error 403 aborts the download.
                if (nextPacketIndex - 1 != returnData[1]) {
                    Log.w(TAG, "Packet index not match.");
                    try {
                        jObject.put("error_num", 403);
                        jObject.put("error_description", "Packet index not match.");
                        insCallback.onNotify(macAddress, deviceId, "action_error", jObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Drops the count byte so d[0] is the packet index and records begin at d[1], the
                // layout parseBGData expects.
                byte[] d = new byte[returnData.length - 1];
                System.arraycopy(returnData, 1, d, 0, returnData.length - 1);
                // Passing the count from byte 0 lets a short last packet parse only the records it
                // holds.
                ArrayList<BGData> offline = parseBGData(returnData[0], d);

                // The first packet creates the array and later packets add to it in place.
                if (null == offlineData) {
                    offlineData = toJsonArray(offline);
                }
                else {
                    offlineData = appendToJsonArray(offlineData, offline);
                }

                // Asks for the next page only after this one is stored, so at most one page
                // request is pending at a time.
                if (remainingPackets > 0) {
                    requestOfflineData(nextPacketIndex);
                    remainingPackets--;
                    nextPacketIndex++;
                }
                else {
                    // After the last page, the collected total must equal the count from the
                    // status reply; otherwise error 401 is sent and no data is reported.
                    if (offlineDataCount == offlineData.length()) {
                        try {
                            jObject.put("offline_data", offlineData);
                            insCallback.onNotify(macAddress, deviceId, "action_get_offline_data", jObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            jObject.put("error_num", 401);
                            jObject.put("error_description", "Record total number not match transfer total number of offline data.");
                            insCallback.onNotify(macAddress, deviceId, "action_error", jObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Clearing here makes the next download start from an empty list whether it
                    // ended in success or in error 401.
                    offlineData = null;
                }

                break;
            case SetOfflineMode:
                // These replies carry no payload for the app, so the JSON argument is null rather
                // than an empty object.
                insCallback.onNotify(macAddress, deviceId, "action_set_offline_measurement_mode", null);
                break;
            case CloseBluetooth:
                insCallback.onNotify(macAddress, deviceId, "action_close_bluetooth", null);
                break;
            case SetDisplayMode:
                insCallback.onNotify(macAddress, deviceId, "action_set_display_mode", null);
                break;
            // Unknown and all other codes, including ones from a firmware upgrade, are left to
            // identifyIns.
            default:
                identifyIns.haveNewDataForUpgrade(command, port, returnData);
                break;
        }
    }

    @Override
    public void haveNewDataUuid(String mUUID, byte[] response) {

    }

    public void setInfo(List<Byte> imp) {
        identifyIns.setInfo(imp);
    }

    /**
     * Either reports status or, when fetchOfflineData is true, starts the paged offline download;
     * the flag must be set before the request so the reply takes the right branch.
     */
    public void getStatusInfo(boolean fetchOfflineData) {
        Log.p(TAG, Log.Level.INFO, "getStatusInfo", fetchOfflineData);
        fetchingOffline = fetchOfflineData;
        byte[] getStatusInfo = new byte[5];
        getStatusInfo[0] = (byte) 0xA2;
        getStatusInfo[1] = (byte) 0x26;
        identifyIns.startTimeout(0x26, 4000, 0x26);
        protocol.packageData(macAddress, getStatusInfo);
    }

    /**
     * Uploads the blood (type 1) or CTL (type 2) code table; any other type leaves code null, and
     * System.arraycopy then throws NullPointerException.
     */
    public void sendCode(int type) {
        Log.p(TAG, Log.Level.INFO, "sendCode", type);
        // Frame is the header bytes 0xA2, 0x25 and type followed by a 124-byte block: 122 table
        // bytes and a 2-byte CRC.
        byte[] codeDataPackage = new byte[124];
        byte[] senCode = new byte[127];
        senCode[0] = (byte) 0xA2;
        senCode[1] = (byte) 0x25;
        senCode[2] = (byte) type;
        byte[] code = null;
        if (1 == type) {
            String str = "023" +
                    "23C4632" +
                    "3C010064" +
                    "00FA00E1" +
                    "02016800" +
                    "F000F001" +
                    "F4025814" +
                    "015E3200" +
                    "A0005A00" +
                    "A0032000" +
                    "32004600" +
                    "5A006E00" +
                    "82009600" +
                    "AA00B400" +
                    "E6010401" +
                    "18014001" +
                    "68017C01" +
                    "90019A04" +
                    "CA04B104" +
                    "9704" +
                    "7D0463" +
                    "04490430" +
                    "042303E2" +
                    "03BB03A2" +
                    "036E033A" +
                    "032103070" +
                    "2FA" +
                    "10273D46" +
                    "4E6F3249" +
                    "6581AC14" +
                    "47689BFA" +
                    "03FF0313" +
                    "06170842";
            code = ByteBufferUtil.hexStringToByte(str);
        }
        else if (2 == type) {
            String ctl = "0E32" +
                    "3C4632" +
                    "3C010064" +
                    "00FA00E1" +
                    "02016800" +
                    "F000F001" +
                    "F4025814" +
                    "015E3200" +
                    "A0005A00" +
                    "A0032000" +
                    "32004600" +
                    "5A006E00" +
                    "82009600" +
                    "AA00B400" +
                    "E6010401" +
                    "18014001" +
                    "68017C01" +
                    "90019A05" +
                    "8405" +
                    "4F05" +
                    "1C04EB04" +
                    "BC0490" +
                    "0467045303" +
                    "E803C903" +
                    "AD037B03" +
                    "53034303" +
                    "35032F102" +
                    "73D464E6" +
                    "F32496581" +
                    "AC1447689" +
                    "BFA03FF03" +
                    "1306170" +
                    "29E";
            code = ByteBufferUtil.hexStringToByte(ctl);
        }
        // Only the first 122 decoded bytes are copied; the last two block bytes are kept for the
        // CRC.
        System.arraycopy(code, 0, codeDataPackage, 0, codeDataPackage.length - 2);

        // The CRC runs over those 122 bytes as values 0..255, so bytes with bit 7 set count as
        // positive.
        int[] data = toUnsigned(codeDataPackage, codeDataPackage.length - 2);
        CrcCheck crc = new CrcCheck(data);

        int crcResult = crc.getCRCValue();

        // CRC goes high byte first, e.g. 0x1A2B is stored as 0x1A then 0x2B.
        codeDataPackage[codeDataPackage.length - 2] = (byte) ((crcResult & 0xFF00) >> 8);
        codeDataPackage[codeDataPackage.length - 1] = (byte) (crcResult & 0x00FF);

        // Shifts the block by three to sit after the header, filling senCode bytes 3..126.
        for (int i = 0; i < codeDataPackage.length; i++) {
            senCode[i + 3] = codeDataPackage[i];
        }

        // The 0x25 acknowledgement both ends this timeout and, in haveNewData, may start the CTL
        // upload.
        identifyIns.startTimeout(0x25, 4000, 0x25);
        protocol.packageData(macAddress, senCode);
    }

    public void deleteOfflineData() {
        Log.p(TAG, Log.Level.INFO, "deleteOfflineData");
        byte[] deleteOfflineData = new byte[3];
        deleteOfflineData[0] = (byte) 0xA2;
        deleteOfflineData[1] = (byte) 0x43;
        identifyIns.startTimeout(0x43, 4000, 0x43);
        protocol.packageData(macAddress, deleteOfflineData);
    }

    public void deleteUsedStrip() {
        Log.p(TAG, Log.Level.INFO, "deleteUsedStrip");
        byte[] deleteUsedStrip = new byte[3];
        deleteUsedStrip[0] = (byte) 0xA2;
        deleteUsedStrip[1] = (byte) 0x47;
        identifyIns.startTimeout(0x47, 4000, 0x47);
        protocol.packageData(macAddress, deleteUsedStrip);
    }

    /**
     * Sends the given instant as UTC fields with the zone offset in quarter hours in the last
     * byte.
     */
    public void setTime(Date mTime, float timeZones) {
        byte[] ds = new byte[9];

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formatting in UTC keeps the sent fields independent of the phone's own zone; the meter
        // receives the offset separately.
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = sDateFormat.format(mTime);
        Log.p(TAG, Log.Level.INFO, "setTime", time, timeZones);
        // Year is sent as an offset from 2000, e.g. 2024 becomes 24.
        Integer cYear = Integer.parseInt(time.split(" ")[0].split("-")[0]) - 2000;
        Integer cMonth = Integer.parseInt(time.split(" ")[0].split("-")[1]);
        Integer cDay = Integer.parseInt(time.split(" ")[0].split("-")[2]);
        Integer cHour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
        Integer cMinute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
        Integer cSecond = Integer.parseInt(time.split(" ")[1].split(":")[2]);
        // Zone hours become quarter hours by truncation, e.g. 5.5 gives 22 and 5.6 also gives 22.
        int cTimezone = (int) (timeZones * 4);
        ds[0] = (byte) 0xA2;
        ds[1] = (byte) 0x49;
        ds[2] = cYear.byteValue();
        ds[3] = cMonth.byteValue();
        ds[4] = cDay.byteValue();
        ds[5] = cHour.byteValue();
        ds[6] = cMinute.byteValue();
        ds[7] = cSecond.byteValue();

        // Same sign-bit form the status reply uses, e.g. -3.5 gives 0x80 | 14 = 0x8E and +5.5
        // gives 0x16.
        if (cTimezone < 0) {
            ds[8] = (byte) (0x80 | Math.abs(cTimezone));
        }
        else {
            ds[8] = (byte) (0x7F & Math.abs(cTimezone));
        }
        identifyIns.startTimeout(0x49, 4000, 0x49);
        protocol.packageData(macAddress, ds);
    }

    /**
     * Puts the measurement mode in the third byte; the meter confirms with 0x31 and then reports
     * strip, blood and result events.
     */
    public void startMeasure(int msData) {
        Log.p(TAG, Log.Level.INFO, "startMeasure", msData);
        byte[] startMeasure = new byte[3];
        startMeasure[0] = (byte) 0xA2;
        startMeasure[1] = (byte) 0x31;
        startMeasure[2] = (byte) msData;
        identifyIns.startTimeout(0x31, 4000, 0x31);
        protocol.packageData(macAddress, startMeasure);
    }

    /**
     * Unit code goes in byte 2; the status reply reports units 0, 1 and 2 as valid.
     */
    public void setUnit(int unit) {
        Log.p(TAG, Log.Level.INFO, "setUnit", unit);
        byte[] setUnit = new byte[5];
        setUnit[0] = (byte) 0xA2;
        setUnit[1] = (byte) 0x23;
        setUnit[2] = (byte) unit;
        identifyIns.startTimeout(0x23, 4000, 0x23);
        protocol.packageData(macAddress, setUnit);
    }

    public void startUpdate() {
        identifyIns.startUpdate();
    }

    public void setFirmWare(FirmWare firmWare, List<byte[]> firmwareBin) {
        identifyIns.setFirmWare(firmWare, firmwareBin);
    }

    public void setCurrentState(String key, boolean b) {
        identifyIns.setCurrentState(key, b);
    }

    public boolean getCurrentState(String key) {
        return identifyIns.getCurrentState(key);
    }

    /**
     * Maps request codes to the public method that sends them, for timeout and error messages;
     * other codes are left to identifyIns.
     */
    public String getCommandDescription(int command) {
        switch (command) {
            case 0x23:
                return "setUnit()";
            case 0x25:
                return "sendCode()";
            case 0x26:
                // The status request serves both uses, so its name depends on the flag set by the
                // last getStatusInfo call.
                return fetchingOffline ? "getOfflineData()" : "getStatusInfo()";
            case 0x31:
                return "startMeasure()";
            case 0x43:
                return "deleteOfflineData()";
            case 0x47:
                return "deleteUsedStrip()";
            case 0x49:
                return "setTime()";
            case 0x4B:
                return "getOfflineData()";
        }

        return identifyIns.getCommandDescription(command);
    }

    public void stopUpdate() {
        identifyIns.stopUpdate();
    }

    /**
     * After this, protocol is null, so no send method on this instance may be called again.
     */
    public void destroy() {
        this.connectionCallback = null;
        this.insCallback = null;
        this.context = null;

        if (protocol != null) {
            protocol.destroy();
        }
        protocol = null;
    }

    public void enableOfflineMeasurementMode(int mode) {
        Log.p(TAG, Log.Level.INFO, "enableOfflineMeasurementMode", mode);
        byte[] commandData = new byte[3];
        commandData[0] = (byte) 0xA2;
        commandData[1] = (byte) 0xA0;
        commandData[2] = (byte) mode;
        identifyIns.startTimeout(0xA0, 4000, 0xA0);
        protocol.packageData(macAddress, commandData);
    }

    public void setDisplayMode(boolean bPassive) {
        Log.p(TAG, Log.Level.INFO, "setDisplayMode", bPassive);
        byte[] commandData = new byte[5];
        commandData[0] = (byte) 0xA2;
        commandData[1] = (byte) 0xA2;
        commandData[2] =  bPassive ? (byte) 1 : 0;
        identifyIns.startTimeout(0xA2, 4000, 0xA2);
        protocol.packageData(macAddress, commandData);
    }

    public void closeBluetooth() {
        Log.p(TAG, Log.Level.INFO, "closeBluetooth");
        byte[] commandData = new byte[3];
        commandData[0] = (byte) 0xA2;
        commandData[1] = (byte) 0xA1;
        identifyIns.startTimeout(0xA1, 4000, 0xA1);
        protocol.packageData(macAddress, commandData);
    }

    /**
     * Requests one page of stored records; the index byte is what the reply must echo in byte 1
     * for the index check in haveNewData.
     */
    private void requestOfflineData(int packetIndex) {
        Log.p(TAG, Log.Level.INFO, "getOfflineData", packetIndex);
        byte[] commandData = new byte[5];
        commandData[0] = (byte) 0xA2;
        commandData[1] = (byte) 0x4B;
        commandData[2] = (byte) packetIndex;
        identifyIns.startTimeout(0x4B, 4000, 0x4B);
        protocol.packageData(macAddress, commandData);
    }

    /**
     * Echoes a received event code as the two-byte frame [0xA2, code] with no timeout; failures
     * are only printed.
     */
    private void sendCommand(byte commandData) {
        try {
            byte[] cd = new byte[2];
            cd[0] = (byte) 0xA2;
            cd[1] = (byte) commandData;

            protocol.packageData(macAddress, cd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each record takes 7 bytes of the packet payload
    private ArrayList<BGData> parseBGData(int packets, byte[] d) {
        // Each record spans d[i + 1]..d[i + 7] with i = 7 * off, so only whole 7-byte records
        // after the index byte are read, and no more than the count the packet claims.
        ArrayList<BGData> dataList = new ArrayList<BGData>();
        int i = 0;
        // A packet of 1 + 14 bytes holds 2 records; a leftover partial record is ignored.
        int available = d.length > 0 ? (d.length - 1) / 7 : 0;
        int count = Math.min(packets, available);
        for (int off = 0; off < count; off++) {
            i = 7 * off;
            // Byte 1 holds the year offset in its low 7 bits and the time-proofing flag in bit 7.
            String year = String.valueOf(((d[i + 1]) & 0x7F) + 2000);
            String month = "";
            if ((byte) ((d[i + 2]) & 0x0F) < 10) {
                month = "0" + String.valueOf((byte) ((d[i + 2]) & 0x0F));
            } else {
                month = String.valueOf((byte) (d[i + 2]) & 0x0F);
            }
            // HourTemp
            int hourTemp = ((byte) (d[i + 2]) & 0xF0) >> 2;
            // MinuteTemp
            int minuteTemp = ((byte) (d[i + 5]) & 0xC0) >> 6;
            // HourTemp + MinuteTemp
            int hourTempTimesMinuteTemp = 0;
            // Seconds are split over two bytes: the high nibble of byte 2 times four plus the top
            // two bits of byte 5, e.g. nibble 0xA with bits 0b11 gives 40 + 3 = 43.
            hourTempTimesMinuteTemp = hourTemp + minuteTemp;
            // Second
            String second = "";
            if (hourTempTimesMinuteTemp < 10) {
                second = "0" + String.valueOf(hourTempTimesMinuteTemp);
            } else {
                second = String.valueOf(hourTempTimesMinuteTemp);
            }

            // Return time zone
            float timeZoneTemp = 0.0f;
            // Zone is rebuilt from the top 3 bits of byte 3 and the top 5 bits of byte 6 into one
            // 8-bit value, with bit 7 as sign and quarter hours below, e.g. 0x20 gives +8.0.
            int returnTimeZoneValue = ((d[i + 3]) & 0xE0) + (((d[i + 6]) & 0xF8) >> 3);
            if ((returnTimeZoneValue & 0x80) == 0) {
                timeZoneTemp = ((float) ((returnTimeZoneValue) & 0x7F) / 4);
            } else {
                timeZoneTemp = 0 - ((float) ((returnTimeZoneValue) & 0x7F) / 4);
            }
            Log.i(TAG, "timeZoneTemp: " + timeZoneTemp);

            String day = "";
            // Day is the low 5 bits of byte 3, whose top 3 bits belong to the zone.
            int returnDay = ((byte) (d[i + 3]) & 0x1F);
            if (returnDay < 10) {
                day = "0" + String.valueOf(returnDay);
            } else {
                day = String.valueOf(returnDay);
            }

            String hour = "";
            // Hour uses all of byte 4.
            int returnHour = ((byte) (d[i + 4]) & 0xFF);
            if (returnHour < 10) {
                hour = "0" + String.valueOf(returnHour);
            } else {
                hour = String.valueOf(returnHour);
            }

            String minute = "";
            // Minute is the low 6 bits of byte 5, whose top 2 bits belong to the seconds.
            int returnMinute = ((byte) (d[i + 5]) & 0x3F);
            if (returnMinute < 10) {
                minute = "0" + String.valueOf(returnMinute);
            } else {
                minute = String.valueOf(returnMinute);
            }

            // The reading is 10 bits: the low 2 bits of byte 6 times 256 plus byte 7, e.g. 0b01
            // and 0x2C give 300.
            int dataValue = (d[i + 6] & 0x3) * 256 + (d[i + 7] & 0xFF);

            // Is time proofing
            boolean isTimeProofing = ((d[i + 1] & 0x80) >> 7) == 0;
            // The flag is true when bit 7 of byte 1 is clear.
            BGData temp = new BGData();
            temp.setBGData_TimeProofing(isTimeProofing);
            temp.setBGData_TimeZone(timeZoneTemp);
            temp.setBGData_Date(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":"
                    + second);

            // The dataID here uses the record's own time, so the same record gives the same dataID
            // on each download.
            temp.setDataID(
                    ByteBufferUtil.getBgDataId(
                            this.macAddress,
                            ByteBufferUtil.String2TS(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second),
                            dataValue));

            temp.setBGData_Value(dataValue);
            dataList.add(temp);
        }
        return dataList;
    }

    /**
     * Builds a new array from one page and counts each record with statistical point type 2; a
     * JSON error gives null.
     */
    private JSONArray toJsonArray(ArrayList<BGData> offlineData) {
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray();

            for (int i = 0, count = offlineData.size(); i < count; i++) {
                StatisticalManager.getInstance().statisticalPoint(
                        2, offlineData.get(i).getBGData_Date(), deviceId, macAddress);

                JSONObject offline = new JSONObject();
                offline.put("data_time_proof", offlineData.get(i).getBGData_TimeProofing());
                offline.put("data_value", offlineData.get(i).getBGData_Value());
                offline.put("data_measure_time", offlineData.get(i).getBGData_Date());
                offline.put("data_measure_timezone", offlineData.get(i).getBGData_TimeZone());
                offline.put("dataID", offlineData.get(i).getDataID());
                jsonArray.put(offline);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }

        return jsonArray;
    }

    /**
     * Adds records to source in place and returns it; on a JSON error it returns null, which
     * replaces the collected list in haveNewData.
     */
    private JSONArray appendToJsonArray(JSONArray source, ArrayList<BGData> offlineData) {
        JSONArray jsonArray = null;

        try {
            for (int i = 0, count = offlineData.size(); i < count; i++) {
                StatisticalManager.getInstance().statisticalPoint(
                        2, offlineData.get(i).getBGData_Date(), deviceId, macAddress);

                JSONObject offline = new JSONObject();
                offline.put("data_time_proof", offlineData.get(i).getBGData_TimeProofing());
                offline.put("data_value", offlineData.get(i).getBGData_Value());
                offline.put("data_measure_time", offlineData.get(i).getBGData_Date());
                offline.put("data_measure_timezone", offlineData.get(i).getBGData_TimeZone());
                offline.put("dataID", offlineData.get(i).getDataID());
                source.put(offline);
            }
            jsonArray = source;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * Sends the error to SematextReporter; any exception there is printed and not passed on.
     */
    private void reportError(int type, String hexCommand, String errorMessage) {
        try {
            SematextReporter.getInstance().report(macAddress, deviceId, "" + type, hexCommand, errorMessage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the meter error code to text; codes 5 and 6 share one message and any unlisted code
     * gets the default.
     */
    public String getErrMessageFromErrNum(int errnum) {
        String errdescription = "";

        switch (errnum) {
            case 0:
                errdescription = "Battery is low.";
                break;
            case 1:
                errdescription = "Pull out strip during measurement.";
                break;
            case 2:
                errdescription = "Invalid reference voltage.";
                break;
            case 3:
                errdescription = "Strip is used, discard the test strip and repeat the test with a new strip.";
                break;
            case 4:
                errdescription = "EEPROM data error occurred.";
                break;
            case 5:
            case 6:
                errdescription = "The environmental temperature is beyond normal range, place the meter at room temperature for at least 30 minutes, then repeat the test.";
                break;
            case 7:
                errdescription = "Bluetooth module failure.";
                break;
            case 8:
                errdescription = "Measurement result is low.";
                break;
            case 9:
                errdescription = "Measurement result is high.";
                break;
            case 10:
                errdescription = "EProduction leak checked.";
                break;
            default:
                errdescription = "unKnow error message";
                break;
        }

        return errdescription;
    }
}
