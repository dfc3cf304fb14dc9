package com.brirotro.sdk.common.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends log entries to files in a folder of the app's files directory. A file that reaches the
 * size limit is closed and a new one started; past the count limit the oldest files are deleted.
 */
public class LogFileManager {

    private static final LogFileManager INSTANCE = new LogFileManager();

    public static LogFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * One worker thread runs queued writes one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private File dir;
    private long maxFileSize;
    private int maxFiles;
    private File current;

    /**
     * Clearing current makes the next write start a new file in the new folder, not append to the
     * old one.
     */
    public synchronized void init(Context context, String dirName, long maxFileSize, int maxFiles) {
        this.dir = new File(context.getFilesDir(), dirName);
        this.maxFileSize = maxFileSize;
        this.maxFiles = maxFiles;
        this.current = null;
    }

    /**
     * With syncWrite the caller's thread does the file I/O and blocks. Both paths still run one at
     * a time, because write is synchronized.
     */
    public void writeLogToFile(final LogInfo logInfo, boolean syncWrite) {
        if (syncWrite) {
            write(logInfo);
        } else {
            executor.execute(() -> write(logInfo));
        }
    }

    private synchronized void write(LogInfo logInfo) {
        // Before init, or when the folder cannot be created, the entry is dropped silently.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        // The size is checked before appending, so a file can pass the limit by one entry. With a
        // limit of 1000, a file at 990 bytes takes a 200-byte entry and ends at 1190.
        if (current == null || current.length() >= maxFileSize) {
            current = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
            // This runs before the new file exists on disk, so the listing holds only older files.
            deleteOldFiles();
        }
        try (Writer writer = new FileWriter(current, true)) {
            writer.write(logInfo.getInfo());
            writer.write("\n");
        } catch (IOException ignored) {
            // A log line that cannot be written is dropped.
        }
    }

    private void deleteOldFiles() {
        File[] files = dir.listFiles();
        if (files == null || files.length < maxFiles) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // This deletes the oldest files until maxFiles - 1 remain, which leaves room for the new
        // file. With 5 files and maxFiles 5, one file is deleted.
        for (int i = 0; i <= files.length - maxFiles; i++) {
            files[i].delete();
        }
    }
}
