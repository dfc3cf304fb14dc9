package com.brirotro.sdk.common.utils.log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Follows logcat on a background thread and passes each new line to the listener until stopped;
 * start and stop are guarded so a second start while running does nothing.
 */
public class LogcatCapture {

    private static final String ANDROID_LOG_TIME_FORMAT = "MM-dd HH:mm:ss.SSS";
    /**
     * Formats the current time for the logcat -T option, so only entries from this moment on are
     * read.
     */
    private static SimpleDateFormat logCatDate = new SimpleDateFormat(ANDROID_LOG_TIME_FORMAT);

    /**
     * Each submitted Runnable runs on the scheduler this subject is observed on, so the logcat
     * read never blocks the caller of startMonitor.
     */
    private Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();

    private volatile boolean started;

    private volatile java.lang.Process logcatProcess;

    public LogcatListener listener;

    public LogcatCapture(LogcatListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onStart first; the reader is closed in finally even when the process fails to start.
     */
    private void executeCommand(String filter) {

        listener.onStart();

        BufferedReader bufferedReader = null;
        try {
            List<String> cmds = new ArrayList<>();
            cmds.add("logcat");
            cmds.add("-bmain");
            cmds.add("-vtime");
            cmds.add("-s");
            // -T starts at lines newer than this timestamp and, without -d, keeps following the
            // log until the process is stopped.
            cmds.add("-T" + logCatDate.format(new Date()));
            // Keeps only the given tag at verbose level and silences every other tag; a null
            // filter yields the tag "null".
            cmds.add(filter + ":V");
            cmds.add("*:S");
            //adb logcat -bmain -vtime -s -T日期 Tag:V *:S

            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(cmds);
            logcatProcess = processBuilder.start();
            InputStream inputStream = logcatProcess.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // The started check is made after each line is read; stopMonitor also stops the
            // process, which ends the read at once.
            while ((line = bufferedReader.readLine()) != null && started) {
                listener.onLogcatUpdate(line);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            try {
                if (logcatProcess != null) {
                    logcatProcess.destroy();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void startMonitor(String filter) {
        // Guards against subscribing a second observer while a capture is running.
        if (started) return;
        started = true;

        subject.observeOn(Schedulers.io())
                .subscribe(new Observer<Runnable>() {

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }
                });

        // The command is posted only after the observer is attached, so the Runnable is not
        // emitted before anyone is listening.
        subject.onNext(() -> executeCommand(filter));
    }

    public void stopMonitor() {
        if (!started) return;

        started = false;
        if (logcatProcess != null) {
            logcatProcess.destroy();
        }
        // Completing the subject ends this stream, so the same instance cannot start a new capture
        // after stopMonitor.
        subject.onComplete();
        listener.onComplete();
    }

    public interface LogcatListener {
        default void onStart() {

        }

        void onLogcatUpdate(String line);

        default void onComplete() {

        }
    }
}
