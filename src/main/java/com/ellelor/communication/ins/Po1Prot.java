/*
 * Drives a pulse oximeter over a packet protocol in which every outgoing command starts with 0xAC.
 * getBattery, openBuzzer and identify each build a small byte array and hand it to the
 * BleDataPackager made in the constructor. Replies arrive in haveNewData keyed by command byte.
 * Each reply either continues the identity handshake (FB, FD, FE) or turns a measurement, battery,
 * buzzer or error frame into JSON for the InsCallback. The handshake begins with identify, which
 * waits for FB, FD or FE.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.packet.BleDataPackager;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Po1Prot extends IdentifyIns2 implements NewDataCallback,
        GetBaseCommProtocolCallback {

    private static final String TAG = "Pt3sbtInsSet";
    private BaseComm comm;
    private BaseCommProtocol protocol;
    private BaseCommCallback connectionCallback;
    private InsCallback insCallback;
    private Context context;

    private String deviceMac = "";
    private String deviceType = "";
    private String info = "";

    public Po1Prot(String info, Context context, BaseComm baseComm,
                   String deviceMac, String userInfo, String deviceType,
                   BaseCommCallback connectionCallback, InsCallback insCallback) {
        Log.p(TAG, Log.Level.INFO, "Pt3sbtInsSet", info, deviceMac, userInfo,
                deviceType);

        this.info = info;
        this.deviceMac = deviceMac;
        this.deviceType = deviceType;
        this.connectionCallback = connectionCallback;
        this.insCallback = insCallback;
        this.context = context;
        this.comm = baseComm;
        this.protocol = new BleDataPackager(context, baseComm, this.deviceMac,
                (byte) 0xAC, this);
        // Must come after the packager is built, because this.protocol is passed along here.
        setInsSetCallback(insCallback, deviceMac, deviceType, baseComm,
                this.protocol, context);
    }

    /**
     * The numeric method code becomes the report's sub-code string, and any exception from the
     * reporter is caught and printed so reporting cannot break the reply handler.
     */
    private void uploadErrorLog(int method, String content, String portName) {
        String subCode = method + "";
        try {
            SematextReporter.getInstance().report(deviceMac,
                    deviceType, subCode, content, portName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get battery
     */
    public void getBattery() {
        byte[] data = new byte[2];
        data[0] = (byte) 0xAC;
        data[1] = (byte) 0xE2;
        protocol.packageData(deviceMac, data);
    }

    @Override
    public void haveNewData(int command, int length, byte[] response) {
        Log.p(TAG, Log.Level.DEBUG, "haveNewData",
                String.format("0x%02X", command), length,
                ByteBufferUtil.Bytes2HexString(response));
        int commandL = command & 0xff;
        Integer.toHexString(commandL).length();
        // stopTimeout runs before the switch for every command, including those the switch
        // ignores.
        stopTimeout(command);
        // The switch tests the raw command, so only values already in the range 0 to 255 can match
        // these cases.
        switch (command) {
            case 0xFB:
                // Handshake step: the FB challenge is deciphered with the device type and 0xAC, a
                // 4000 wait keyed by 0xFC is armed for an FD or FE reply, and the answer goes back
                // through the packager.
                response = deciphering(response, deviceType, (byte) 0xac);
                startTimeout(0xFC, 4000, 0xFD, 0xFE);
                protocol.packageData(null, response);
                break;
            case 0xFD:
                // FD ends the handshake by reporting state 1 to the connection callback.
                connectionCallback.onConnectionStateChange(deviceMac,
                        deviceType, 1, 0, null);
                break;
            case 0xFE:
                // FE drops the link and logs a certification error with code 1011.
                comm.disconnect();
                uploadErrorLog(1011, "FE", "certification");
                break;
            case 0xEE:
                JSONObject JsonError = new JSONObject();
                int error = response[0] & 0xFF;
                try {
                    JsonError.put("error_id", error);
                    insCallback.onNotify(deviceMac, deviceType,
                            "action_error_po1",
                            JsonError.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 0xE0:
                //返回血氧仪实时数据
                JSONObject BOMeasurement = new JSONObject();
                // Frame layout: byte 0 is oxygen, 1 is pulse, 2 is pulse force in tenths, 3 is pi
                // in tenths, and 4 to 8 are five wave samples, so at least nine bytes are read.
                // For example, the bytes 62 48 1E 0C (hex) give 98, 72, 3.0 and 1.2.
                int blood_oxygen = (int) (response[0] & 0xFF);//blood oxygen

                // Frames with oxygen 127, pulse 255 or pulse force 0 are dropped without any
                // notification, and an oxygen value of 100 is reported as 99.
                if (blood_oxygen == 127) {
                    return;
                }
                if (blood_oxygen == 100) {
                    blood_oxygen = 99;
                }
                int pulse = (int) (response[1] & 0xFF);// pulse
                if (pulse == 255) {
                    return;
                }
                //pulse force
                float pf = (int) (response[2] & 0xFF) / 10.f;
                if (pf == 0f) {
                    return;
                }
                //pi
                float pi = (int) (response[3] & 0xFF) / 10.f;
                JSONArray po1_wave = new JSONArray();
                for (int i = 0; i < 5; i++) {
                    po1_wave.put(response[i + 4] & 0xFF);
                }
                try {
                    BOMeasurement.put("po1_blood_oxygen", blood_oxygen);
                    BOMeasurement.put("po1_pulse", pulse);
                    BOMeasurement.put("po1_pulse_force", roundTo(pf, 1));
                    BOMeasurement.put("po1_pi", roundTo(pi, 1));
                    BOMeasurement.put("po1_wave", po1_wave);
                    insCallback.onNotify(deviceMac, deviceType,
                            "action_bo_measurement",
                            BOMeasurement.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0xE2:
                //返回电池电量
                JSONObject JsonBattery = new JSONObject();
                // The byte is read unsigned, so the value runs from 0 to 255.
                int battery = (int) (response[0] & 0xFF);//battery
                try {
                    JsonBattery.put("battery", battery);
                    insCallback.onNotify(deviceMac, deviceType,
                            "action_get_battery",
                            JsonBattery.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 0xE1:
                //返回打开关闭蜂鸣器的结果
                JSONObject JsonBuzzer = new JSONObject();
                // Any E1 reply counts as success; its payload is never examined.
                try {
                    JsonBuzzer.put("status", "success");
                    insCallback.onNotify(deviceMac, deviceType,
                            "action_set_buzzer",
                            JsonBuzzer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 身份认证
     */
    public void identify() {
        Log.p(TAG, Log.Level.INFO, "identify");
        // The timer is armed before the request goes out, so a fast FB, FD or FE reply cannot
        // arrive ahead of it.
        startTimeout(0xFA, 4000, 0xFB, 0xFD, 0xFE);
        byte[] bytes = identify((byte) 0xac);

        protocol.packageData(deviceMac, bytes);
    }

    /**
     * Set buzzer
     */
    public void openBuzzer(int status) {
        byte[] data = new byte[3];
        data[0] = (byte) 0xAC;
        data[1] = (byte) 0xE1;
        // Only the low eight bits of status are sent.
        data[2] = (byte) status;
        protocol.packageData(deviceMac, data);
    }

    /**
     * Formats the value to s decimals and parses it back. ENGLISH keeps the dot as the separator,
     * so parseFloat accepts the text whatever the default locale is. For example, 12 / 10f prints
     * as 1.2 and comes back as 1.2f.
     */
    private float roundTo(float Key, int s) {
        return Float.parseFloat(String.format(Locale.ENGLISH, "%." + s + "f",
                Key));
    }

    @Override
    public void haveNewDataUuid(String uuid, byte[] info) {

    }

    @Override
    public BaseCommProtocol getBaseCommProtocol() {
        return null;
    }

}
