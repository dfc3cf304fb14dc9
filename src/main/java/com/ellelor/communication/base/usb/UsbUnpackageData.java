/*
 * Splits USB read bytes into frames and hands each complete frame to the attached protocol.
 * addReadUsbData puts every byte into one shared queue. Before the protocol reports itself
 * identified, frames start with 0xA0 and a one-byte length; afterwards they start with 0xC0 and a
 * two-byte big-endian length. Incomplete frames stay queued until later reads complete them.
 */
package com.ellelor.communication.base.usb;

import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class UsbUnpackageData {
	private BaseCommProtocol protocol;
	private Queue<Byte> byteQueue;
	private byte[] frameBuffer;
	private byte[] packetBuffer;
	private boolean inFrame;

	/**
	 * Body length of the 0xC0 frame being assembled, or 0 when none is pending; it is kept between
	 * reads.
	 */
	public int pendingLength = 0;

	public UsbUnpackageData() {
		byteQueue = new LinkedList<Byte>();
		frameBuffer = new byte[64];
		inFrame = false;
	}

	/**
	 * Each call takes one step: with fewer than 6 queued bytes it does nothing, otherwise it drops
	 * one stray byte or extracts one frame. Example: 0xA0 followed by length 5 gives an 8-byte
	 * frame, extracted once 7 bytes follow the start byte.
	 */
	private void unpackageFrame() {
		Byte b;
		if (byteQueue.size() >= 6) {
			// 0xA0 marks the start of a frame
			if ((byteQueue.peek() & 0xff) == 0xA0) {
				inFrame = true;
				byteQueue.poll();
			}
			if (inFrame) {
				int dataLen = byteQueue.peek() & 0xff;

				int frameLength = dataLen + 3;

				// The start byte was already polled, so dataLen + 2 more bytes complete the frame.
				if (byteQueue.size() >= (dataLen + 2)) {
					byte[] frameCache = new byte[frameLength];
					frameCache[0] = (byte) 0xA0;

					for (int i = 1; i < frameLength; i++) {
						b = byteQueue.poll();
						if (b != null) {
							frameCache[i] = b;
						}
					}

					if (frameLength > 3) {
						packetBuffer = new byte[frameLength];

						for (int i = 0; i < frameLength; i++) {
							packetBuffer[i] = frameCache[i];
						}
						inFrame = false;
						if (this.protocol != null) {
							this.protocol.unPackageData(packetBuffer);
						}

					}
				}
			} else {
				byteQueue.poll();
			}
		}
	}

	public void addBtCommProtocol(BaseCommProtocol p) {
		protocol = p;
	}

	/**
	 * The read data from usb.
	 * 
	 * @param packet received bytes
	 * @param length number of valid bytes in packet
	 */
	public void addReadUsbData(byte[] packet, int length) {
		// A read that arrives before addBtCommProtocol throws on the null protocol and is only
		// logged.
		try {

			if (protocol.isIdentified()) {//已经校验

				for (int i = 0; i < length; i++) {
					byteQueue.offer(packet[i]);
				}
				unpackageUuidFrame(packet);
			} else {//未校验
				// Two spare steps plus one per start byte, so several frames in one read can be
				// drained.
				int num = 2;
				for (int i = 0; i < length; i++) {
					if ((packet[i] & 0xff) == 0xA0) {
						num++;
					}
					byteQueue.offer(packet[i]);
				}
				for (int i = 0; i <= num; i++) {
					unpackageFrame();
				}
			}

		} catch (Exception e) {

			Log.w("UsbUnpackageData", "uncaughtException:" + e.toString());
		}

	}

	private synchronized void unpackageUuidFrame(byte[] packet) {
		// Queued bytes that do not begin with a 0xC0 header are discarded, including partial data.
		if (byteQueue.size() < 7 || byteQueue.peek() != (byte) 0xC0) {// 数据不足7字节或起始字节不是0xC0
			byteQueue.clear();
			return;
		}
		if (pendingLength == 0) {
			// Taken from the queued header's bytes 1 and 2, and only when no frame is pending, so
			// a frame split over several reads keeps its first length.
			Iterator<Byte> it = byteQueue.iterator();
			it.next();
			pendingLength = ((it.next() & 0xff) << 8) + (it.next() & 0xff);
		}
		if (pendingLength + 4 > byteQueue.size()) { // 当前得到的数据不足
			return;
		}
		byteQueue.poll();// start
		byte byte2 = byteQueue.poll();
		byte byte3 = byteQueue.poll();
		int length = ((byte2 & 0xff) << 8) + (byte3 & 0xff);
		pendingLength = length;
		if ((pendingLength + 4 >= 7) && (pendingLength + 1) <= byteQueue.size()) {
			// Header of 3 bytes plus pendingLength + 1 further bytes; for example, length 4 gives
			// an 8-byte frame.
			int len = 4 + pendingLength;

			byte[] frameCache = new byte[len];

			frameCache[0] = (byte) 0xC0;
			frameCache[1] = byte2;
			frameCache[2] = byte3;
			for (int i = 3; i < len; i++) {
				frameCache[i] = byteQueue.poll();
			}
			pendingLength = 0;
			if (this.protocol != null) {
				this.protocol.unPackageDataUuid(null, frameCache);
			}
		} else {
			// Puts the header back in front of the remaining bytes, so the queue holds the same
			// bytes as before.
			int len = 3 + byteQueue.size();
			byte[] frameCache = new byte[len];
			frameCache[0] = (byte) 0xC0;
			frameCache[1] = byte2;
			frameCache[2] = byte3;
			for (int i = 3; byteQueue.size() > 0; i++) {
				frameCache[i] = byteQueue.poll();
			}
			byteQueue.clear();
			for (int i = 0; i < len; i++) {
				byteQueue.offer(frameCache[i]);
			}
			Log.e("UsbUnpackageData", "length error");
		}
	}
}
