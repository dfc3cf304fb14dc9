/*
 * Supplies the shared shape for device instruction sets: the identity handshake (setInfo,
 * identify, deciphering), command state flags, reply timeouts, command descriptions and firmware
 * upgrade steps. Every method here is a no-op or returns null or false, so a subclass overrides
 * only the parts its device protocol uses and the rest stay silent.
 */
package com.ellelor.communication.ins;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.FirmWare;

import java.util.List;

/* Don't use this directly, but extend it.
 */

public abstract class IdentifyInterface {
	public void setInfo(List<Byte> keyStr) {
	}

	public byte[] identify(byte head) {
		return null;
	}

	public void queryInformation(final DeviceInfoCallback callback) {
	}

	public byte[] deciphering(byte[] info, String deviceType, byte head) {
		return null;
	}

	public void setInsSetCallback(InsCallback insCallback, String deviceMac,
								  String deviceType, BaseComm baseComm, BaseCommProtocol baseCommProtocol, Context mContext) {
	}

    public void setInsSetCallback(InsCallback insCallback, String deviceMac,
								  String deviceType, BaseComm baseComm) {
    }

	public void setCurrentState(String command, boolean state) {
	}

	/**
	 * By default every command reads as inactive, since setCurrentState stores nothing here.
	 */
	public boolean getCurrentState(String command) {
		return false;
	}

	public String getCommandDescription(int command) {
		return null;
	}

	public void startTimeout(int timeout, long time, int... replies) {
	}

	public void stopTimeout(int command) {
	}

	public void setFirmWare(FirmWare firmWare, List<byte[]> dataList) {
	}

	// start update
	public void startUpdate() {
	}

	// stop update
	public void stopUpdate() {
	}

	public void haveNewDataForUpgrade(int command, int length, byte[] date) {
	}
}
