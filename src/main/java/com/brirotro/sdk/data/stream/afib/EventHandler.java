/*
 * When the class loads, it copies four model assets into internal storage and passes those paths
 * to the afib and pause initializers. Each instance feeds samples into an AfibRriWindow. Whenever
 * that yields a non-empty RR-interval window, the window is first checked for a pause and then for
 * afib through AfibEventDetector, after which the window buffers are cleared. Detected events
 * reach the listener as a map under the key "event". Static helpers build Event objects from
 * sample lists, set detector thresholds and write debug logs.
 */
package com.brirotro.sdk.data.stream.afib;

import android.content.Context;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.common.utils.PermissionHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.afib.AfibEventDetector;
import com.brirotro.sdk.afib.AfibRriWindow;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * afib event detect facade class
 */
public class EventHandler {
    /**
     * Gates only the file writes in log; console output is always printed.
     */
    private static boolean sLoggable;
    /**
     * Log destinations; log picks the flash one when called with flash true.
     */
    private static String logFilePath             = "/sdcard/Vivalink/vSDK/afib/log.txt";
    private static String logFilePathFlash        = "/sdcard/Vivalink/vSDK/afib/log_flash.txt";
    /**
     * Paths relative to the app's asset root; copy mirrors them under internal storage.
     */
    private static String afib_small_data         = "afib/ranger_data_small.txt";
    private static String afib_ranger_out         = "afib/ranger_out.forest";
    private static String pause_small_data        = "pause/pause_ranger_data_small.txt";
    private static String pause_ranger_out        = "pause/ranger_out.forest";

    private        AfibRriWindow rriQueueFactory;
    private        AfibEventDetector eventFactory;
    private        boolean           flash       = false;

    static {
        // Runs once on first use of the class and needs VitalClient to hold an app context by
        // then.
        BrirotroLibrary.afib_init(copy(afib_ranger_out), copy(afib_small_data));
        BrirotroLibrary.pause_init(copy(pause_ranger_out), copy(pause_small_data));
    }

    /**
     * Copies the asset to filesDir/android_assets/ under the same relative path and returns that
     * path. An IOException is only printed, so the path is returned even when the copy failed.
     */
    private static String copy(String srcAssertsPath) {
        Context context = VitalClient.getInstance().getAppContext();
        String destPath = context.getFilesDir() + "/android_assets/" + srcAssertsPath;
        try {
            FileUtils.copy(context.getAssets().open(srcAssertsPath), destPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return destPath;
    }

    /**
     * Drops zero and negative intervals and converts the rest to double, e.g. {800, 0, -1, 750}
     * becomes {800.0, 750.0}.
     */
    public static int[] detectAfib(int[] input) {
        ArrayList<Double> data = new ArrayList<>();
        for (int i = 0; i < input.length; i++) {
            if (input[i] > 0) {
                data.add(input[i] * 1.0);
            }
        }

        double[] rri = new double[data.size()];
        for (int i = 0; i < data.size(); i++) {
            rri[i] = data.get(i);
        }
        return BrirotroLibrary.detectAfib(rri);
    }

    public EventHandler() {
        rriQueueFactory = new AfibRriWindow(flash);
        eventFactory = new AfibEventDetector(flash);
    }

    public EventHandler(boolean flash) {
        this.flash = flash;
        rriQueueFactory = new AfibRriWindow(flash);
        eventFactory = new AfibEventDetector(flash);
    }

    /**
     * Returns null for null input or until the window is ready. A pause event is published
     * directly and not returned; only the afib result is returned.
     */
    public Event addEventData(Device device, SampleData input, DataReceiveListener listener) {
        if (input == null) {
            return null;
        }

        // add rri and cache data, when has rri, detect afib or not
        double[] temp = rriQueueFactory.getRriWindow(input);
        if (temp != null && temp.length > 0) {
            ArrayList<SampleData> list = rriQueueFactory.getDataList();
            // 多检测一个pause事件
            handlePauseEvent(device, listener, list, temp, flash);

            Event newestEvent = eventFactory.handleAfibEvent(device, listener, list, temp);

            //rri_buffer分析一次之后就清除
            rriQueueFactory.clearBuffers();
            return newestEvent;
        } else {
            return null;
        }
    }

    /**
     * Runs each sample with no listener, so pause events are neither published nor collected; only
     * non-null afib results are returned.
     */
    @Deprecated
    public List<Event> addDataList(Device device, ArrayList<SampleData> list) {
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Event tempEvent = addEventData(device, list.get(i), null);
            if (tempEvent != null) {
                events.add(tempEvent);
            }
        }
        return events;
    }

    /**
     * Returns null for an empty list. Times come from the first and last samples, and the shallow
     * clone keeps the event's list intact when the window's list is later cleared.
     */
    public static Event getEvent(Device device, Event.EventType type, ArrayList<SampleData> list, boolean flash) {
        if (list.size() > 0) {
            Event event = new Event();
            event.eventType = type;
            event.device = device;
            event.startTime = (long) list.get(0).getData(DataType.DataKey.time);
            event.flash = flash;
            event.endTime = (long) list.get(list.size() - 1).getData(DataType.DataKey.time);
            event.dataList = (ArrayList) list.clone();// 拷贝一份list
            return event;
        }
        return null;
    }

    /*************************************************************Pause**********************************************************************/
    // For Pause event detect
    private static Event handlePauseEvent(Device device, DataReceiveListener listener, ArrayList<SampleData> rriList, double[] rri, boolean flash) {
        Event event = null;
        int rc = BrirotroLibrary.pause_predict(rri);
        if (rc == 1) {
            // Validate the event first
            if (EventHandler.isPauseValid(rriList)) {
                event = getEvent(device, Event.EventType.Pause, rriList, flash);
                // The pause event's id is its start time.
                event.eventId = event.getStartTime();
            }
        } else if (rc < 0) {
            LogUtils.e("pause detect on error: code = " + rc);
        }
        if (event != null) {
            publishEvent(device, listener, event);
        }

        return event;
    }

    /**
     * Finds the last sample with any positive RR interval (index 0 if none) and checks it and its
     * neighbours. Example: with 5 samples and the last interval at index 2, samples 1, 2 and 3 are
     * checked.
     */
    private static boolean isPauseValid(List<SampleData> temp) {
        int index = 0;
        for (int i = 0; i < temp.size(); i++) {
            SampleData data = temp.get(i);
            int[] rri = (int[]) data.getData(DataType.DataKey.rri);
            boolean hasRRI = false;
            for (int j = 0; j < rri.length; j++) {
                if (rri[j] > 0) {
                    hasRRI = true;
                }
            }
            if (hasRRI) {
                index = i;
            }
        }

        // Keying by index removes duplicates when the head or tail clamps onto index at either end
        // of the list.
        Map<Integer, SampleData> samples = new HashMap<>();
        // pause左右各考虑1帧数据
        int headIndex = Math.max(0, index - 1);
        samples.put(headIndex, temp.get(headIndex));
        samples.put(index, temp.get(index));
        int tailIndex = Math.min(index + 1, temp.size() - 1);
        samples.put(tailIndex, temp.get(tailIndex));

        // 验证Pause数据帧: 原则上Pause事件点不处于Activity事件中.
        for (Map.Entry<Integer, SampleData> entry : samples.entrySet()) {
            SampleData sampleData = entry.getValue();
            Boolean isActivity = (Boolean) sampleData.getData(DataType.DataKey.activity);
            // A sample with no activity value counts as activity, so it invalidates the pause.
            if (isActivity == null || isActivity) {
                return false;
            }
        }
        return true;
    }
    /**************************************************************************************************************************************/
    public static void setStartCondition(int maxBeatsInSameDataPacket, int maxInvalidBeatsInSameDataPacket) {
        AfibEventDetector.setCountThresholds(maxBeatsInSameDataPacket, maxInvalidBeatsInSameDataPacket);
    }

    public static void setLoggable(boolean enabled) {
        sLoggable = enabled;
    }

    /**
     * Always prints; writes to the log file only with external-storage write permission and
     * sLoggable enabled.
     */
    public static void log(String info, boolean flash) {
        String log = "SystemTime:" + System.currentTimeMillis() + ", " + info + "\n";
        VitalLog.printD(log);
        if (!PermissionHelper.hasPermission(VitalClient.getInstance().getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        if (sLoggable) {
            if (flash) {
                FileUtils.writeFile(logFilePathFlash, log);
            } else {
                FileUtils.writeFile(logFilePath, log);
            }
        }
    }

    /**
     * Does nothing when listener or event is null.
     */
    public static void publishEvent(Device device, DataReceiveListener listener, Event event) {
        if (listener != null && event != null) {
            HashMap<String, Object> datas = new HashMap<>();
            datas.put("event", event);

            listener.onReceiveData(device, datas);
        }
    }
}
