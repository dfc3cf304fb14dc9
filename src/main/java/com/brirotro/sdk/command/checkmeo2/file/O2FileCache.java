/*
 * Keeps per-device sync state for O2 recordings in KeyValueStore, with every key prefixed by the
 * device id and an underscore. There are three kinds of entry: a JSON list of saved file names,
 * one JSON-encoded O2File per name, and the name of the newest saved file. The newest name is
 * derived by parsing each name as a yyyyMMddHHmmss start time. FileSynchronizer reads the newest
 * name to filter device files, and after each download it writes the name first and then the
 * parsed file.
 */
package com.brirotro.sdk.command.checkmeo2.file;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.model.O2File;
import com.brirotro.sdk.storage.KeyValueStore;
import com.brirotro.sdk.utils.GSON;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class O2FileCache {

    /**
     * Despite the name, this list holds names already saved, appended by saveToFileNameList.
     */
    public static final String KEY_FILE_LIST_NEED_SYNC = "FILE_LIST_NEED_SYNC";

    /**
     * 下次扫描时从哪个文件开始扫描
     */
    public static final String KEY_FILE_LATEST_ALREADY_SYNC = "FILE_LATEST_ALREADY_SYNC";
    public static final String sNameFormat = "yyyyMMddHHmmss";
    /**
     * Shared parser using the default locale and time zone, behind every name-to-time conversion
     * here.
     */
    public static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sNameFormat);

    /**
     * @param fileName "yyyyMMddHHmmss"
     * @return unix time
     */
    public static long getFileStartTimeInSeconds(String fileName) {
        // Empty, null or unparseable names give -1, so they never pass the strictly-greater checks
        // in fetchValidFileNameList or findLatestFile.
        if (StringUtils.isEmpty(fileName)) return -1;
        try {
            return simpleDateFormat.parse(fileName).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void clearCache(String deviceId) {
        // Removes each cached file and the name list but keeps the latest-synced marker, so later
        // syncs still skip names up to that time.
        List<String> fileNameList = getFileNameList(deviceId);
        for (String s : fileNameList) {
            KeyValueStore.getInstance().remove(getFileKey(deviceId, s));
        }
        KeyValueStore.getInstance().remove(getFileKey(deviceId, KEY_FILE_LIST_NEED_SYNC));
    }

    public static boolean hasFile(String deviceId, String fileName) {
        List<String> fileNameList = getFileNameList(deviceId);
        return fileNameList.contains(fileName);
    }

    public static void saveO2File(String deviceId, String fileName, O2File o2File) {
        KeyValueStore.getInstance().put(getFileKey(deviceId, fileName), GSON.toJson(o2File));
    }

    public static O2File getFile(String deviceId, String fileName) {
        String s = KeyValueStore.getInstance().get(String.class, getFileKey(deviceId, fileName));
        return GSON.fromJson(s, O2File.class);
    }

    public static void saveToFileNameList(String deviceId, String fileName) {
        List<String> fileNameList = getFileNameList(deviceId);
        // A name is kept only once. After the list is written, the marker is recomputed over all
        // names, so it tracks the newest start time rather than the name just added.
        if (!fileNameList.contains(fileName)) {
            fileNameList.add(fileName);
        }
        KeyValueStore.getInstance().put(getFileKey(deviceId, KEY_FILE_LIST_NEED_SYNC), GSON.toJson(fileNameList));

        LatestFile latestFile = findLatestFile(deviceId, fileNameList);
        KeyValueStore.getInstance().put(getFileKey(deviceId, KEY_FILE_LATEST_ALREADY_SYNC), latestFile.fileName);
    }

    public static LatestFile findLatestFile(String deviceId, List<String> fileNameList) {
        // Starts from 0 seconds and a null name, so an empty list, or one with no time after the
        // epoch, yields a null fileName; on equal times the earlier entry wins.
        LatestFile latestFile = new LatestFile();
        for (String currentFileName : fileNameList) {
            long time = O2FileCache.getFileStartTimeInSeconds(currentFileName);
            if (time > latestFile.maxSeconds) {
                latestFile.maxSeconds = time;
                latestFile.fileName = currentFileName;
            }
        }
        return latestFile;
    }

    public static List<String> getFileNameList(String deviceId) {
        String s = KeyValueStore.getInstance().get(String.class, getFileKey(deviceId, KEY_FILE_LIST_NEED_SYNC));
        List<String> list = new ArrayList<>();
        // With no stored list a new empty list is returned, so callers can still add to it.
        if (StringUtils.isEmpty(s)) {
            return list;
        }
        return GSON.fromJson(s, new TypeToken<List<String>>() {
        }.getType());
    }

    public static List<O2File> getFileList(String deviceId) {
        List<String> fileNameList = getFileNameList(deviceId);
        List<O2File> list = new ArrayList<>();
        // Follows the stored name order, which is the order in which names were first saved.
        for (String fileName : fileNameList) {
            O2File file = getFile(deviceId, fileName);
            list.add(file);
        }
        return list;
    }

    public static String getLatestSyncedFileName(String deviceId) {
        return KeyValueStore.getInstance().get(String.class, getFileKey(deviceId, KEY_FILE_LATEST_ALREADY_SYNC));
    }

    public static void updateLatestSyncedFile(String deviceId, String fileName) {
        KeyValueStore.getInstance().put(getFileKey(deviceId, KEY_FILE_LATEST_ALREADY_SYNC), fileName);
    }

    /**
     * Device "d1" with KEY_FILE_LIST_NEED_SYNC gives "d1_FILE_LIST_NEED_SYNC"; file names use the
     * same scheme, which keeps devices apart.
     */
    public static String getFileKey(String deviceId, String key) {
        return deviceId + "_" + key;
    }

    /**
     * Result of findLatestFile: the chosen name and its start time in seconds.
     */
    public static class LatestFile implements Serializable {
        public String fileName;
        public long maxSeconds;
    }
}
