/*
 * Asks the GATT connection for a new connection priority and learns the resulting parameters from
 * system logcat lines rather than from a GATT callback. process starts the timer and the logcat
 * monitor, then calls requestConnectionPriority. A matching log line for this request's address is
 * parsed and fed into onConnectionUpdated, which stops the timer and monitor, finishes the request
 * and reports success or an error to the listener. The monitor is started before the request is
 * sent, and both onConnectionUpdated and onError stop it again.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.os.Build.VERSION_CODES;

import androidx.annotation.IntRange;
import androidx.annotation.RequiresApi;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogcatCapture;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionPriorityRequest extends BaseIORequest {

    private int priority;

    /**
     * Group 1 is the address, six hex pairs joined by ':' or '-', and groups 2 to 5 are interval,
     * latency, timeout and status as decimal digits. Because matches() is used, the whole line
     * must fit, so it has to begin with onConnectionUpdated. A line ending in "interval=12
     * latency=0 timeout=500 status=0" yields 12, 0, 500 and 0.
     */
    private static final String regex = "onConnectionUpdated.*((?:[A-Fa-f0-9]{2}[:-]){5}[A-Fa-f0-9]{2}).*interval=([0-9]*) latency=([0-9]*) timeout=([0-9]*) status=([0-9]*)";
    /**
     * Compiled once per request and applied to every captured line.
     */
    private Pattern pattern;

    /**
     * Started in process and stopped in both onConnectionUpdated and onError.
     */
    private LogcatCapture logcatCapture;


    public ConnectionPriorityRequest(String mac, IORequestOptions requestOptions,
                                     ConnectionPriorityListener callback, int priority) {
        super(mac, callback, requestOptions);
        this.priority = priority;


        pattern = Pattern.compile(regex);
        // the connection update result is read from the system logcat output
        logcatCapture = new LogcatCapture(new LogcatCapture.LogcatListener() {
            @Override
            public void onLogcatUpdate(String line) {
                try {
                    Matcher matcher = pattern.matcher(line);
                    // Lines that do not match the pattern are ignored and monitoring continues.
                    if (matcher.matches()) {

                        String mc = matcher.group(1);

                        // This is an exact string comparison, so the logged address must use the
                        // same letter case and separator as mac. Lines for other devices are
                        // skipped.
                        if (!ConnectionPriorityRequest.this.mac.equals(mc)) {
                            return;
                        }

                        // An empty digit group makes valueOf throw, and the catch below then drops
                        // that line.
                        int interval = Integer.valueOf(matcher.group(2));
                        int latency = Integer.valueOf(matcher.group(3));
                        int timeout = Integer.valueOf(matcher.group(4));
                        int status = Integer.valueOf(matcher.group(5));

                        // Parsed values take the same completion path a GATT callback would.
                        onConnectionUpdated(getBluetoothGatt(), interval, latency, timeout, status);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        // The request timer is stopped first so it no longer runs while the outcome is delivered.
        stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US,
                    "onConnectionUpdated for %s, priority = %d, interval = %d, latency = %d,"
                            + " timeout = %d, status = %d",
                    getBluetoothDevice().getAddress(), priority, interval, latency, timeout, status));
        }

        // Stopping the monitor here means later update lines for this address are no longer seen.
        logcatCapture.stopMonitor();

        // finishRequest runs before any listener call, on all three branches below.
        finishRequest();
        // GATT_SUCCESS reports the parsed values through onComplete. Status 59 reports error 3204
        // with the parameters. Any other status is logged and reported as error 3204 with the
        // status.
        if (BluetoothGatt.GATT_SUCCESS == status) {
            if (null != callback && callback instanceof ConnectionPriorityListener) {
                ((ConnectionPriorityListener) callback).onComplete(interval, latency, timeout, status);
            }
        } else if (59 == status) {
            if (null != callback && callback instanceof ConnectionPriorityListener) {
                callback.onError(3204, "Unacceptable connection interval,"
                        + "  mac: " + mac
                        + " interval: " + interval
                        + ", latency: " + latency
                        + ", timeout: " + timeout);
            }
        } else {
            // Interval is logged in 1.25 ms units and timeout in 10 ms units, so interval 24 and
            // timeout 500 print as 30.0ms and 5000ms.
            BluetoothLog.e("Connection parameters update failed with"
                    + "  mac: " + mac
                    + " status " + status
                    + " (interval: " + (interval * 1.25) + "ms,"
                    + " latency: " + latency
                    + ", timeout: " + timeout * 10 + "ms)");

            if (null != callback && callback instanceof ConnectionPriorityListener) {
                callback.onError(3204,
                        "Error on connection priority request, status = " + status);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        logcatCapture.stopMonitor();
        // Error code 3202 is not passed on. It becomes a successful completion with fixed values
        // (interval 12, latency 0, timeout 500, GATT_SUCCESS), so the listener gets onComplete
        // instead of onError. Every other code, including 3200 from process, goes to the base
        // handler after the monitor is stopped.
        if (3202 == errorCode) {
            onConnectionUpdated(getBluetoothGatt(),
                    12,
                    0,
                    500,
                    BluetoothGatt.GATT_SUCCESS);
        } else {
            super.onError(errorCode, errorMsg);
        }
    }

    @Override
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public void process() {
        startRequestTiming();

        // The monitor is filtered on "onConnectionUpdated" and started before the request is sent,
        // so the reply line can be captured.
        logcatCapture.startMonitor("onConnectionUpdated");

        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "requestConnectionPriority for %s, priority = %d",
                    mac, priority));
        }
        BluetoothGatt gatt = getBluetoothGatt();
        if (null == gatt) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            onError(3200, "ble gatt null");
            return;
        }

        // A false return means the request was not sent. The 3200 error then reaches the base
        // handler through the override above.
        if (!gatt.requestConnectionPriority(priority)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "requestConnectionPriority failed"));
            }
            onError(3200, "requestConnectionPriority failed");
        }
    }

    @Override
    public long getRequestTimeout() {
        // A fixed timeout of 500 is used, independent of requestOptions.
        return 500L;
    }

    @Override
    public String getRequestName() {
        return ConnectionPriorityRequest.class.getSimpleName();
    }

    /**
     * The annotated ranges bound the reported values, and interval is counted in 1.25 ms units, as
     * the error log above shows.
     */
    public interface ConnectionPriorityListener extends RequestCallback {

        void onComplete(@IntRange(from = 6, to = 3200) final int interval,//6--3200
                @IntRange(from = 0, to = 499) final int latency,
                @IntRange(from = 10, to = 3200) final int timeout,
                final int status);
    }
}
