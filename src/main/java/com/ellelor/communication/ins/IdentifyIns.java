/*
 * Runs a device's identification handshake and its firmware-upgrade exchange. `identify` builds a
 * random challenge frame. `deciphering` takes the device's 48-byte reply, chains XXTEA keys
 * derived from the MAC and returns the response frame. The upgrade is a chain of requests and
 * replies: `queryInformation`, `startUpdate` and `stopUpdate` send frames, and device replies come
 * back through `haveNewDataForUpgrade`, which sends the next frame. Each send arms the one shared
 * timer task through `startTimeout`, and `stopTimeout` cancels it when an expected reply code
 * arrives. Callback, protocol, MAC and device type must be set through `setInsSetCallback` before
 * any frame is sent.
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
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyIns extends IdentifyInterface {
	private InsCallback callback;
	private DeviceInfoCallback deviceInfoCallback;
	private BaseComm comm;
	private String macAddress;
	private String deviceType;
	private BaseCommProtocol protocol;
	/**
	 * Reused challenge buffer; `generateRandomBytes` returns a transposed copy, so this array
	 * keeps the untransposed bytes.
	 */
	private byte[] randomBytes = new byte[16];
	/**
	 * `deviceId`, `partB` and `partC` are the three 16-byte slices of the device reply;
	 * `deciphering` overwrites them only when the reply is exactly 48 bytes, otherwise values from
	 * an earlier call stay.
	 */
	private byte[] partB = new byte[16];
	private byte[] cipherB = new byte[16];
	private byte[] partC = new byte[16];
	private byte[] deviceId = new byte[16];
	public enum Command {
		Unknown(0x0),
		GetUpgradeInfo(0xd0),
		FirmwareTransmission_Start(0xd1),
		Upgrade_Ready(0xd2),
		FirmwareTransmission_InProgress(0xd3),
		FirmwareTransmission_Finish(0xd5),
		Upgrade_Stop(0xd6),

		/**
		 * 500 lies outside the one-byte command range, so `fromCode` never maps a device reply to
		 * it; `stopTimeout` treats it as an unconditional cancel.
		 */
		Communicate_Timeout(500);

		@Override
		public String toString() {
			// For example, `GetUpgradeInfo` prints as "GetUpgradeInfo(0xD0)" and
			// `Communicate_Timeout` as "Communicate_Timeout(0x1F4)".
			return String.format("%s(0x%02X)", name(), code);
		}

		public int code;
		Command(int code) {
			this.code = code;
		}
		/**
		 * Linear search over all constants; a code with no match, such as 0xD4, yields `Unknown`
		 * rather than null.
		 */
		public static Command fromCode(int code) {
			for (Command cmd : Command.values()) {
				if (cmd.code == code) return cmd;
			}
			return Unknown;
		}
	}

	@Override
	public String getCommandDescription(int command) {
		Command commandEnum = Command.fromCode(command);
		switch(commandEnum) {
			case GetUpgradeInfo:
				return "queryUpgradeInfoFromDeviceAndCloud()";
			case FirmwareTransmission_Start:
				return "startUpdate()";
			case Upgrade_Ready:
				return "readyUpdate()";
			case Upgrade_Stop:
				return "stopUpgrade()";
			default:
				return String.format("0x%02X", command);
		}
	}

	private GenerateKap kapGenerator = new GenerateKap();
	// key placeholder
	private byte[] fixedKey = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	@Override
	public byte[] deciphering(byte[] result, String mac, byte seq) {
		if (result.length == 48) {
			for (int i = 0; i < 16; i++) {
				deviceId[i] = result[i];
				partB[i] = result[i + 16];
				partC[i] = result[i + 32];
			}
		}
		// Both the key derivation and the later steps reverse bytes within each 32-bit word before
		// XXTEA, which operates on 32-bit words.
		byte[] tmp = transposeBlock(deviceId);

		byte[] ka = getKa(mac);

		// The device id encrypted under Ka becomes the session key for both remaining parts.
		tmp = XXTEA.encrypt(tmp, ka);

		cipherB = XXTEA.encrypt(transposeBlock(partB), tmp);
		// `partC` is encrypted under the same session key as `partB`, and only this result is sent
		// back.
		tmp = XXTEA.encrypt(transposeBlock(partC), tmp);
		tmp = transposeBlock(tmp);
		// Result is 18 bytes: `seq`, 0xFC, then the 16 transposed cipher bytes.
		byte[] data = packageWithPrefix(tmp, seq);

		return data;
	}
	public byte[] getDeviceId() {
		return deviceId;
	}
	public byte[] getKa(String mac) {
		// The MAC-derived bytes and the fixed key are both nibble-swapped before XXTEA, so
		// changing either side alone changes every derived key.
		byte[] mAPBytes = kapGenerator.getKa(mac);
		mAPBytes = swapNibbles(mAPBytes);

		byte[] key = XXTEA.encrypt(mAPBytes, swapNibbles(fixedKey));
		return key;
	}
	private byte[] swapNibbles(byte[] src) {
		byte[] dst = new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			// Swaps the high and low halves of each byte; for example, 0x3A becomes 0xA3. Masking
			// before shifting keeps sign extension out of the result.
			dst[i] = (byte) (((src[i] & 0x0F) << 4) | ((src[i] & 0xF0) >> 4));
		}
		return dst;
	}
	/**
	 * Reverses each group of four bytes in place; input 00 01 02 03 04 05 06 07 ... becomes 03 02
	 * 01 00 07 06 05 04 .... Input must hold at least 16 bytes.
	 */
	private byte[] transposeBlock(byte[] in) {
		byte[] out = new byte[16];
		for (int i = 0; i < 4; i++) {
			out[i] = in[3 - i];
			out[i + 4] = in[7 - i];
			out[i + 8] = in[11 - i];
			out[i + 12] = in[15 - i];
		}
		return out;
	}
	private byte[] generateRandomBytes() {
		SecureRandom r = new SecureRandom();
		r.nextBytes(randomBytes);
		// Each negative byte is replaced by its negation before the block is transposed.
		for (int i = 0; i < 16; i++) {
			if(randomBytes[i] < 0){
				randomBytes[i] = (byte)(0-randomBytes[i]);
			}
		}
		return transposeBlock(randomBytes);
	}

	@Override
	public void setFirmWare(FirmWare firmware, List<byte[]> firmwareBlocks) {
		// Blocks and the firmware's CRC list are read by the same block number in
		// `sendFirmwareBlock`, so both must cover the same indices.
		logCall("setFirmWare", firmware, firmwareBlocks);
		this.firmWare = firmware;
		this.firmwareBlocks = firmwareBlocks;
	}

	/**
	 * Upgrade-mode string per MAC, stored by `parseDeviceInfo` and read by `sendFirmwareBlock` to
	 * pick the timeout near the end of a transfer.
	 */
	private Map<String, String> modeByMac = new HashMap<>();
	private List<byte[]> firmwareBlocks;
	/**
	 * Bytes appended after 0xD2 in the ready frame; `setInfo` must run before an Upgrade_Ready
	 * reply arrives, or `sendReadyUpdate` has no list to read.
	 */
	private List<Byte> infoList;
	private byte[] blockHeader;
	/**
	 * Blocks packed into one frame for the type that reads it from progress reply byte 2; not used
	 * for other types.
	 */
	private int blockCount;
	private FirmWare firmWare;
	/**
	 * Raw map from MAC to `Boolean`; the cast in `getCurrentState` relies on `setCurrentState`
	 * being the only writer shown.
	 */
	private Map currentStates = new ConcurrentHashMap();
	@Override
	public boolean getCurrentState(String mac) {
		logCall("getCurrentState", mac);
		// A MAC with no entry reads as false.
		if (currentStates.isEmpty() || currentStates.get(mac) == null) {
			return false;
		}
		return (Boolean) currentStates.get(mac);
	}
	private void resetDeviceState() {
		// Clears the flag on the upgrade controller registered for this MAC and type, not the flag
		// in `currentStates`.
		UpDeviceControl control = UpgradeControl.getInstance().getUpDeviceControl(macAddress, deviceType);
		if (control != null) {
			control.setCurrentState(false);
		}
	}

	@Override
	public void setCurrentState(String mac, boolean currentState) {
		logCall("setCurrentState", mac, currentState);
		currentStates.put(mac, currentState);
	}

    @Override
    public void setInfo(List<Byte> info) {
        logCall("setInfo", info);
        this.infoList = info;
    }
    @Override
	public synchronized void startTimeout(int timeout, long time, int... commands) {
		expectedCommandIds = commands;
		commandId = timeout;
		if (timeoutTask != null) {
			timeoutTask.cancel();
        }

		timeoutTask = new TimerTask() {

			@Override
			public void run() {
				// With no callback the task does nothing, not even reporting.
				if (callback != null) {
					if (timeoutTask != null) {
						timeoutTask.cancel();
					}
					timeoutTask = null;
					
					boolean handled = false;
				
					// Ids of 240 or more are treated as handshake failures: the link is dropped
					// and the failure is reported under the certification category. Upgrade codes
					// 0xD0 to 0xD6 are 208 to 214, so they never reach this branch.
					if (commandId >= 240) {
						handled = true;
						if (comm != null) {
							comm.disconnect(macAddress);
						}
						try {
							SematextReporter.getInstance().report(macAddress, deviceType, "1011", "failed commandId = "+ commandId, "certification");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (commandId >= Command.GetUpgradeInfo.code && commandId
                            <= Command.Upgrade_Stop.code) {
                        handled = true;
                        setCurrentState(macAddress, false);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("device.up.error", 301);
                            callback.onNotify(macAddress, deviceType, "action.device.error",
                                    jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            SematextReporter.getInstance().report(macAddress, deviceType, "1012", String.format("%1$s %2$s method is timeout.", deviceType, getCommandDescription(commandId)), "upgrade");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					
					// Any other id gets the generic communication-timeout notification and a
					// product-category report.
					if (!handled) {
						if (callback != null) {
							JSONObject data = new JSONObject();
							try {
								data.put("communication_timeout_description", String.format("%1$s %2$s method is timeout.", deviceType, getCommandDescription(commandId)));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IllegalFormatConversionException e) {
								e.printStackTrace();
							}
							callback.onNotify(macAddress, deviceType, "action_communication_timeout", data.toString());
						}

						try {
							SematextReporter.getInstance().report(macAddress, deviceType, "1012", String.format("%1$s %2$s method is timeout.", deviceType, getCommandDescription(commandId)), "product");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// One-shot run after `time` milliseconds on the instance's single timer thread.
		timer.schedule(timeoutTask, time);
	}
	@Override
	public void stopTimeout(int commandId) {
		// Nothing was ever armed, so there is nothing to cancel.
		if (expectedCommandIds == null) return;
		if (commandId == Command.Communicate_Timeout.code) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			timeoutTask = null;
			return;
		}
		// Only a reply code listed in the last `startTimeout` call cancels; any other code leaves
		// the timer running.
		for (int i = 0; i < expectedCommandIds.length; i++) {
			if (expectedCommandIds[i] == commandId) {
				if (timeoutTask != null) {
					timeoutTask.cancel();
				}
				timeoutTask = null;
				break;
			}
		}
	}
	private TimerTask timeoutTask;
	private final Timer timer = new Timer();
	private Context context;
	private boolean receiverRegistered = false;
	private int[] expectedCommandIds;
	private int commandId;

	private boolean upgradeStopped = false;
	@Override
	public void haveNewDataForUpgrade(int commandId, int requestParameter2, byte[] command) {
		Log.p("IdentifyIns", Log.Level.DEBUG, "haveNewData",
				Command.fromCode(commandId), requestParameter2, ByteBufferUtil.Bytes2HexString(command));
		// Cancelling first means every branch below that sends a frame arms a fresh timeout for
		// the next step.
		stopTimeout(commandId);
		int status = 0;
		JSONObject json = new JSONObject();
		switch (Command.fromCode(commandId)) {
			case GetUpgradeInfo:
				if (command != null) {
					parseDeviceInfo(command, json);
				}
				break;
			case FirmwareTransmission_Start://d1
				// Only the first checked device type passes the device's status byte to the
				// callback; every other type reports status 0.
				int startStatus = command[0] & 0xFF;
				if (deviceType.equals("BG5S")) {
					// Waits for the device to send Upgrade_Ready or Upgrade_Stop, allowing 10 s
					// for one type and 8 s for the rest.
					startTimeout(Command.Upgrade_Ready.code, 10000L, Command.Upgrade_Ready.code,
							Command.Upgrade_Stop.code);
					status = startStatus;
				} else {
					startTimeout(Command.Upgrade_Ready.code, 8000L, Command.Upgrade_Ready.code,
							Command.Upgrade_Stop.code);
				}
				try {
					json.put("status", status);
					callback.onNotify(macAddress, deviceType, "action.device.start.up",
							json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Upgrade_Ready:
				sendReadyUpdate();
				break;
			case FirmwareTransmission_InProgress:
				// After `stopUpdate`, block requests are ignored, so no further blocks are sent or
				// reported.
				if (upgradeStopped) return;
				//当前是回调的第几个data包
                int currentBlockId = (command[0] & 0xFF) + ((command[1] & 0xFF) * 256);
                int overallProgress = (currentBlockId * 100 / firmwareBlocks.size());
                // A device requesting an index past the list length would otherwise report more
                // than 100.
                if (overallProgress > 100) {
                    overallProgress = 100;
                }
                if (deviceType.equals("ECGUSB")) {
                    byte personNumbe = command[2];
                    blockCount = personNumbe & 0xFF;
                }
                // The block the device asks for is sent back, and `sendFirmwareBlock` arms the
                // timeout for its next request.
                sendFirmwareBlock(currentBlockId, macAddress, overallProgress);
                try {
                    json.put("progress", overallProgress);
                    this.callback.onNotify(macAddress, deviceType, "com.device.up.progress", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case FirmwareTransmission_Finish:
                // The finish code is echoed to the device before its reply is parsed.
                sendCommand((byte) 0xD5);
                status = command[0] & 0xFF;
                Log.i("IdentifyIns", "完成升级： FirmwareTransmission_Finish  stateNumber： " + status);
                try{
                    JSONObject json1 = new JSONObject();
                    json1.put("device.finish.up.flag", (int)status);

                    int flag = 0;
                    if (!deviceType.equals("BG5S") && !deviceType.equals("ECGUSB") && !deviceType.equals("BP5S") && status == 0) {
                        byte percentage = command[1];
                        byte progress = command[2];
                        byte numberPerson = command[3];
                        // Three bytes form a 24-bit little-endian value; bytes 0x10, 0x00, 0x01
                        // give 16 + 65536 = 65552.
                        flag = (percentage&0xFF) + (progress & 0xFF)*256 + (numberPerson&0xFF)*256*256;
                        Log.i("IdentifyIns", "DEVICE_BURNING_RATE    rate：" + flag + "  mType：" + deviceType);
                        json1.put("device.burning.rate", flag);
                    }

                    // Pause reason and pause time are reported only for the two named types and
                    // only when status is 1.
                    if ((deviceType.equals("BG5S") || deviceType.equals("BP5S")) && status == 1) {
                        json1.put("pause.reason", (int) (command[1] & 0xFF));
                        json1.put("pause.time", (int) (command[2] & 0xFF));
                        Log.i("IdentifyIns", "DEVICE_PAUSE_REASON"
                                + "   command[1]： " + (int) (command[1] & 0xFF) + "command[2]： "
                                + (int) (command[2] & 0xFF) + " mType： " + deviceType);
                    }
                    callback.onNotify(macAddress, deviceType,
                            "action.up.device.finish.up", json1.toString());
                    Log.i("IdentifyIns", "带暂停原因的固件升级：   all is ok ");

                } catch (Exception e) {
                    Log.i("IdentifyIns", "带暂停原因的固件升级   " + "Exception： " + e.toString());
                    e.printStackTrace();
                    // If building the detailed payload fails, for example on a reply too short for
                    // the byte reads, the callback still receives the finish flag alone.
                    try {
                        JSONObject json1 = new JSONObject();
                        json1.put("device.finish.up.flag", (int)status);
                        callback.onNotify(macAddress, deviceType,
                                "action.up.device.finish.up", json1.toString());
                    } catch (JSONException e1) {
                        Log.i("IdentifyIns", "带暂停原因的固件升级   " + "Exception2： " + e.toString());
                        e1.printStackTrace();
                    }
                }

                resetDeviceState();
                // Every type except the two named here is assumed to run on `AndroidBle`, whose
                // connection is refreshed after finishing.
                if (!deviceType.equals("HS4S") && !deviceType.equals("ECGUSB")) {
                    ((AndroidBle) comm).refresh(macAddress);
                }
                break;
            case Upgrade_Stop:
                // When `stopUpdate` started the stop, 0xD6 was already sent, so it is echoed only
                // for a stop that the device started.
                if (!upgradeStopped) {
                    sendCommand((byte) 0xD6);
                }
                if (callback != null) {
                    callback.onNotify(macAddress, deviceType,
                            "action.up.device.stop.up", null);
                }
                resetDeviceState();
                break;
            case Communicate_Timeout:
                // Here `requestParameter2` names the command that timed out, and it drives the
                // description text.
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("communication_timeout_description",
                                String.format("%1$s's %2$s method is timeout.", deviceType,
                                        getCommandDescription(requestParameter2)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onNotify(macAddress, deviceType,
                            "action_communication_timeout", data.toString());
                }
                break;
            default:
                break;
        }

	}
	private void sendCommand(byte command) {
        byte[] data;
        int position = 0;
        // Frame is just the prefix and the command byte.
        data = new byte[2 + position];
        data[0] = commandPrefix;
        data[1] = command;
        protocol.packageData(macAddress, data);
	}

	private void sendReadyUpdate() {
        logCall("readyUpdate");
        int position = 0;
        int originalSize = infoList.size();
        // Frame layout: prefix, 0xD2, then every info byte in list order.
        byte[] data = new byte[position + 2 + originalSize];
        data[0] = commandPrefix;
        data[1] = (byte) 0xD2;

        for (byte infoByte : infoList) {
            data[position + 2] = infoByte;
            position++;
        }
        // Arming before sending means a reply that arrives at once still finds this timeout to
        // cancel; the next expected codes are a block request or a stop.
        startTimeout(Command.Upgrade_Ready.code, 8000L, Command.FirmwareTransmission_InProgress.code,
               Command.Upgrade_Stop.code);
        protocol.packageData(macAddress, data);
	}

	private void sendFirmwareBlock(int blockIndex, String macAddress, int overallProgress) {
        logCall("queryData", blockIndex, macAddress, overallProgress);
        try {
            byte[] data;
            int position = 0;
            int length = 0;
            if (deviceType.equals("ECGUSB")) {
                // Entry size is fixed at 132, so blocks must be at most 128 bytes. The CRC copy
                // uses `crc.length`, but the offset advances by only 2.
                int x = 132 * blockCount;
                byte[] ecg = new byte[x];
                // Packs consecutive blocks from `blockIndex` to `blockIndex + blockCount - 1`; an
                // index past the list throws and falls into the 406 error path below.
                for (int i = 0; i < blockCount; i++) {
                    int currentBlockIndex = blockIndex;
                    currentBlockIndex = currentBlockIndex + i;
                    byte[] blockNumbera = new byte[2];
                    int lengtha = 0;
                    blockNumbera[lengtha] = (byte) ((currentBlockIndex) & 0xFF);
                    lengtha++;
                    blockNumbera[lengtha] = (byte) ((currentBlockIndex >> 8) & 0xFF);
                    lengtha++;

                    byte[] crc = (byte[]) firmWare.getCrcList().get(currentBlockIndex);
                    byte[] firmwareBlocka = firmwareBlocks.get(currentBlockIndex);
                    // each entry occupies 132 bytes: block number, CRC, block data
                    int m = i * 132;
                    System.arraycopy(blockNumbera, 0, ecg, m, 2);
                    m += 2;
                    System.arraycopy(crc, 0, ecg, m, crc.length);
                    m += 2;
                    System.arraycopy(firmwareBlocka, 0, ecg, m, firmwareBlocka.length);
                }

                data = new byte[2 + ecg.length];
                data[0] = commandPrefix;
                data[1] = (byte) 0xD3;
                System.arraycopy(ecg, 0, data, 2, ecg.length);
            } else {
                byte[] firmwareBlock = firmwareBlocks.get(blockIndex);
                int currentBlockIndex = blockIndex;
                byte[] blockNumber = new byte[2];
                blockNumber[position] = (byte) ((currentBlockIndex) & 0xFF);
                position++;
                blockNumber[position] = (byte) ((currentBlockIndex >> 8) & 0xFF);
                position++;
                byte[] crc = (byte[]) firmWare.getCrcList().get(currentBlockIndex);
                // Frame: prefix, 0xD3, block number low and high bytes, two CRC bytes, then the
                // data; a 128-byte block gives a 134-byte frame.
                data = new byte[firmwareBlock.length + 2 + 2 + 2];
                data[length] = commandPrefix;
                length++;
                data[length] = (byte) 0xD3;
                length++;
                data[length] = blockNumber[0];
                length++;
                data[length] = blockNumber[1];
                length++;
                data[length] = crc[0];
                length++;
                data[length] = crc[1];
                length++;
                System.arraycopy(firmwareBlock, 0, data, length, firmwareBlock.length);
            }
            String mode = modeByMac.get(macAddress);
            // Past 90% progress, mode "100" waits 16 s and mode "101" waits 8 s; all other cases,
            // including an unknown MAC, wait 10 s. For example, 95% in mode "100" gives 16000 ms.
            if (mode != null && mode.equals("100") && overallProgress > 90) {
                startTimeout(Command.FirmwareTransmission_InProgress.code, 16000L, Command.FirmwareTransmission_InProgress.code, Command.FirmwareTransmission_Finish.code,
                        Command.Upgrade_Stop.code);
            } else if (mode != null && mode.equals("101") && overallProgress > 90) {
                startTimeout(Command.FirmwareTransmission_InProgress.code, 8000L, Command.FirmwareTransmission_InProgress.code, Command.FirmwareTransmission_Finish.code,
                        Command.Upgrade_Stop.code);
            } else {
                startTimeout(Command.FirmwareTransmission_InProgress.code, 10000L, Command.FirmwareTransmission_InProgress.code, Command.FirmwareTransmission_Finish.code,
                        Command.Upgrade_Stop.code);
            }
            protocol.packageData(macAddress, data);

        } catch (Exception e) {
            // If building the frame fails, nothing reaches `packageData` and the callback gets
            // error 406.
            e.printStackTrace();

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device.up.error", 406);
                this.callback.onNotify(macAddress, deviceType, "action.device.error",
                        jsonObject.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
	}
	private byte[] packageWithPrefix(byte[] data, byte prefix) {
		int position = 0;
        // Output is the prefix, 0xFC, then `data` unchanged.
        byte[] ti = new byte[position + 2 + data.length];
        ti[position] = prefix;
        position++;
        ti[position] = (byte) 0xFC;
        position++;
        byte[] cipher = data;
        System.arraycopy(cipher, 0, ti, position, cipher.length);
        return ti;
	}

	/**
	 * First byte of every upgrade frame built here.
	 */
	private byte commandPrefix = (byte) 0xF0;
	@Override
	public byte[] identify(byte seq) {
		
		// The random challenge also stays in `randomBytes`; the frame is `seq`, 0xFA, then the 16
		// transposed bytes, 18 bytes in all.
		byte[] random = generateRandomBytes();
		byte[] ti = new byte[random.length + 2];
		ti[0] = seq;
		ti[1] = (byte)0xfa;
		System.arraycopy(random, 0, ti, 2, random.length);
		return ti;
	}

	@Override
	public void queryInformation(DeviceInfoCallback infoCallback) {
		logCall("queryInformation");
		// Kept so that `parseDeviceInfo` can hand the parsed JSON back when the 0xD0 reply
		// arrives.
		deviceInfoCallback = infoCallback;
		byte[] data = new byte[2];
		data[0] = commandPrefix;
		data[1] = (byte) 0xd0;
		// One device type gets 10 s to answer the info query; all others get 4 s.
		if (deviceType.equals("BG5S")) {
			startTimeout(Command.GetUpgradeInfo.code, 10000L, Command.GetUpgradeInfo.code,
					Command.Upgrade_Stop.code);
		} else {
			startTimeout(Command.GetUpgradeInfo.code, 4000L, Command.GetUpgradeInfo.code,
					Command.Upgrade_Stop.code);
		}

		protocol.packageData(macAddress, data);
		callback.onActionRequested("action.up.device.up.info");
	}

	/**
	 * Reply layout: bytes 0–1 block number, 3–18 name, 19–21 and 22–24 version digits, 25–27 a
	 * 24-bit size, 28 state, 29–31 upgrade mode and 32 a flag. At least 29 bytes are read without
	 * a length check.
	 */
	private void parseDeviceInfo(byte[] command, JSONObject json) {
		blockHeader = new byte[2];
		blockHeader[0] = command[0];
		blockHeader[1] = command[1];
        // Little-endian 16-bit value; bytes 0x05 0x00 give 5.
        int number = blockHeader[0] & 0xFF | (blockHeader[1] & 0xFF) << 8;
        byte[] charN = new byte[] {command[2]};
        int version = ByteBufferUtil.Bytes2HexString(charN).length();
        byte d1[]=new byte[16];
        int k = 0;
        System.arraycopy(command, 3, d1, 0+k, 16);
        int len = 0;
        // The name ends at the first zero byte and is at most 16 bytes long.
        for ( ; len < 16; len++) {
            if (d1[len]==0) {
                break;
            }
        }
        String name = "";
        try {
            name = new String(ByteBufferUtil.bufferCut(d1, 0, len), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        byte[] d2 = new byte[3];
        System.arraycopy(command, 19+k, d2, 0, d2.length);
        String r1 = new String(d2);

        byte[] d3 = new byte[3];
        System.arraycopy(command, 22+k, d3, 0, d3.length);
        String r2 = new String(d3);
        // Three digit characters such as "123" become "1.2.3".
        r1 = r1.substring(0,1) + "." + r1.substring(1,2) + "." + r1.substring(2,3);
        r2 = r2.substring(0,1) + "." + r2.substring(1,2) + "." + r2.substring(2,3);


        int state = (int) (command[28]&0xFF);

        String mode = "100";
        String upMode = mode;

        // Shorter replies keep the default mode "100".
        if (command.length >= 32) {
            byte[] d4 = new byte[3];
            System.arraycopy(command, 29+k, d4, 0, d4.length);
            upMode = new String(d4);
        }
        //存下这个设备
        modeByMac.put(macAddress, upMode);

        // A version field of 0, '1', '0' is reported as "5.0.1", and 0, '5', '0' as "5.0.3",
        // overriding the dotted text.
        if (command[19]==0 && command[20]==49 && command[21] == 48) {
            r1 = "5.0.1";
        }
        if (command[19]==0 && command[20]==53 && command[21] == 48) {
            r1 = "5.0.3";
        }


		int upgradeFlag = 0;
        if ("100".equals(upMode) || "101".equals(upMode)) {
            // The 24-bit size becomes a count of 128-byte blocks rounded up: 1000 gives 7 full
            // blocks plus a remainder of 104, so 8. A nonzero block number below that count, such
            // as 5, sets the flag to 1.
            int a = (command[25]&0xff) + (command[26]&0xff)*256 + (command[27]&0xff)*256*256;
            int number2 = a % (128);
            if (number2 == 0) {
                int number3 = a / (128);
                if ((number != 0) && (number < (number3))) {
                    upgradeFlag = 1;
                }
            } else {
                int number4 = (a / 128) + 1;
                if ((number != 0) && (number < (number4))) {
                    upgradeFlag = 1;
                }
            }
        } else if (command.length > 32) {
            upgradeFlag = (int) (command[32]&0xFF);
        }

        try {
            json.put("up.device.up.type", deviceType);
            json.put("up.device.up.mac.address", macAddress);
            json.put("up.device.mode", name);
            json.put("up.device.hardware.version", r1);
            json.put("up.device.firmware.version", r2);
            json.put("status", state);
            json.put("up.device.up.mode", upMode);
            json.put("up.device.upgrade.flag", upgradeFlag);
            callback.onNotify(macAddress, deviceType, "action.up.device.up.info", json.toString());

            // Added after the notification, so only the info callback receives the block number.
            json.put("up.device.block.num", number);
            resetDeviceState();
            if (deviceInfoCallback != null) {
                deviceInfoCallback.setData(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}
	@Override
	public void startUpdate() {
		logCall("startUpdate");
		// Clearing the flag lets block requests be served again after an earlier stop.
		upgradeStopped = false;
		byte[] data;
		data = new byte[2];
		data[0] = commandPrefix;
		data[1] = (byte) 0xD1;
		// Waits for 0xD1, 0xD2 or 0xD6, allowing 10 s for one type and 8 s for the rest.
		if (deviceType.equals("BG5S")) {
			startTimeout(Command.FirmwareTransmission_Start.code, 10000L, Command.FirmwareTransmission_Start.code,
					Command.Upgrade_Ready.code, Command.Upgrade_Stop.code);
		} else {
			startTimeout(Command.FirmwareTransmission_Start.code, 8000L, Command.FirmwareTransmission_Start.code,
					Command.Upgrade_Ready.code, Command.Upgrade_Stop.code);
		}
		protocol.packageData(macAddress, data);
	}
	@Override
	public void stopUpdate() {
		logCall("stopUpdate");
		// Set before sending so that block requests still in flight are dropped in
		// `haveNewDataForUpgrade`.
		upgradeStopped = true;

		byte[] data;
		data = new byte[2];
		data[0] = commandPrefix;
		data[1] = (byte) 0xD6;
		// Only the device's 0xD6 reply can cancel this 4 s timeout.
		startTimeout(Command.Upgrade_Stop.code, 4000L, Command.Upgrade_Stop.code);
		protocol.packageData(macAddress, data);
		stopTimeout(Command.FirmwareTransmission_InProgress.code);
	}
	private static void logCall(String methodName, Object... params) {
		Log.p("IdentifyIns", Log.Level.INFO, methodName, params);
	}
	public synchronized void unregisterReceiver2(Context context) {
		// The flag is cleared first, so a second call does not unregister again.
		if (disconnectReceiver != null && receiverRegistered) {
			receiverRegistered = false;
			context.getApplicationContext().unregisterReceiver(disconnectReceiver);
		}
	}


	/**
	 * Sets only the callback and identity fields; protocol and context are not touched and no
	 * receiver is registered.
	 */
	public void setInsInfo(InsCallback callback, String uUID, String deviceType, BaseComm comm) {
		this.callback = callback;
		this.macAddress = uUID;
		this.deviceType = deviceType;
		this.comm = comm;
	}
	@Override
	public void setInsSetCallback(InsCallback callback, String uUID, String deviceType, BaseComm comm,
			BaseCommProtocol protocol, Context context)
	{
		this.callback = callback;
		this.macAddress = uUID;
		this.deviceType = deviceType;
		this.comm = comm;
		this.protocol = protocol;
		this.context = context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ihealth_disconnect");
		// Registers on the application context; each call registers `disconnectReceiver` again.
		context.getApplicationContext().registerReceiver(disconnectReceiver, intentFilter);
		receiverRegistered = true;
	}
	private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On the disconnect broadcast, the pending timeout is cancelled only if it was waiting
			// for 0xD6, and then the receiver unregisters itself.
			if ("ihealth_disconnect".equals(action)) {
				stopTimeout(Command.Upgrade_Stop.code);
				unregisterReceiver2(context);
			}
		}
	};

	@Override
	public void setInsSetCallback(InsCallback callback, String uUID, String deviceType, BaseComm comm) {
	}

}
