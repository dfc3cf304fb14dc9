/*
 * Rebuilds ECG and acceleration packets from 20-byte frames. The stage byte in each frame selects
 * how its 16-bit fields are decoded, and the assembler collects header, body and end frames in
 * order. The end frame yields a SampleBuffer, which is tagged with device details and handed to
 * the listener under the ZERO_ECGACC mode.
 */
package com.brirotro.sdk.battery2;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.codec.ByteConverter;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.WorkMode;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.packet.FrameCodecF;
import com.brirotro.sdk.packet.SampleBuffer;
import com.brirotro.sdk.poster.DataReceiver;
import com.brirotro.sdk.utils.BleParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PacketParser implements DataReceiver {
	public PacketAssembler assembler = new PacketAssembler();

	@Override
	public void receiveData(Device device, byte[] btValues, DataReceiveListener listener) {
		// Null arrays and frames of any other length are ignored without touching the assembler.
		if (btValues == null || btValues.length != 20) {
			return;
		}
		// byte 3 marks the frame's place in a packet: 0 header, 1/2 body, 3 end
		byte mode = btValues[3];
		if (mode == 0) {
			int acc_x = BleParserUtils.checkOneByteValue(btValues[4] & 0xFF);
			int acc_y = BleParserUtils.checkOneByteValue(btValues[5] & 0xFF);
			int acc_z = BleParserUtils.checkOneByteValue(btValues[6] & 0xFF);
			Motion motion = new Motion(acc_x, acc_y, acc_z);
			// The four header values are combined from byte pairs 10-11, 12-13, 14-15 and 16-17.
			int[] fields = new int[4];
			for (int i = 5; i < 9; i++) {
				fields[i - 5] = ByteConverter.combineBytes(btValues[i * 2], btValues[i * 2 + 1]);
			}
			FrameCodecF.HeaderFrameF header = new FrameCodecF.HeaderFrameF();
			header.motion = motion;
			header.fields = fields;
			header.timestamp = System.currentTimeMillis();
			assembler.assemble(device, header);
		} else if (mode == 1 || mode == 2) {
			// Body frames carry seven values, from byte pairs 4-5 through 16-17.
			int[] fields = new int[7];
			for (int i = 2; i < 9; i++) {
				fields[i - 2] = ByteConverter.combineBytes(btValues[i * 2], btValues[i * 2 + 1]);
			}
			FrameCodecF.BodyFrameF bodyFrame = new FrameCodecF.BodyFrameF();
			bodyFrame.values = fields;
			assembler.assemble(device, bodyFrame);
		} else if (mode == 3) {
			int[] fields = new int[7];
			for (int i = 2; i < 9; i++) {
				fields[i - 2] = ByteConverter.combineBytes(btValues[i * 2], btValues[i * 2 + 1]);
			}
			FrameCodecF.EndFrameF endFrame = new FrameCodecF.EndFrameF();
			endFrame.values = fields;
			SampleBuffer buffer = assembler.assemble(device, endFrame);
			buffer.deviceID = device.getId();
			buffer.deviceSN = device.getSn();
			buffer.deviceName = device.getName();
			buffer.deviceModel = device.getModel();
			// Replaces the header timestamp set during assembly with the time the end frame
			// arrived.
			buffer.setTime(System.currentTimeMillis());
			buffer.putData(DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(device));
			buffer.putData(DataType.DataKey.accAccuracy, DeviceInfoUtils.getAccSamplingAccuracy(device));
			VitalLog.printI("handleDataReceived -- onReceiveModeData: mode zero");
			LogUtils.v(buffer.toString());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("data", buffer);
			map.put("type", WorkMode.ZERO_ECGACC);
			// The sample is still built and logged when no listener is attached.
			if (listener != null) {
				listener.onReceiveData(device, map);
			}
		}
	}

	/**
	 * Holds the frames of one packet from its header to its end. The list persists across calls,
	 * so frames for one device must arrive in header, body, end order.
	 */
	public static class PacketAssembler {
		public ArrayList<FrameCodecF.FrameF> packets = new ArrayList<>();

		public SampleBuffer assemble(Device device, FrameCodecF.FrameF frame) {
			// A new header discards any frames left over from an unfinished packet.
			if (frame.state == FrameCodecF.StageF.HEADER) {
				packets.clear();
				packets.add(frame);
				return null;
			} else {
				packets.add(frame);
				if (frame.state == FrameCodecF.StageF.END) {
					SampleBuffer sample = new SampleBuffer();
					sample.deviceID = device.getId();
					sample.deviceSN = device.getSn();
					sample.deviceModel = device.getModel();
					sample.putData(DataType.DataKey.time, System.currentTimeMillis());
					// ECG values are appended in arrival order, so a header, two bodies and an end
					// give 4 + 7 + 7 + 7 = 25 values. Without a header, the sample gets no
					// acceleration point or header time.
					for (FrameCodecF.FrameF packet : packets) {
						if (packet.state == FrameCodecF.StageF.HEADER) {
							FrameCodecF.HeaderFrameF header = (FrameCodecF.HeaderFrameF) packet;
							sample.setTime(header.timestamp);
							sample.addACC(header.motion);
							sample.addECG(header.fields);
						} else if (packet.state == FrameCodecF.StageF.BODY) {
							FrameCodecF.BodyFrameF body = (FrameCodecF.BodyFrameF) packet;
							sample.addECG(body.values);
						} else if (packet.state == FrameCodecF.StageF.END) {
							FrameCodecF.EndFrameF end = (FrameCodecF.EndFrameF) packet;
							sample.addECG(end.values);
						}
					}
					packets.clear();
					return sample;
				}
			}
			// Body frames, and any state other than header or end, return null until an end frame
			// completes the packet.
			return null;
		}
	}
}
