/*
 * Finds R-peaks in a stream of ECG samples, with all state static and shared by every caller.
 * detectBeats appends each chunk to a growing sample list and resumes scanning at searchIndex. A
 * sample is a peak when it exceeds its window mean by 2.5 standard deviations and is the largest
 * within ±20 samples. From the third peak on, each interval yields an rr and a bpm; heart rate is
 * the mean of the last ten bpm values, and the window width adapts to it. reset clears the state,
 * getHeartRate reads the rate and clears the beat flag, and loadSubjectCsv replays a CSV through
 * detectBeats.
 */
package com.brirotro.sdk.frame;

import android.os.Environment;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class HeartRateDetector {

   public static float[] smoothedSamples;
   public static double heartRate;
   public static ArrayList<Integer> bpmHistory = new ArrayList<>();
   public static ArrayList<Integer> peakIndexes = new ArrayList<>();
   public static ArrayList<Double> rrSeconds = new ArrayList<>();
   public static ArrayList<Integer> ecgSamples = new ArrayList<>();
   public static int searchIndex = -1;
   public static int windowWidth = -1;
   public static boolean beatDetected = false;

   /**
    * Population deviation over the 2×offset samples in [i−offset, i+offset); callers keep that
    * range in bounds.
    */
   public static double stdDev(ArrayList<Integer> values, int i, int offset, double mean) {
      double sum = 0;
      for (int j = i - offset; j < i + offset; j++) {
         sum += (values.get(j) - mean) * (values.get(j) - mean);
      }
      return Math.sqrt(sum / (offset * 2));
   }

   /**
    * Truncates the rate; it returns −1 after reset until an interval has been measured.
    */
   public static int getHeartRate() {
      beatDetected = false;
      return (int)heartRate;
   }

   /**
    * Half-open range [i, j) starting from 0, so a window of only negative samples yields 0.
    */
   public static int maxValue(ArrayList<Integer> values, int i, int j) {
      int max = 0;
      for (int k = i; k < j; k++) {
         if (values.get(k) > max) {
            max = values.get(k);
         }
      }
      return max;
   }

   public static boolean detectBeats(int[] rawData, int frequency) {

      for (int i = 0; i < rawData.length; i++) {
         ecgSamples.add(rawData[i]);
      }

      // On the first call the window is half a second, for example 64 samples at 128, and scanning
      // starts at that index.
      if (searchIndex == -1) {
         windowWidth = frequency / 2;
         searchIndex = windowWidth;
      }

      // 在规整后的数中寻找心跳
      // 平均数 均方差
      beatDetected = false;

      // Skipped samples leave searchIndex unchanged, so the next call retries them. At 128 samples
      // with width 64, only i = 64 is evaluated; the next call resumes at 65.
      for (int i = searchIndex; i < ecgSamples.size(); i++) {
         if (i - windowWidth < 0 || i + windowWidth > ecgSamples.size()) {
            continue;
         }

         // 取一个windowWidth * 2 个点的窗口
         double mean = mean(ecgSamples, i - windowWidth, i + windowWidth);
         double std = stdDev(ecgSamples, i, windowWidth, mean);

         // The local-maximum window is [i−20, i+20) clipped to the list.
         int max = maxValue(ecgSamples, 0 > (i - 20) ? 0 : (i - 20), (i + 20) > ecgSamples.size() ? ecgSamples.size() : (i + 20));
         if (ecgSamples.get(i) > mean + std * 2.5 && ecgSamples.get(i) == max) {
            if (peakIndexes.size() > 1) {
               // Gap to the last peak in seconds, rounded to two decimals; the US locale keeps '.'
               // so Double.valueOf parses it. For example, a gap of 100 at 128 gives 0.78125,
               // which becomes 0.78.
               double rr = (i - peakIndexes.get(peakIndexes.size() - 1)) / (frequency * 1.0);// rr in second
               rr = Double.valueOf(new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format(rr));
               // an rr below 0.15s is treated as noise: reuse the last rr
               if (rrSeconds.size() > 0 && rr < 0.15) {
                  rr = rrSeconds.get(rrSeconds.size() - 1);
               }
               rrSeconds.add(rr);
               // For example, 60 / 0.78 is about 76.9, stored as 76.
               int bpm = (int) (60 / rr);

               // cap the bpm when rr is still too low
               if (rr < 0.15) {
                  bpm = 300;
               }

               bpmHistory.add(bpm);
               beatDetected = true;
               // Averages the last ten entries; with 12 entries that is indices 2..11.
               int bpmIndex = (bpmHistory.size() - 10 > 0) ? (bpmHistory.size() - 10) : 0;
               heartRate = mean(bpmHistory, bpmIndex, bpmHistory.size());

               // adapt the window width to the heart rate
               if (rr < 0.15) {// rr < 0.15 表示异常数据被识别为心率点，重置窗口大小为128，再次滑动
                  windowWidth = 128;
               } else {
                  // half a beat on each side of the sample
                  windowWidth = (int) (frequency * 30 / heartRate);
               }

               LogUtils.d("find beats index " + searchIndex + ", hr value " + heartRate);

            }
            // Every peak is recorded, including the first two, which only anchor later intervals.
            peakIndexes.add(i);

         }

         searchIndex = i + 1;
      }

      return beatDetected;
   }

   public static double mean(ArrayList<Integer> value, int start, int end) {
      int sum = 0;
      for (int i = start; i < end; i++) {
         sum += value.get(i);
      }
      return sum * 1.0 / (end - start);
   }

   /**
    * The lists are created non-null at declaration, so their clear branches run; heartRate becomes
    * −1.
    */
   public static void reset() {
      searchIndex = -1;
      windowWidth = -1;
      heartRate = -1;
      beatDetected = false;
      if (bpmHistory != null) {
         bpmHistory.clear();
      } else {
         ecgSamples = new ArrayList<>();
      }
      if (peakIndexes != null) {
         peakIndexes.clear();
      } else {
         peakIndexes = new ArrayList<>();
      }
      if (ecgSamples != null) {
         ecgSamples.clear();
      } else {
         bpmHistory = new ArrayList<>();
      }
      if (rrSeconds != null) {
         rrSeconds.clear();
      } else {
         rrSeconds = new ArrayList<>();
      }
   }


   /**
    * Reads the second column of each line of subject5.csv in external storage, stopping at a line
    * of two characters or fewer. Parse errors are printed and lines read so far are kept. It then
    * feeds ten 128-sample frames at 128 Hz, which needs at least 1280 values, without calling
    * reset.
    */
   public static void loadSubjectCsv() {
      final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "subject5.csv";
      File file = new File(path);
      ArrayList<Integer> ecgs = new ArrayList<>();
      try {
         BufferedReader bf = new BufferedReader(new FileReader(file));
         String str;
         while ((str = bf.readLine()) != null && str.length() > 2) { // 按行读取字符串
            String[] ecgItems = str.split(",");
            ecgs.add(Integer.valueOf(ecgItems[1].trim()));
         }
         bf.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (ecgs.size() > 0) {
         // single test
         for (int loop = 0; loop < 10; loop++) {
            int[] ecgFrame = new int[128];
            for (int i = 0; i < 128; i++) {
               ecgFrame[i] = ecgs.get((loop * 128) + i);
            }
            detectBeats(ecgFrame, 128);
         }
      }


   }
}
