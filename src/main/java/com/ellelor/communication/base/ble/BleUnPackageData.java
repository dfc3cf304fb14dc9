/*
 * Reassembles frames into command payloads for the NewDataCallback, which addBleCommCallback must
 * register before data arrives. Byte 2 picks the frame kind: 0 and 0xF0 are delivered at once, and
 * values below 0xA0 are pieces of a longer message. Pieces are kept in map by packet id, and seque
 * gives the id expected at each position. When map holds every piece, the pieces are joined in
 * seque order and delivered.
 */
package com.ellelor.communication.base.ble;

import com.ellelor.communication.base.comm.NewDataCallback;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class BleUnPackageData {

    private final Map<Integer, byte[]> map = new HashMap<Integer, byte[]>();
    private int[] seque = null;
    private int command;
    private int last = -1;
    private NewDataCallback callback;

    public BleUnPackageData() {
        map.clear();
    }

    /**
     * Returns 101 when no message has begun, 103 when pid is one of the expected ids, and 102
     * otherwise, which starts a new message.
     */
    private int checkPid(int pid) {
        if (seque == null)
            return 101;

        for (int se : seque) {
            if (se == pid)
                return 103;
        }
        return 102;
    }

    private void seqInit(int length, int index, int pid) {
        seque = new int[length];
        sequeReCalculater(length, index, pid);
    }

    public void addBleCommCallback(NewDataCallback callback) {
        this.callback = callback;
    }

    /**
     * 解包一帧蓝牙数据，多包数据收齐后再上传
     *
     * @param datas
     */
    public synchronized void unPackageData(byte[] datas) {
        if (datas == null || datas.length < 4)
            return;
        int type = datas[2] & 0xFF;
        // 1.判断是否一帧设备
        // 如果是 最后一帧
        if (type == 0) {
            if (datas.length < 6)
                return;
            int command = datas[5] & 0xFF;
            int pid = datas[3] & 0xFF;
            // last is shared by both single-frame kinds, so a frame that repeats the previous
            // packet id is treated as a resend and dropped.
            if (last != pid) {
                last = pid;
                byte[] data = ByteBufferUtil.bytesCuttForProductProtocol(6, datas);
                // 在这里上传最终数据
                callback.haveNewData(command, 0, data);
            } else {
                Log.w("AndroidBle_Unpackage", "repeat command");
            }
            return;
        }
        // 如果是 唯一一帧
        if (type == 240) {
            if (datas.length < 6)
                return;
            int command = datas[5] & 0xFF;
            int pid = datas[3] & 0xFF;
            if (last != pid) {
                last = pid;
                byte[] data = ByteBufferUtil.bytesCuttForProductProtocol(6, datas);
                // 在这里上传最终数据
                callback.haveNewData(command, last, data);
            } else {
                Log.w("AndroidBle_Unpackage", "repeat command");
            }
            return;
        }
        // 如果不是一帧设备
        if (type < 160) {
            // The high nibble is the piece count minus one and the low nibble is the index, so
            // kind 0x21 is index 1 of 3. The top-index piece carries the command, so it must reach
            // byte 5.
            int length = (type >> 4) + 1;
            int index = type & 0x0f;
            if (index >= length || (index == length - 1 && datas.length < 6))
                return;
            int pid = datas[3] & 0xFF;
            // An unexpected id discards any partial message and falls through to rebuild seque
            // from this piece.
            switch (checkPid(pid)) {
                case 102:
                    command = 0;
                    map.clear();
                case 101:
                    seqInit(length, index, pid);
                    break;
                case 103:
                    break;
                default:
                    return;

            }
            storePacket(length, index, pid, datas);
        }
    }

    /**
     * Packet ids rise by 2 per piece and wrap at 256, and pid lands at position length-1-index, so
     * the top-index piece comes first. For example, length 3, index 0 and pid 1 give 253, 255, 1.
     */
    private void sequeReCalculater(int length, int index, int pid) {
        seque = null;
        seque = new int[length];
        seque[index] = pid;
        int number = length - index - 1;
        for (int i = 0; i <= number; i++) {
            int id = 0;
            id = pid - (number - i) * 2;
            if (id < 0)
                id = 256 + id;
            seque[i] = id;
        }
        for (int i = number + 1; i < length; i++) {
            int id = (i - number) * 2 + pid;
            if (id > 255)
                id = id - 256;
            seque[i] = id;
        }
    }

    private void deliverAssembledData() {
        int length = 0;
        for (Map.Entry<Integer, byte[]> entry : map.entrySet()) {
            length += entry.getValue().length;
        }
        byte[] datas = new byte[length];
        length = 0;
        // Pieces are joined in seque order rather than arrival order, so the piece holding the
        // command header comes first.
        for (int i = 0; i < seque.length; i++) {
            byte[] temp = map.get(seque[i]);
            for (int j = 0; j < temp.length; j++) {
                datas[length] = temp[j];
                length++;
            }
        }
        // 在这里上传最终数据
        callback.haveNewData(command, 0, datas);
    }

    private void storePacket(int length, int index, int pid, byte[] datas) {
        // A repeat of an id that is already stored is ignored. The top-index piece has its command
        // at byte 5 and its payload cut from byte 6, while the others are cut from byte 5.
        byte[] re = map.get(pid);
        if (re == null) {
            if ((length - 1) == index) {
                command = datas[5] & 0xFF;
                byte[] data = ByteBufferUtil.bytesCuttForProductProtocol(6, datas);
                map.put(pid, data);
            } else {
                byte[] data = ByteBufferUtil.bytesCuttForProductProtocol(5, datas);
                map.put(pid, data);
            }
            if (map.size() == length) {
                deliverAssembledData();
            }
        }
    }

}
