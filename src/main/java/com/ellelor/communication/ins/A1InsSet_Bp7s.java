/*
 * Handles one blood-pressure device's commands and replies. haveNewData receives every frame,
 * stops the pending timeout for its type, and sends it to a parser; each parser turns the bytes
 * into JSON for insCallback.onNotify, and any type not handled here goes to the parent class.
 * angleSet and setUnit build frames that start with 0xA1 and the command code, pass them to
 * protocol.packageData, and start a 4000 ms timeout through identifier. History arrives in chunks:
 * notifyOfflineNum decides whether to fetch, receiveHistoricalPart collects chunks in
 * historyBuffer until the last one, and notifyHistoricalData decodes them.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.MD5;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A1InsSet_Bp7s extends A1InsSetCommon {

    private String logTag2 = A1InsSet_Bp7s.class.getSimpleName();

    /**
     * Kept here so this class can start and stop command timeouts itself.
     */
    private IdentifyInterface identifier;

    public A1InsSet_Bp7s(Context context, BaseComm baseComm, String macAddress, String type, String pid, InsCallback insCallback,
			 BaseCommCallback callback, boolean getOfflineData, IdentifyInterface identifier) {
	super(context, baseComm, macAddress, type, pid, insCallback, callback, getOfflineData, identifier);
	Log.p(logTag2, Log.Level.INFO, "A1InsSet_Bp7s——Constructor", macAddress, type, pid);
	this.identifier = identifier;
    }

    @Override
    public void destroy() {
	Log.p(logTag2, Log.Level.INFO, "destroy");
	super.destroy();
    }


    private void notifyBattery(byte[] data) {

	int batt = data[0] & 0xFF;

	JSONObject battery = new JSONObject();
	// Converts the raw byte to a percentage and keeps it within 1 to 100; a raw 50 gives 70 (50 /
	// 0.71 = 70.4), while a raw 0 or 80 (112) gives 100.
	int tmp = (int) (batt / 0.71);
	tmp = (tmp <= 100 && tmp > 0) ? tmp : 100;

	try {
	    battery.put("battery", tmp);
	    insCallback.onNotify(macAddress, productType, "battery_bp", battery.toString());
	} catch (JSONException e) {
	    Log.p(logTag2, Log.Level.WARN, "Exception", e.getMessage());

	}

    }


    private void notifyFunctionInfo(byte[] data) {

	// Only null is checked; bytes 1 and 6 are read, so the frame needs at least seven bytes.
	if (data != null) {

	    // Byte 1 holds capability bits 0x01, 0x02, 0x04, 0x10 and 0x40; other bits are not read.
	    boolean upAirMeasureFlg = (data[1] & 0x01) != 0;
	    boolean armMeasureFlg = (data[1] & 0x02) != 0;
	    boolean haveAngleSensor = (data[1] & 0x04) != 0;
	    boolean haveOffline = (data[1] & 0x10) != 0;
	    boolean haveHSD = (data[1] & 0x40) != 0;

	    boolean haveAngleSet = (data[6] & 0x01) != 0;
	    boolean mutableUpload = (data[6] & 0x02) != 0;
	    boolean selfUpdate = (data[6] & 0x04) != 0;

	    JSONObject functionInfo = new JSONObject();
	    try {
		functionInfo.put("upAirMeasureFlg", upAirMeasureFlg);
		functionInfo.put("armMeasureFlg", armMeasureFlg);
		functionInfo.put("haveAngleSensor", haveAngleSensor);
		functionInfo.put("haveOffline", haveOffline);
		functionInfo.put("haveHSD", haveHSD);

		functionInfo.put("haveAngleSet", haveAngleSet);
		functionInfo.put("mutableUpload", mutableUpload);
		functionInfo.put("selfUpdate", selfUpdate);
		insCallback.onNotify(macAddress, productType, "function_info_bp", functionInfo.toString());
	    } catch (JSONException e) {
		Log.p(logTag2, Log.Level.WARN, "Exception", e.getMessage());
	    }
	}
    }


    private void notifyOfflineNum(byte[] data) {

	int offlinenum = data[1] & 0xFF;

	JSONObject offlineData = new JSONObject();
	// The count comes from byte 1. With fetching on, a zero count reports an empty "{}" as history
	// and a nonzero count starts the download; with fetching off, only the count is reported.
	if (offlinenum == 0 && getOfflineData) {

	    insCallback.onNotify(macAddress, productType, "historicaldata_bp", offlineData.toString());

	} else if (offlinenum != 0 && getOfflineData) {
	    getOfflineData();

	} else if (!getOfflineData) {
	    try {

		offlineData.put("offlinenum", offlinenum);

		insCallback.onNotify(macAddress, productType, "offlinenum", offlineData.toString());
	    } catch (JSONException e) {
		Log.p(logTag2, Log.Level.WARN, "Exception", e.getMessage());

	    }
	}
    }


    /**
     * Collects history chunks across frames; it is null between downloads.
     */
    private byte[] historyBuffer;

    /**
     * 内部方法，用来解析返回的历史数据。
     * 
     * @param data
     *            : 返回的历史数据。
     */
    private void receiveHistoricalPart(byte[] data) {

	// Adds the frame's bytes from index 2 on, as bytesCutt bounds them, to the collected history.
	historyBuffer = ByteBufferUtil.BufferMerger(historyBuffer, ByteBufferUtil.bytesCutt(2, data.length - 1, data));

	// A zero in byte 1 marks the last chunk; otherwise the next chunk is requested.
	if (data[1] == 0) {
	    if (historyBuffer != null) {
		notifyHistoricalData(historyBuffer);
		historyBuffer = null;
	    }
	    getOfflineDataOver2();
	} else {
	    getOfflineData();
	}
    }


    /**
     * <p>
     * Description:通知获得历史数据<br/>
     * <p>
     *
     * @param data
     */
    private void notifyHistoricalData(byte[] data) {
	JSONArray array = new JSONArray();

	// Each record is 10 bytes, so any leftover bytes are ignored. The loop reads historyBuffer
	// rather than data; they are the same array because the caller clears historyBuffer only after
	// this returns.
	int historyLength = data.length / 10;

	for (int i = 0; i < historyLength; i++) {

	    // Record layout by offset from i*10: 0 has the year in its low 7 bits and arrhythmia in
	    // bit 7, 1 has the month and hsd in bit 7, 2 has the day in its low 6 bits and the hand in
	    // its top 2 bits, 3 is the hour, 4 the minute, 5 sys minus dia, 6 dia, 7 heart rate, and 8
	    // and 9 are angles.
	    String time = "";
	    int sys = 0;
	    int dia = 0;
	    int heartRate = 0;
	    int startAngle = 0;
	    int measureAngleChange = 0;
	    boolean arrhythmia = false;
	    boolean hsd = false;
	    int chooseHand = 1;

	    // 年
	    time += "20" + (historyBuffer[i * 10 + 0] & 0x7F);

	    // 月
	    int month = (historyBuffer[i * 10 + 1] & 0x7F);
	    time += "-" + String.format(Locale.US, "%02d", month);
	    // 日
	    int day = (historyBuffer[i * 10 + 2] & 0x3F);
	    time += "-" + String.format(Locale.US, "%02d", day);
	    // 时
	    int hour = (historyBuffer[i * 10 + 3] & 0xFF);
	    time += " " + String.format(Locale.US, "%02d", hour);
	    // 分
	    int minute = (historyBuffer[i * 10 + 4] & 0xFF);
	    time += ":" + String.format(Locale.US, "%02d", minute);
	    // 秒
	    time += ":" + "00";

	    dia = historyBuffer[i * 10 + 6] & 0xFF;
	    // Systolic is stored as its difference from diastolic, so byte 5 = 40 with dia = 80 gives
	    // sys = 120.
	    sys = dia + (historyBuffer[i * 10 + 5] & 0xFF);
	    heartRate = historyBuffer[i * 10 + 7] & 0xFF;

	    // The angles use sign and magnitude: 0x85 gives -5 and 0x05 gives 5.
	    startAngle = ((historyBuffer[i * 10 + 8] & 0x80) != 0 ? -(historyBuffer[i * 10 + 8] & 0x7F) : historyBuffer[i * 10 + 8] & 0x7F);
	    measureAngleChange = ((historyBuffer[i * 10 + 9] & 0x80) != 0 ? -(historyBuffer[i * 10 + 9] & 0x7F) : historyBuffer[i * 10 + 9] & 0x7F);

	    arrhythmia = (historyBuffer[i * 10 + 0] & 0x80) != 0;
	    hsd = (historyBuffer[i * 10 + 1] & 0x80) != 0;
	    // The mask keeps only the top two bits of byte 2, giving 0 to 3 even though the byte is
	    // signed.
	    chooseHand = ((historyBuffer[i * 10 + 2] >> 6) & 0x03);

	    // dataId
	    String dataID = ByteBufferUtil.getBPDataID(macAddress, "" + (sys + heartRate), ByteBufferUtil.String2TS(time));

	    // The ID combines the MAC address, sys plus heart rate, and the record's timestamp, then
	    // hashes the result with MD5.
	    dataID = MD5.md5String(dataID);

	    StatisticalManager.getInstance().statisticalPoint(2, time, productType, macAddress);

	    JSONObject obj = new JSONObject();
	    try {
		obj.put("time", time);
		obj.put("sys", sys);
		obj.put("dia", dia);
		obj.put("heartRate", heartRate);

		obj.put("startAngle", startAngle);
		obj.put("measureAngleChange", measureAngleChange);

		obj.put("arrhythmia", arrhythmia);
		obj.put("hsd", hsd);
		obj.put("chooseHand", chooseHand);

		obj.put("dataID", dataID);
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	    array.put(obj);
	}

	JSONObject arr = new JSONObject();
	try {
	    arr.put("data", array);
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	// Sent even when no full record was decoded; in that case the "data" array is empty.
	insCallback.onNotify(macAddress, productType, "historicaldata_bp", arr.toString());

    }


    /**
     * <p>
     * Description:错误信息解析
     * <p>
     *
     * @param data
     */
    private void notifyError(byte[] data) {

	int errorNum = data[0] & 0xFF;
	JSONObject error = new JSONObject();
	try {
	    error.put("type", productType);
	    error.put("error", errorNum);
	    // getErrorDescription comes from the parent class and maps the first byte's code to text.
	    error.put("description", getErrorDescription(errorNum));
	    insCallback.onNotify(macAddress, productType, "error_bp", error.toString());
	} catch (JSONException e) {
	    Log.p(logTag2, Log.Level.WARN, "Exception", e.getMessage());

	}

    }


    /**
     * <p>
     * Description:角度设置<br/>
     * <p>
     *
     * @param angle1
     * @param angle2
     * @param angle3
     * @param angle4
     */
    public void angleSet(byte angle1, byte angle2, byte angle3, byte angle4) {

	Log.p(logTag2, Log.Level.INFO, "angleSet", angle1, angle2, angle3, angle4);

	// Frame: header 0xA1, command 41, then the four angle bytes.
	byte[] touch = { (byte) 0xA1, 41, angle1, angle2, angle3, angle4 };
	protocol.packageData(macAddress, touch);

	// 56 is the frame type that haveNewData sends to notifyError.
	identifier.startTimeout(41, 4000L, 41, 56);
    }


    /**
     * <p>
     * Description:getCommandDescription<br/>
     * <p>
     *
     * @param ins
     * @return
     */
    @Override
    public String getCommandDescription(int ins) {

	// Names codes 41 and 38 here and leaves every other code to the parent.
	switch (ins) {

	case 41:
	    return "angleSet()";

	case 38:
	    return "setUnit()";


	default:
	    return super.getCommandDescription(ins);
	}
    }


    /**
     * <p>
     * Description:接收数据处理<br/>
     * <p>
     *
     * @param type
     * @param dataCount
     * @param data
     */
    @Override
    public void haveNewData(int type, int dataCount, byte[] data) {

	Log.p(logTag2, Log.Level.DEBUG, "haveNewData", String.format("0x%02X", type), dataCount, ByteBufferUtil.Bytes2HexString(data));

	// Runs before the switch, so the timeout for this type is stopped even for types left to the
	// parent.
	identifier.stopTimeout(type);

	switch (type) {

	case 32:
	    notifyBattery(data);
	    break;


	case 70:
	    receiveHistoricalPart(data);
	    break;

	case 71:
	    insCallback.onNotify(macAddress, productType, "get_historical_over_bp", null);
	    break;

	case 64:
	    notifyOfflineNum(data);
	    break;

	case 33:
	    notifyFunctionInfo(data);
	    break;

	case 56:
	    notifyError(data);
	    break;

	case 240:
	    // Replies to the device with command 0xF0 before parsing its info.
	    sendCommand((byte) 0xF0);
	    parseDeviceInfo(data);
	    break;

	case 38:
	    insCallback.onNotify(macAddress, productType, "set_unit_success", null);
	    break;

	case 41:
	    insCallback.onNotify(macAddress, productType, "set_angle_success", null);
	    break;

	default:
	    super.haveNewData(type, dataCount, data);
	    break;
	}
    }


    public void setUnit(int unit) {
	Log.p(logTag2, Log.Level.INFO, "setUnit", unit);
	byte[] set = new byte[5];
	set[0] = (byte) 0xA1;
	set[1] = 38;
	// Unit 0 is sent as 0 and any other value as 0x55; bytes 3 and 4 stay zero.
	if( unit==0 ){
		set[2] = (byte) 0;
	} else {
		set[2] = (byte) (0x55);
	}
	
	set[3] = (byte) (0);
	set[4] = (byte) (0);
	protocol.packageData(macAddress, set);

	// Like angleSet, this waits up to 4000 ms, naming this command's code and the error type 56.
	identifier.startTimeout(38, 4000L, 38, 56);
    }
}
