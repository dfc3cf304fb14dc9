/*
 * Plain serializable record of one file read from an O2 device: file name, date and version,
 * operating mode, summary SpO2 statistics, and the per-record samples in spo2History.
 */
package com.brirotro.sdk.model;

import com.brirotro.sdk.command.checkmeo2.file.FileParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class O2File implements Serializable {

    public String fileName;
    public String fileDate;
    /**
     * Initialised empty so records can be added without a null check.
     */
    public List<Spo2Item> spo2History = new ArrayList<>();

    public String deviceName;

    /**
     * Nested and serializable so each record is serialized along with its file.
     */
    public static class Spo2Item implements Serializable {
        public int spo2;
        public int pr;
        public boolean flash;
        public int recordTime;
        public int accVectorSum;
    }

    public FileParser.OperationMode mode;

    public int fileVersion;
    public int totalStep;//health
    public int totalTime;//health
    public int totalSleepTime;//health

    public int avgSpO2;
    public int minSpO2;
    public int lower90Time; // SpO2 < 90的总耗时
    public int lower90Precent; // 0~100
    public int lower90Drops; // SpO2 <= 90的降数总个数
    public int drops_below_baseline_3; //3%或以上降数总个数
    public int drops_below_baseline_4; //4%或以上降数总个数
    public int O2Score;

    public int totalBytes;

}
