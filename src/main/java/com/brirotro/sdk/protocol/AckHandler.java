/*
 * Sends acknowledgement commands for one device from its own background HandlerThread and also
 * runs the protocols' receive timeouts. scheduleAck and scheduleErrorAck replace any pending ack
 * message with one that fires at once. Handling it sends an ack command and, whether the command
 * completes or fails, re-posts the same message after its gap time, so acks repeat every 3000 ms
 * until cancelPendingAcks, another schedule or release stops them. Error acks send status 0x01 for
 * the first two attempts and 0x00 afterwards.
 */
package com.brirotro.sdk.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class AckHandler implements Handler.Callback {
    public static final String TAG = "AckHandler";

    public static final String GAP_TIME_KEY = "gapTime";
    public static final int MSG_SEND_ACK = 0x1001;
    public static final int MSG_SEND_ERROR_ACK = 0x1002;
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * When false, sendAutoAckCommand returns without calling its callback, which also ends a
     * running repeat cycle.
     */
    public boolean autoAck = true;
    /**
     * Counts error-ack attempts since the last scheduleAck or release.
     */
    public int retryCount = 0;

    public Device device;

    /**
     * Ack messages and posted timeouts all run on this one thread, named after the device.
     */
    public HandlerThread thread;
    public Handler handler;

    public AckHandler(Device device) {
        this.device = device;
        thread = new HandlerThread("AckHandler_" + device.getName());
        thread.start();
        handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    /**
     * Message kinds other than the two ack kinds are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_ACK:
                onAckMessage(msg.what, msg);
                break;
            case MSG_SEND_ERROR_ACK:
                onErrorAckMessage(msg.what, msg);
                break;
        }
        return false;
    }

    public final void onAckMessage(int what, Message msg) {
        Bundle data = msg.getData();
        long gapTime = data.getLong(GAP_TIME_KEY);
        sendAckWithRetry(what, 0x00, gapTime, true);
    }

    /**
     * retryCount is raised before the check, so with MAX_RETRY_COUNT 3 the first and second
     * attempts send 0x01 and the third and every later repeat send 0x00.
     */
    public final void onErrorAckMessage(int what, Message msg) {
        retryCount++;
        Bundle data = msg.getData();
        long gapTime = data.getLong(GAP_TIME_KEY);
        if (retryCount < MAX_RETRY_COUNT) {
            sendAckWithRetry(what, 0x01, gapTime, true);
        } else {
            sendAckWithRetry(what, 0x00, gapTime, true);
        }
    }

    /**
     * Sends the status with subN 0xFF and a 1000 ms timeout; both outcomes re-post the same
     * message after gapTime, which keeps the cycle going, and the alive check keeps it from
     * posting to a quit looper.
     */
    public final void sendAckWithRetry(int what, int status, long gapTime, boolean loggable) {
        sendAutoAckCommand(device, status, 0xFF, 1000, loggable, new DefaultCallback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                if (thread.isAlive()) {
                    handler.sendMessageDelayed(buildMessage(what, gapTime), gapTime);
                }
            }

            @Override
            public void onError(int error, String message) {
                if (thread.isAlive()) {
                    handler.sendMessageDelayed(buildMessage(what, gapTime), gapTime);
                }
            }
        });
    }

    /**
     * gapTime travels in the message bundle so every repeat keeps the same interval.
     */
    public final Message buildMessage(int what, long gapTime) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong(GAP_TIME_KEY, gapTime);
        message.setData(bundle);
        message.what = what;
        return message;
    }

    /**
     * The thread is quit last, so later schedules post nothing because of the alive check.
     */
    public void release() {
        cancelPendingAcks();
        retryCount = 0;
        handler.removeCallbacksAndMessages(null);
        thread.quit();
    }

    public void removeCallback(Runnable callback) {
        handler.removeCallbacks(callback);
    }

    /**
     * Clears every pending message and callback first, so posting a timeout also cancels pending
     * acks.
     */
    public void postCallback(Runnable callback, long delay) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(callback, delay);
    }

    public void setAutoAck(boolean autoAck) {
        this.autoAck = autoAck;
    }

    public boolean isAutoAck() {
        return autoAck;
    }

    /**
     * Returns early when the device is null or auto ack is off; type 2001 requests are sent once,
     * with no command retry.
     */
    public void sendAutoAckCommand(Device device, int operate, int subN, int timeoutMillis, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        if (!autoAck) {
            return;
        }
        CommandRequest build = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeoutMillis)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, build, callback);
    }

    /**
     * Unlike sendAutoAckCommand the static senders ignore autoAck; this one adds isFlash as 1 or 0
     * and the mode.
     */
    public static void sendFlashCommand(Device device, int operate, int subN, int timeoutMillis, boolean isFlash, int mode, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        CommandRequest build = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeoutMillis)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .addParam("isFlash", isFlash ? 1 : 0)
                .addParam("mode", mode)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, build, callback);
    }

    public static void sendAckCommand(Device device, int operate, int subN, int timeoutMillis, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        CommandRequest build = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeoutMillis)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, build, callback);
    }

    public void scheduleErrorAck() {
        sendDelayed(MSG_SEND_ERROR_ACK, 3000, 0);
    }

    /**
     * A positive ack resets the error count, so a later error ack starts again at status 0x01.
     */
    public void scheduleAck() {
        retryCount = 0;
        sendDelayed(MSG_SEND_ACK, 3000, 0);
    }

    public void cancelPendingAcks() {
        handler.removeMessages(MSG_SEND_ACK);
        handler.removeMessages(MSG_SEND_ERROR_ACK);
    }

    /**
     * Only one ack kind is pending at a time because both are removed first; the schedules pass a
     * delay of 0 and a 3000 ms gap between repeats.
     */
    public void sendDelayed(int what, long gapTime, long delay) {
        cancelPendingAcks();
        if (thread.isAlive()) {
            handler.sendMessageDelayed(buildMessage(what, gapTime), delay);
        }
    }
}
