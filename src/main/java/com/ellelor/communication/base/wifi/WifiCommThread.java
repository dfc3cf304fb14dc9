package com.ellelor.communication.base.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Receives the UDP packets that arrive on the socket and hands each one to the callback, until
 * stopThread() or the socket is closed. A multicast lock is held meanwhile so that Wi-Fi keeps
 * delivering broadcast replies.
 */
public class WifiCommThread extends Thread {
    private final UdpSearchCallback callback;
    private final DatagramSocket socket;
    private final WifiManager.MulticastLock lock;
    /**
     * volatile so that stopThread, called from another thread, is seen by the loop.
     */
    private volatile boolean running = true;

    public WifiCommThread(UdpSearchCallback callback, Context context, DatagramSocket socket, WifiManager wifi) {
        this.callback = callback;
        this.socket = socket;
        this.lock = wifi == null ? null : wifi.createMulticastLock("WifiCommThread");
    }

    @Override
    public void run() {
        if (lock != null) {
            lock.acquire();
        }
        // One buffer is reused for every packet, so each is copied before it is handed out; a
        // datagram longer than 1024 bytes is cut short.
        byte[] buffer = new byte[1024];
        try {
            while (running && socket != null && !socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    // Closing the socket makes receive throw, which ends the loop and releases the
                    // lock.
                    break;
                }
                // Checked again so that a packet arriving just after stopThread is not delivered.
                if (running) {
                    callback.searchUdpNotify(Arrays.copyOf(packet.getData(), packet.getLength()));
                }
            }
        } finally {
            // isHeld guards against releasing a lock that was never acquired, which would throw.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
    }

    public void stopThread() {
        running = false;
        interrupt();
    }
}
