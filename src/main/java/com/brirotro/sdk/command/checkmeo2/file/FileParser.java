/*
 * Decodes a downloaded oximetry file into an O2File: a fixed header of summary values, followed by
 * 5-byte records from offset 40, one reading each. The header's own date fields fill fileDate.
 * Record timestamps instead count from the date parsed out of the file name, and fall back to the
 * current time when the name is empty or cannot be parsed. Records are spaced 2 s apart for
 * devices whose names start with "O2M" and 4 s apart otherwise. OperationMode maps the header's
 * mode byte to an enum.
 */
package com.brirotro.sdk.command.checkmeo2.file;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.O2File;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FileParser {
    private static final String TAG = "FileParser";

    public static O2File parseFile(Device device, String name, byte[] data) {
        O2File o2File = new O2File();
        Date fileDate = new Date();
        // fileDate serves only as the base for record times; when parsing fails the exception is
        // printed and the current time is kept.
        if (!StringUtils.isEmpty(name)) {
            try {
                fileDate = O2FileCache.simpleDateFormat.parse(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        o2File.deviceName = device.getName();
        o2File.fileName = name;
        o2File.fileVersion = ByteBuffer.wrap(Arrays.copyOfRange(data, 0, 1)).get() & 0xFF;
        // Mode byte 0 maps to SleepMode, 1 maps to MonitorMode, and any other value maps to
        // Unknow.
        o2File.mode = OperationMode.valueOf(ByteBuffer.wrap(Arrays.copyOfRange(data, 1, 2)).get() & 0xFF);
        // Bytes 2-8 hold the start date: an unsigned little-endian year, then month (1-12), day,
        // hour, minute and second, one byte each.
        int year = ByteBuffer.wrap(Arrays.copyOfRange(data, 2, 4)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        int month = ByteBuffer.wrap(Arrays.copyOfRange(data, 4, 5)).get() & 0xFF;
        int day = ByteBuffer.wrap(Arrays.copyOfRange(data, 5, 6)).get() & 0xFF;
        // 小时
        int hour = ByteBuffer.wrap(Arrays.copyOfRange(data, 6, 7)).get() & 0xFF;
        int minute = ByteBuffer.wrap(Arrays.copyOfRange(data, 7, 8)).get() & 0xFF;
        int second = ByteBuffer.wrap(Arrays.copyOfRange(data, 8, 9)).get() & 0xFF;
        // 转换为Calendar对象
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1); // 月份从0开始，所以要减1
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Date date = calendar.getTime();
        // The header time is formatted with the same pattern used to parse file names, so fileDate
        // and file names share one text form.
        String formattedTime = O2FileCache.simpleDateFormat.format(date);
        o2File.fileDate = formattedTime;

        int utc8TimeMillis = ByteBuffer.wrap(Arrays.copyOfRange(data, 9, 13)).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // totalTime and totalSleepTime are unsigned 16-bit little-endian values at bytes 13-14 and
        // 15-16.
        o2File.totalTime = ByteBuffer.wrap(Arrays.copyOfRange(data, 13, 15)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        o2File.totalSleepTime = ByteBuffer.wrap(Arrays.copyOfRange(data, 15, 17)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        o2File.avgSpO2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 17, 18)).get() & 0xFF;
        o2File.minSpO2 = ByteBuffer.wrap(Arrays.copyOfRange(data, 18, 19)).get() & 0xFF;
        o2File.drops_below_baseline_3 = ByteBuffer.wrap(Arrays.copyOfRange(data, 19, 20)).get() & 0xFF;
        o2File.drops_below_baseline_4 = ByteBuffer.wrap(Arrays.copyOfRange(data, 20, 21)).get() & 0xFF;
        o2File.lower90Precent = ByteBuffer.wrap(Arrays.copyOfRange(data, 21, 22)).get() & 0xFF;
        o2File.lower90Time = ByteBuffer.wrap(Arrays.copyOfRange(data, 22, 24)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        o2File.lower90Drops = ByteBuffer.wrap(Arrays.copyOfRange(data, 24, 25)).get() & 0xFF;
        o2File.O2Score = ByteBuffer.wrap(Arrays.copyOfRange(data, 25, 26)).get() & 0xFF;
        // A score byte of 0xFF means no score and is stored as -1.
        if (o2File.O2Score == 0xFF) {
            o2File.O2Score = -1;
        }
        o2File.totalStep = ByteBuffer.wrap(Arrays.copyOfRange(data, 26, 30)).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFF;
        // totalBytes counts the whole file, header included.
        o2File.totalBytes = data.length;

        // frame 文件头
        int start = 40;
        // frame 文件尾
        int end = data.length;
        ArrayList<O2File.Spo2Item> items = new ArrayList<>();

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(fileDate);
        // Record times are whole seconds since the epoch, taken from the file-name date rather
        // than the header date.
        int recordTime = (int) (calendar1.getTimeInMillis() / 1000);

        // 每条记录5字节
        for (int i = start; i < end; ) {
            // i + 5 <= length implies the other tests. A trailing partial record shorter than 5
            // bytes is logged and dropped: a 52-byte file yields records at offsets 40 and 45 and
            // drops bytes 50-51.
            if (!(i + 1 <= data.length && i + 2 <= data.length && i + 3 <= data.length && i + 4 <= data.length && i + 5 <= data.length)) {
                LogUtils.w(TAG, "error length: buf.length = " + data.length + ", i = " + i + ", fileName = " + name + ", deviceName = " + device.getName());
                break;
            }
            O2File.Spo2Item item = new O2File.Spo2Item();
            item.flash = true;
            if (device.getName().startsWith("O2M")) {
                // (i - start) / 5 is the record index, so record 2 (offset 50) is stamped 4 s
                // after the base for names starting with "O2M" and 8 s after it otherwise.
                item.recordTime = recordTime + ((i - start) / 5 * 2);
            } else {
                item.recordTime = recordTime + ((i - start) / 5 * 4); // 4s间隔
            }
            // In each record, byte 0 is SpO2, bytes 1-2 are the pulse rate in little-endian order,
            // and byte 3 is accVectorSum; byte 4 is not read. SpO2 of 0 or 0xFF and pulse rate of
            // 0 or 0xFFFF become -1.
            item.spo2 = ByteBuffer.wrap(Arrays.copyOfRange(data, i, i + 1)).get() & 0xFF;
            if (item.spo2 == 0 || item.spo2 == 0xFF) {
                item.spo2 = -1; // 无效
            }
            item.pr = ByteBuffer.wrap(Arrays.copyOfRange(data, i + 1, i + 3)).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
            if (item.pr == 0 || item.pr == 0xFFFF) {
                item.pr = -1; // 无效
            }
            item.accVectorSum = ByteBuffer.wrap(Arrays.copyOfRange(data, i + 3, i + 4)).get() & 0xFF;
            items.add(item);
            i += 5;
        }
        o2File.spo2History = items;
        return o2File;
    }


    /**
     * Operating mode taken from the file header. Unknow(-1) serves only as the fallback for
     * unmatched codes, since an unsigned byte read never yields -1.
     */
    public enum OperationMode {
        Unknow(-1),
        SleepMode(0),
        MonitorMode(1);

        public int mode;

        OperationMode(int mode) {
            this.mode = mode;
        }

        /**
         * Searches the constants in order for a matching code. This overload takes the numeric
         * code, unlike the enum's built-in valueOf(String).
         */
        public static OperationMode valueOf(int mode) {
            for (OperationMode opMode : OperationMode.values()) {
                if (opMode.mode == mode) {
                    return opMode;
                }
            }
            return Unknow;
        }
    }
}
