/*
 * Finds devices on the local Wi-Fi network over UDP. It binds port 8000, starts a WifiCommThread
 * on that socket to receive replies, and uses a Timer to broadcast a fixed payload to port 10000.
 * Discovery mode broadcasts every second and passes each reply's data to the registered listeners.
 * Slow-broadcast mode broadcasts every five seconds and only counts down per MAC, reporting a
 * device as disconnected through the BaseCommCallback when it stays silent. init must run before
 * any start method, because the socket setup and the broadcast use the context and connectivity
 * manager it stores.
 */
package com.ellelor.communication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.wifi.UdpSearchCallback;
import com.ellelor.communication.base.wifi.WifiCommThread;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

class WifiUtil {
    private Context context;

    private ConnectivityManager mConnectivityManager;

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class.
     */
    public static class InstanceHolder {
        public static final WifiUtil instance = new WifiUtil();
    }

    private WifiUtil() {}

    public static WifiUtil getInstance() {
        return InstanceHolder.instance;
    }

    private BaseCommCallback callback;

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<UdpDataListener> listeners = new HashSet<>();

    public interface UdpDataListener {
        void onDeviceData(String mac, byte[] data);
    }

    public void addListener(UdpDataListener listener) {
        listeners.add(listener);
    }

    private static final String TAG = "WifiUtil";
    private static final byte[] broadcastPayload = new byte[]{(byte) 0xB0, (byte) 0x04, (byte) 0x00, (byte) 0x00, (byte) 0xFF, (byte) 0xD0, (byte) 0xCF};
    private DatagramSocket socket;
    private WifiCommThread commThread;
    /**
     * Runs on the receive thread for each reply; in either mode a reply resets that MAC's
     * countdown to 6, which keeps it from being reported disconnected.
     */
    private UdpSearchCallback searchCallback = new UdpSearchCallback() {
        @Override
        public void searchUdpNotify(byte[] data) {
            // The MAC is cut at offsets counted back from the packet end, so it is found whatever
            // the payload length.
            String mac = ByteBufferUtil.Bytes2HexString(ByteBufferUtil.bytesCutt(data.length - 7, data.length - 2, data));
            Log.d(TAG, "searchUdpNotify() mac = " + mac);
            countdownByMac.put(mac, 6);
            // In slow-broadcast mode replies only refresh the countdown; their data is not
            // forwarded.
            if (!slowBroadcast) {
                for (UdpDataListener listener : listeners) {
                    listener.onDeviceData(mac, ByteBufferUtil.bytesCutt(6, data.length - 8, data));
                }
            }
        }
    };

    /**
     * One Timer thread runs the current task; each start method cancels the previous task before
     * scheduling a new one, so only one broadcast loop is live.
     */
    private Timer timer = new Timer();
    private TimerTask task = null;

    /**
     * Concurrent map because the receive thread writes entries while the timer thread iterates and
     * removes them.
     */
    private Map<String, Integer> countdownByMac = new ConcurrentHashMap<>();
    /**
     * While true, startDiscovery and stopDiscovery return at once; only stopByDisconnect clears
     * it.
     */
    private boolean slowBroadcast = false;

    public void init(Context context, BaseCommCallback callback) {
        Objects.requireNonNull(context, "WifiUtil init(), context is null.");
        this.context = context.getApplicationContext();
        this.mConnectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.callback = callback;
    }

    public void startDiscovery() {
        Log.d(TAG, "startDiscovery()");
        if (slowBroadcast) {
            Log.d(TAG, "startDiscovery() is in slow broadcast, so not start discovery.");
            return;
        }
        if (null != task) {
            task.cancel();
        }
        restartCommThread();
        task = new TimerTask() {
            @Override
            public void run() {
                sendBroadcast();
            }
        };
        // First broadcast at once, then every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Marks the given MAC before the first round; with a value of 6 and one decrement per tick, a
     * device that never replies reaches 0 on the sixth tick (about 25 s, as the first tick is
     * immediate) and is reported with state 2, then dropped.
     */
    public void startSlowBroadcast(String mac) {
        Log.d(TAG, "startSlowBroadcast()");
        slowBroadcast = true;
        countdownByMac.put(mac, 6);
        if (null != task) {
            task.cancel();
        }
        restartCommThread();
        this.task = new TimerTask() {
            @Override
            public void run() {
                sendBroadcast();
                // Iterator removal is allowed here because ConcurrentHashMap iterators tolerate
                // concurrent change.
                for (Iterator<Map.Entry<String, Integer>> it = countdownByMac.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Integer> entry = it.next();
                    int c = entry.getValue() - 1;
                    if (c > 0) {
                        entry.setValue(c);
                    } else {
                        // no answer from this device for several rounds: report it as disconnected
                        if (null != callback)
                            callback.onConnectionStateChange(entry.getKey(), "HS5", 2, 0, null);
                        it.remove();
                    }
                }
            }
        };
        this.timer.schedule(task, 0, 5000);
    }

    public void stopDiscovery() {
        Log.d(TAG, "stopDiscovery()");
        if (slowBroadcast) {
            Log.d(TAG, "stopDiscovery() is in slow broadcast, so not stop thread.");
            return;
        }
        // The receive thread is stopped before the socket it reads from is closed.
        stopCommThread();
        if (null != task) {
            task.cancel();
        }
        if (null != socket) {
            socket.close();
        }
    }

    /**
     * Ends slow broadcast too, unlike stopDiscovery, so it also tears down the loop that
     * stopDiscovery refuses to stop.
     */
    public void stopByDisconnect() {
        Log.d(TAG, "stopByDisconnect()");
        slowBroadcast = false;
        stopCommThread();
        if (null != task) {
            task.cancel();
        }
        if (null != socket) {
            socket.close();
        }
    }

    /**
     * Stops the old receiver, rebinds port 8000 and starts a fresh receiver on the new socket; the
     * same socket is then used by sendBroadcast.
     */
    public void restartCommThread() {
        if (null != commThread) {
            commThread.stopThread();
        }
        try {
            // The old socket must be closed first, or binding port 8000 again fails as already in
            // use.
            if (null != socket) {
                socket.close();
            }
            // Receiving binds to fixed port 8000; if binding fails, socket is cleared and no
            // receive thread is started.
            socket = new DatagramSocket(8000);
        } catch (SocketException e) {
            Log.e(TAG, "restartCommThread() cannot bind UDP port 8000.");
            e.printStackTrace();
            socket = null;
            commThread = null;
            return;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        commThread = new WifiCommThread(searchCallback, context, socket, wifi);
        commThread.start();
    }

    public void stopCommThread() {
        if (null != commThread) {
            commThread.stopThread();
            commThread = null;
        }
    }

    /**
     * Returns null after stopCommThread or when port 8000 could not be bound.
     */
    public WifiCommThread getCommThread() {
        return commThread;
    }

    /**
     * Runs on the timer thread; it sends nothing unless Wi-Fi is connected and a bound socket
     * exists.
     */
    private void sendBroadcast() {
        if (mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
                != NetworkInfo.State.CONNECTED) {
            Log.d(TAG, "Wifi is disabled, so not send UDP package.");
            return;
        }
        if (null == socket) {
            Log.e(TAG, "sendUDPPackage() udp package is null.");
            return;
        }
        try {
            // Limited broadcast to port 10000 reaches every device on the local subnet; the
            // setting "ellelor.wifi.broadcast" (a system property) sends it elsewhere.
            InetAddress ia = InetAddress.getByName(System.getProperty("ellelor.wifi.broadcast", "255.255.255.255"));
            DatagramPacket send = new DatagramPacket(broadcastPayload, broadcastPayload.length, ia, 10000);
            socket.send(send);
        } catch (IOException e) {
            // send failures are ignored; the next round retries
        }
    }
}
