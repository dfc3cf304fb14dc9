/*
 * Drives one device of type 0xA1 through a protocol object and turns its replies into
 * identification steps, broadcasts and callbacks. Most command methods build a frame whose first
 * byte is deviceType and whose second is the command code. They pass the command and its reply
 * codes to the identify handler's startTimeout, then hand the frame and MAC to
 * protocol.packageData. Replies come back through haveNewData, which runs the identify handshake
 * and passes all other codes to the handler's upgrade path. parseDeviceInfo decodes IDPS bytes,
 * broadcasts them, and then either hands the connection to an AbiControlSubManager control or
 * starts identify. destroy nulls the shared protocol and baseComm, so commands must not be sent
 * after it.
 */
package com.ellelor.communication.ins;

import android.content.Context;
import android.content.Intent;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.base.packet.BleDataPackager;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.base.protocol.BleCommProtocol;
import com.ellelor.communication.base.protocol.BtCommProtocol;
import com.ellelor.communication.cloud.upload.SematextReporter;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.privatecontrol.AbiControlSubManager;
import com.ellelor.communication.utils.IDPS;
import com.ellelor.communication.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the NewDataCallback of the protocol it builds, so every decoded reply from
 * the device reaches haveNewData here.
 */
class A1InsSetCommon implements NewDataCallback
{

	/**
	 * Chosen once in the constructor and also passed to the identify handler and to sub-manager
	 * controls, which send through the same instance.
	 */
	public BaseCommProtocol protocol;
	public Context context;
	public String productType;
	public String userName;
	/**
	 * Leading byte of every frame built in this class.
	 */
	public static final byte deviceType = (byte) 0xA1;
	public String macAddress;
	public InsCallback insCallback;
	/**
	 * Set from the cached IDPS in the constructor; when true, it picks the deciphering key used
	 * for command 251 over both earlier choices.
	 */
	public boolean isSupportDisplayConfig = false;
	public boolean getOfflineData = false;
	/**
	 * Cleared by startMeasure and set again by interruptMeasure.
	 */
	public boolean isStopMeasure = true;
	public int memorySize = 1;
	private BaseComm baseComm;
	private boolean isBtMode;
	private BaseCommCallback commCallback;
	private IdentifyInterface identifyHandler;
	/**
	 * Null until parseDeviceInfo fills it from the first sixteen IDPS bytes; haveNewData checks it
	 * before choosing a deciphering key.
	 */
	private String protocolString;
	private String logTag = "";

	/**
	 * The type argument must be non-null, since every branch calls equals on it. When no
	 * BtCommProtocol branch matches, isBtMode picks BleDataPackager. Otherwise it picks
	 * BleCommProtocol, and only that case also wires the callback, MAC and protocol into the
	 * handler through setInsSetCallback.
	 */
	public A1InsSetCommon(Context context,
						  BaseComm baseComm,
						  String username,
						  String mac,
						  String type,
						  InsCallback callback,
						  BaseCommCallback baseCommCallback,
						  boolean isBtMode,
						  IdentifyInterface handler)
	{
		this.context = context;
		this.baseComm = baseComm;
		this.macAddress = mac;
		this.productType = type;
		this.insCallback = callback;
		this.commCallback = baseCommCallback;
		this.userName = username;
		this.isBtMode = isBtMode;
		this.identifyHandler = handler;

		if (type.equals(""))
		{
			this.protocol = new BtCommProtocol(baseComm, this);
		}
		else if (type.equals(""))
		{
			this.protocol = new BtCommProtocol(baseComm, this);
		}
		else if (type.equals(""))
		{
			this.protocol = new BtCommProtocol(baseComm, this);
		}
		else if (type.equals(""))
		{
			this.protocol = new BtCommProtocol(baseComm, this);
		}
		else
		{
			if (isBtMode)
			{
				this.protocol = new BleDataPackager(context, baseComm, mac, deviceType, this);
			}
			else
			{
				this.protocol = new BleCommProtocol(context, baseComm, mac, deviceType, this);
				handler.setInsSetCallback(callback, mac, type,baseComm, this.protocol, this.context);
			}
		}
		// Reads the IDPS cached for this MAC; with none cached, isSupportDisplayConfig keeps its
		// false default.
		IDPS idps = iHealthDevicesManager.getInstance().getIdps(this.macAddress);
		if (idps != null) {
			this.isSupportDisplayConfig = idps.getProtoclString().equals("");
		}
	}

	/**
	 * Static accessor the anonymous TimerTask in interruptMeasure uses to reach the handler.
	 */
	public static IdentifyInterface getIdentifyInterface(A1InsSetCommon common)
	{
		return common.identifyHandler;
	}

	/**
	 * Sends a one-byte ask through packageDataAsk, with no MAC and no timeout, unlike the command
	 * methods below.
	 */
	public void askPackage()
	{
		byte[] value = { deviceType };
		this.protocol.packageDataAsk(value);
	}

	/**
	 * Safe to call twice because protocol is null-checked. Afterwards any command method
	 * dereferences a null protocol and throws NullPointerException.
	 */
	public void destroy()
	{
		Log.p(logTag,Log.Level.INFO, "destroy");
		if (this.protocol != null)
		{
			this.protocol.destroy();
		}
		this.protocol = null;
		this.baseComm = null;
	}

	public void getBattery()
	{
		Log.p(logTag,Log.Level.INFO, "getBattery");

		// Command 32 is its own only awaited reply; the arguments follow the pattern used
		// throughout: command code, 4000L, then awaited reply codes.
		this.identifyHandler.startTimeout(32, 4000L, 32);

		byte[] bArray = new byte[] { deviceType, 0x20 };
		this.protocol.packageData(this.macAddress, bArray);

		// Only one product type also gets an action request callback after the frame is queued.
		if (this.productType.equals(""))
		{
			this.insCallback.onActionRequested("battery_bp");
		}
	}

	/**
	 * Maps command codes to method names for logs. 70 and 74 both give getOfflineData(), and any
	 * code not listed falls to the handler's own table.
	 */
	public String getCommandDescription(int type)
	{
		String str;
		switch (type)
		{
			case 0x20:
				str = "getBattery()";
				break;
			case 33:
				str = "getFunctionInfo()";
				break;
			case 49:
				str = "startMeasure()";
				break;
			case 55:
				str = "interruptMeasure()";
				break;
			case 64:
				str = "getOfflineNum()";
				break;
			case 70:
			case 74:
				str = "getOfflineData()";
				break;
			case 71:
				str = "getOfflineDataOver()";
				break;
			case 241:
				str = "getIDPS()";
				break;
			case 250:
				str = "identify()";
				break;
			default:
				str = this.identifyHandler.getCommandDescription(type);
				break;
		}

		return str;
	}

	// 获取功能信息，并下发当前时间
	public void getFunctionInfo()
	{
		Log.p(logTag,Log.Level.INFO, "getFunctionInfo");

		byte[] value = new byte[8];

		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = TimeZone.getDefault();
		calendar.setTimeZone(timeZone);

		int year = calendar.get(calendar.YEAR) - 2000;
		int month = calendar.get(calendar.MONTH) + 1;
		int day = calendar.get(calendar.DAY_OF_MONTH);
		int hour = calendar.get(calendar.HOUR_OF_DAY);
		int minute = calendar.get(calendar.MINUTE);
		int second = calendar.get(calendar.SECOND);

		value[0] = deviceType;
		value[1] = 33;
		value[2] = (byte) (year & 0xFF);
		value[3] = (byte) (month & 0xFF);
		value[4] = (byte) (day & 0xFF);
		value[5] = (byte) (hour & 0xFF);
		value[6] = (byte) (minute & 0xFF);
		value[7] = (byte) (second & 0xFF);

		// Either reply 33 or the shared code 56 settles this request.
		this.identifyHandler.startTimeout(33, 4000L, 33, 56);

		this.protocol.packageData(this.macAddress, value);
	}

	public void getIdps()
	{
		Log.p(logTag,Log.Level.INFO, "getIdps");

		// Awaits 240 or 255; a 255 reply also makes haveNewData start identify.
		this.identifyHandler.startTimeout(241, 4000L, 240, 255);
		byte[] bArray = new byte[] { deviceType, (byte) 0xF1 };
		this.protocol.packageData(this.macAddress, bArray);
	}

	public void getOfflineData()
	{
		Log.p(logTag,Log.Level.INFO, "getOfflineData");

		byte[] bArray = new byte[] { deviceType, 70 };
		// Offline reads share code 56 with the other requests as an alternative reply.
		this.identifyHandler.startTimeout(70, 4000L, 70, 56);
		this.protocol.packageData(this.macAddress, bArray);
	}

	public void getOfflineDataNum()
	{
		Log.p(logTag,Log.Level.INFO, "getOfflineDataNum");

		byte[] value = new byte[] { deviceType, 64 };

		// Awaits 64 or the shared code 56 after asking for the count of stored records.
		this.identifyHandler.startTimeout(64, 4000L, 64, 56);
		this.protocol.packageData(this.macAddress, value);
	}

	/**
	 * Sends command 71, the code getCommandDescription names getOfflineDataOver(), and awaits 71
	 * or 56.
	 */
	public void getOfflineDataOver2()
	{
		Log.p(logTag,Log.Level.INFO, "getOfflineDataOver");
		byte[] bArray = new byte[] { deviceType, 71 };
		this.identifyHandler.startTimeout(71, 4000L, 71, 56);

		this.protocol.packageData(this.macAddress, bArray);
	}

	// 发送单字节指令
	public void sendCommand(byte command)
	{
		byte[] value = { deviceType, command };
		this.protocol.packageData(this.macAddress, value);
	}

	@Override
	public void haveNewData(int command, int length, byte[] data)
	{
		switch (command)
		{
			case 251:
				// The key starts as productType and is overwritten by each later matching branch,
				// so the display-config key takes priority when that flag is set.
				byte[] value = this.identifyHandler.deciphering(data, this.productType, deviceType);
				if ((this.protocolString != null) && (this.protocolString.contains("")))
				{
					value = this.identifyHandler.deciphering(data, "BPweixin", deviceType);
				}

				if (this.isSupportDisplayConfig)
				{
					value = this.identifyHandler.deciphering(data, "", deviceType);
				}
				// The timeout is armed before the answer is sent, and its awaited codes 253 and
				// 254 are exactly the outcomes handled below.
				this.identifyHandler.startTimeout(252, 4000L, 253, 254);
				this.protocol.packageData(this.macAddress, value);
				break;
			case 255:
				identify();
				break;
			case 254:
				// Reports code 1011 with info certification before disconnecting, while baseComm
				// is still set.
				reportCloudEvent(1011, "", "certification");
				this.baseComm.disconnect();
				break;
			case 253:
				// Reports state 1 for this MAC and product type with no extra data.
				this.commCallback.onConnectionStateChange(this.macAddress, this.productType, 1, 0, null);
				break;
			default:
				this.identifyHandler.haveNewDataForUpgrade(command, length, data);
				break;
		}
	}

	/**
	 * UUID-based notifications are ignored by this class.
	 */
	@Override
	public void haveNewDataUuid(String uuid, byte[] data)
	{

	}


	/**
	 * Arms command 250 for replies 251, 253 or 254, so the handshake cases in haveNewData settle
	 * it. The frame itself comes from the handler.
	 */
	public void identify()
	{
		Log.p(logTag,Log.Level.INFO, "identify");

		this.identifyHandler.startTimeout(250, 4000L, 251, 253, 254);
		byte[] value = this.identifyHandler.identify(deviceType);
		this.protocol.packageData(this.macAddress, value);
	}

	/**
	 * Sends command 55 without arming a timeout and marks measuring stopped. For the listed
	 * product types it waits 500 ms and then runs on the Timer's own thread. There it stops
	 * timeout 55 and notifies interrupted_bp.
	 */
	public void interruptMeasure()
	{
		Log.p(logTag,Log.Level.INFO, "interruptMeasure");

		byte[] bArray = new byte[] { deviceType, 55 };
		this.protocol.packageData(this.macAddress, bArray);

		this.isStopMeasure = true;
		if ((this.productType.equals(""))
				|| (this.productType.equals(""))
				|| (this.productType.equals("")))
		{
			new Timer().schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					A1InsSetCommon.getIdentifyInterface(A1InsSetCommon.this).stopTimeout(55);
					A1InsSetCommon.this.insCallback.onNotify(A1InsSetCommon.this.macAddress, A1InsSetCommon.this.productType, "interrupted_bp", null);
				}
			}, 500L);
		}
	}

	/**
	 * Stores the value only; no frame is sent.
	 */
	public void setMemory_Size(int size)
	{
		Log.p(logTag,Log.Level.INFO, "setMemory_Size",size);
		this.memorySize = size;
	}

	/**
	 * Clears isStopMeasure before sending. Any one of the listed reply codes, measurement results
	 * or errors alike, settles timeout 49.
	 */
	public void startMeasure()
	{
		Log.p(logTag,Log.Level.INFO, "startMeasure");

		byte[] bArray = new byte[] { deviceType, 49 };
		this.isStopMeasure = false;

		this.identifyHandler.startTimeout(49, 4000L, 48, 50, 58, 59, 60, 61, 62, 54, 55, 56);

		this.protocol.packageData(this.macAddress, bArray);
	}

	/**
	 * Sends the same frame and arms the same timeout as startMeasure().
	 */
	public void startMeasure(int arg1, int arg2, int arg3, int arg4)
	{
		Log.p(logTag,Log.Level.INFO, "startMeasure");

		byte[] bArray = new byte[] { deviceType, 49 };
		this.isStopMeasure = false;
		this.identifyHandler.startTimeout(49, 4000L, 48, 50, 58, 59, 60, 61, 62, 54, 55, 56);
		this.protocol.packageData(this.macAddress, bArray);
	}

	// 字符串以0结尾，最多统计16个字节
	private int findStringLength(byte[] data, int startIndex)
	{
		int nameLength = 0;

		while (startIndex < data.length)
		{
			if (data[startIndex] == 0)
			{
				break;
			}
			startIndex++;
			nameLength++;
			if (nameLength > 15) {
				break;
			}
		}
		return nameLength;
	}

	// 解析IDPS数据：0 协议串，16 配件名，32 固件版本，35 硬件版本，38 厂商，54 型号
	public void parseDeviceInfo(byte[] data)
	{

		int nameLength = this.findStringLength(data, 0);
		byte[] nameBytes = new byte[nameLength];
		int accessoryNameLength = this.findStringLength(data, 16);
		byte[] accessoryBytes = new byte[accessoryNameLength];
		byte[] hardwareVersionBytes1 = new byte[3];
		byte[] hardwareVersionBytes2 = new byte[3];

		int manufactureLength = this.findStringLength(data, 38);
		byte[] manufactureBytes = new byte[manufactureLength];
		int modeLength = this.findStringLength(data, 54);
		if (modeLength == 0)
		{
			modeLength = 16;
		}
		byte[] modeBytes = new byte[modeLength];

		try
		{
			System.arraycopy(data, 0, nameBytes, 0, nameLength);
			System.arraycopy(data, 16, accessoryBytes, 0, accessoryNameLength);

			for (int k = 0; k < 3; k++)
			{
				// Bytes below 48, the ASCII code of 0, get 48 added, so a raw 2 becomes the
				// character 2. Bytes that are already digits are kept.
				hardwareVersionBytes1[k] = ((byte) ((data[(32 + k)] < 48) ? 48 + data[(32 + k)] : data[(32 + k)]));
			}
			for (int k = 0; k < 3; k++)
			{
				hardwareVersionBytes2[k] = ((byte) ((data[(35 + k)] < 48) ? 48 + data[(35 + k)] : data[(35 + k)]));
			}
			System.arraycopy(data, 38, manufactureBytes, 0, manufactureLength);
			System.arraycopy(data, 54, modeBytes, 0, modeLength);
			this.protocolString = new String(nameBytes, "UTF-8");
			String accessoryName = new String(accessoryBytes, "UTF-8");
			String firmwareVersion = String.format("", new Object[] {Byte.valueOf(hardwareVersionBytes1[0]), Byte.valueOf(hardwareVersionBytes1[1]), Byte.valueOf(hardwareVersionBytes1[2]) });
			String hardwareVersion = String.format("", new Object[] {Byte.valueOf(hardwareVersionBytes2[0]), Byte.valueOf(hardwareVersionBytes2[1]), Byte.valueOf(hardwareVersionBytes2[2]) });
			Log.i(this.logTag, "" + firmwareVersion);
			Log.i(this.logTag, "" + hardwareVersion);
			if (hardwareVersion.equals("0.0.0"))
			{
				hardwareVersion = "1.0.0";
			}
			String modelNumer;
			// A model field starting with 66, ASCII B, is used verbatim. Otherwise the model comes
			// from the product type, with a fixed string as the last fallback.
			if (modeBytes[0] == 66) {
				modelNumer = new String(modeBytes, "UTF-8");
			} else if (this.productType.equals("")) {
				if (this.protocolString.contains("")) {
					modelNumer = "";
				} else {
					modelNumer = "";
				}
				// 特定固件版本的硬件版本固定为1.0.0
				if (firmwareVersion.equals("2.1.1"))
					hardwareVersion = "1.0.0";
			} else if (this.productType.equals("")) {
				modelNumer = "";
				if (firmwareVersion.equals("2.2.1"))
					hardwareVersion = "1.0.0";
			} else if (this.productType.equals("")) {
				modelNumer = "";
			} else {
				modelNumer = "BPx 11070";
			}

			String manufacture = new String(manufactureBytes, "UTF-8");

			// setPackage limits the broadcast to this app's own receivers, and the MAC is sent as
			// the serial number.
			Intent intent = new Intent("msg.idps.");
			intent.putExtra("protocolstring", this.protocolString);
			intent.putExtra("accessoryname", accessoryName);
			intent.putExtra("firmwareversion", firmwareVersion);
			intent.putExtra("hardwareversion", hardwareVersion);
			intent.putExtra("modenumber", modelNumer);
			intent.putExtra("manufacture", manufacture);
			intent.putExtra("serialnumber", this.macAddress);
			intent.putExtra("type", this.productType);
			intent.setPackage(this.context.getPackageName());
			this.context.sendBroadcast(intent);
			Log.i(this.logTag, " -----modeNumber----- " + modelNumer + " -----mac----- " + this.macAddress + " -----mType----- " + this.productType + " -----mUserName----- " + this.userName);

			// The first matching model wins and hands the connection to an up, down or unknown
			// control. If none matches, identify continues the handshake in this class.
			if (modelNumer.contains("")) {
				AbiControlSubManager.getInstance().createControlUp(this.context, this.baseComm, this.protocol, this.userName, this.macAddress, this.productType, "", this.insCallback, this.commCallback);
			}
			else if (modelNumer.contains("")) {
				AbiControlSubManager.getInstance().createControlUp(this.context, this.baseComm, this.protocol, this.userName, this.macAddress, this.productType, "", this.insCallback, this.commCallback);
			}
			else if (modelNumer.contains("")) {
				AbiControlSubManager.getInstance().createControlDown(this.context, this.baseComm, this.protocol, this.userName, this.macAddress, this.productType, "", this.insCallback, this.commCallback);
			}
			else if (modelNumer.contains("")) {
				AbiControlSubManager.getInstance().createControlDown(this.context, this.baseComm, this.protocol, this.userName, this.macAddress, this.productType, "", this.insCallback, this.commCallback);
			}
			else if (modelNumer.contains("")) {
				AbiControlSubManager.getInstance().createControlUnkonwn(this.context, this.baseComm, this.protocol, this.userName, this.macAddress, this.productType, "abi_unknown", this.insCallback, this.commCallback);
			} else {
				identify();
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.p(logTag,Log.Level.WARN, "Exception", e.getMessage());
		}
		catch (Exception e)
		{
			Log.p(logTag,Log.Level.WARN, "Exception", e.getMessage());
		}
	}

	/**
	 * Sends resCode as a string and swallows any exception, so a failed report cannot stop the
	 * disconnect that follows it.
	 */
	private void reportCloudEvent(int resCode, String productName, String resInfo)
	{
		try
		{
			SematextReporter.getInstance().report(this.macAddress, this.productType, resCode + "", productName, resInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Maps device error codes to text. Codes not listed, such as 15, return UNKNOWN ERROR.
	 */
	public String getErrorDescription(int type)
	{

		String str;

		switch (type) {
			case 0:
				str = "Not find a suitable zero in 20s.";
				break;
			case 1:
				str = "Not find high pressure.";
				break;
			case 2:
				str = "Not find low pressure or the high pressure value is lower than the low pressure value.";
				break;
			case 3:
				str = "Pressurization fast.";
				break;
			case 4:
				str = "Pressurization slow.";
				break;
			case 5:
				str = "Pressure exceeds 300mmHg.";
				break;
			case 6:
				str = "Time of pressure greater than 15 mmHg exceeds 160s.";
				break;
			case 7:
				str = "EE read and write error.";
				break;
			case 8:
				str = "EE three backup data error.";
				break;
			case 9:
				str = "Retention";
				break;
			case 10:
				str = "SPAN value error.";
				break;
			case 11:
				str = "CRC errors.";
				break;
			case 12:
				str = "Connect error.";
				break;
			case 13:
				str = "Low power tips.";
				break;
			case 14:
				str = "High or low pressure value of measurement exceeds the set upper limit.";
				break;
			case 16:
				str = "High or low pressure value of measurement exceeds the set lower limit.";
				break;
			case 17:
				str = "Arm movement during the measurement over the machine set point.";
				break;
			case 32:
				str = "device is measuring, can't respond directive";
				break;
			case 400:
				str = "the argument of method is illegal.";
				break;
			case 401:
				str = "the operation is illegal.";
				break;
			default:
				str = "UNKNOWN ERROR";
		}
		return str;
	}

}
