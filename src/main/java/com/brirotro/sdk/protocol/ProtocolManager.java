/*
 * Routes frames of one device to the protocol handler registered for the frame's type byte. The
 * constructor creates one AckHandler and passes it, with the same device and parser callback, to
 * every handler, so acks and receive timeouts share one queue; each handler is stored under every
 * code it declares. Lookups compare the unsigned type byte with the registered codes, and release
 * cancels pending acks before stopping the shared ack thread.
 */
package com.brirotro.sdk.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.exception.ProtocolException;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.parse.ProtocolParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProtocolManager {
    /**
     * Maps each command code to its handler; one handler may sit under several codes, and a code
     * registered twice keeps the later handler.
     */
    public Map<Integer, AbsProtocol> protocols = new HashMap<>();
    public AckHandler ackHandler;

    public ProtocolManager(Device device, ProtocolParser.Callback callback) {
        ackHandler = new AckHandler(device);
        registerProtocol(Frame0x30Parser.COMMAND_CODES, new Frame0x30Parser(device, ackHandler, callback));
        registerProtocol(Frame0x31Parser.COMMAND_CODES, new Frame0x31Parser(device, ackHandler, callback));
        registerProtocol(Frame0x35Parser.COMMAND_CODES, new Frame0x35Parser(device, ackHandler, callback));
        registerProtocol(Frame0x36Parser.COMMAND_CODES, new Frame0x36Parser(device, ackHandler, callback));
        registerProtocol(Frame0x40x41Parser.COMMAND_CODES, new Frame0x40x41Parser(device, ackHandler, callback));

        registerProtocol(Protocol0x42Handler.frameTypes, new Protocol0x42Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x43Handler.frameTypes, new Protocol0x43Handler(device, ackHandler, callback));
        registerProtocol(ProtocolHandler08.TYPES, new ProtocolHandler08(device, ackHandler, callback));
        registerProtocol(ProtocolHandler09.TYPES, new ProtocolHandler09(device, ackHandler, callback));
        registerProtocol(ProtocolHandler10.TYPES, new ProtocolHandler10(device, ackHandler, callback));
        registerProtocol(ProtocolHandler11.TYPES, new ProtocolHandler11(device, ackHandler, callback));
        registerProtocol(ProtocolHandler12.TYPES, new ProtocolHandler12(device, ackHandler, callback));
        registerProtocol(ProtocolHandler13.TYPES, new ProtocolHandler13(device, ackHandler, callback));
        registerProtocol(ProtocolHandler14.TYPES, new ProtocolHandler14(device, ackHandler, callback));
        registerProtocol(ProtocolHandler15.TYPES, new ProtocolHandler15(device, ackHandler, callback));
        registerProtocol(ProtocolHandler16.TYPES, new ProtocolHandler16(device, ackHandler, callback));
        registerProtocol(Protocol0x46Handler.frameTypes, new Protocol0x46Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x47Handler.frameTypes, new Protocol0x47Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x48Handler.frameTypes, new Protocol0x48Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x49Handler.frameTypes, new Protocol0x49Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x50Handler.frameTypes, new Protocol0x50Handler(device, ackHandler, callback));
        registerProtocol(Protocol0x51Handler.frameTypes, new Protocol0x51Handler(device, ackHandler, callback));
        registerProtocol(ProtocolHandler23.frameTypes, new ProtocolHandler23(device, ackHandler, callback));
        registerProtocol(ProtocolHandler24.TYPES, new ProtocolHandler24(device, ackHandler, callback));
    }

    /**
     * Later registrations overwrite earlier ones for the same code, so the order of the
     * constructor calls decides any conflict.
     */
    public final void registerProtocol(int[] commandId, AbsProtocol absProtocol) {
        for (int i = 0; i < commandId.length; i++) {
            protocols.put(commandId[i], absProtocol);
        }
    }

    /**
     * Treats the byte as unsigned, so 0xB0 matches code 176, not -80; the Integer key is unboxed
     * for the comparison.
     */
    public boolean hasProtocol(byte bytes) {
        int frameType = bytes & 0xFF;
        Set<Integer> integers = protocols.keySet();
        Iterator<Integer> iterator = integers.iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            if (next == frameType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only 0x30 and 0x31 count, whether or not a handler is registered for them.
     */
    public boolean isControlHeader(byte bytes) {
        int frameType = bytes & 0xFF;
        return frameType == 0x30 || frameType == 0x31;
    }

    /**
     * Throws ProtocolException naming the byte when no registered code equals its unsigned value.
     */
    public AbsProtocol findProtocol(byte b) throws ProtocolException {
        int frameType = b & 0xFF;
        Set<Map.Entry<Integer, AbsProtocol>> entries = protocols.entrySet();
        Iterator<Map.Entry<Integer, AbsProtocol>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbsProtocol> next = iterator.next();
            if (next.getKey() == frameType) {
                return next.getValue();
            }
        }
        throw new ProtocolException("not support protocol, protocol header: " + ByteUtils.byteToString(b));
    }

    /**
     * Returns the registered key itself, with the same unsigned matching and exception as
     * findProtocol.
     */
    public Integer findProtocolKey(byte b) throws ProtocolException {
        int frameType = b & 0xFF;
        Set<Integer> integers = protocols.keySet();
        Iterator<Integer> iterator = integers.iterator();
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            if (next == frameType) {
                return next;
            }
        }
        throw new ProtocolException("not support protocol, protocol header: " + ByteUtils.byteToString(b));
    }

    /**
     * Every handler holds the same AckHandler, so each per-handler cancel clears the same queue
     * before it is released; after its thread quits, schedules post nothing.
     */
    public void release() {
        Set<Map.Entry<Integer, AbsProtocol>> entries = protocols.entrySet();
        Iterator<Map.Entry<Integer, AbsProtocol>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AbsProtocol> next = iterator.next();
            next.getValue().cancelAck();
        }
        ackHandler.release();
    }

    /**
     * Only whether errorCount is positive matters; the ack handler uses its own 3000 ms gap and an
     * immediate first send, so gapTime and delay have no effect here.
     */
    public void onAckResult(long errorCount, long gapTime, long delay) {
        if (errorCount > 0) {
            ackHandler.scheduleErrorAck();
        } else {
            ackHandler.scheduleAck();
        }
    }

    public boolean isAutoAck() {
        return ackHandler.isAutoAck();
    }

    /**
     * Turning auto ack off makes queued acks send nothing and ends their repeat cycle; the static
     * ack senders are not affected.
     */
    public void setAutoAck(boolean autoAck) {
        this.ackHandler.setAutoAck(autoAck);
    }
}
