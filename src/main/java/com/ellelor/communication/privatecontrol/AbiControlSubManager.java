package com.ellelor.communication.privatecontrol;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cuffs of an ankle-brachial index measurement: makes a sub control for each cuff that an A1
 * device reports as ABI, keeps the identified upper and lower cuffs, and lets a cuff go on past
 * zeroing and pressurising once every kept cuff has reached that step.
 */
public class AbiControlSubManager {
    private static final AbiControlSubManager sInstance = new AbiControlSubManager();
    private final Map<String, String> positions = new ConcurrentHashMap<String, String>();
    private final Set<String> zeroed = ConcurrentHashMap.newKeySet();
    private final Set<String> pressured = ConcurrentHashMap.newKeySet();
    private final Set<String> zeroPassed = ConcurrentHashMap.newKeySet();
    private final Set<String> pressurePassed = ConcurrentHashMap.newKeySet();

    public static AbiControlSubManager getInstance() {
        return sInstance;
    }

    public void createControlUp(Context context, BaseComm comm, BaseCommProtocol protocol, String userName, String mac,
                                String type, String position, InsCallback insCallback, BaseCommCallback commCallback) {
        // Up, down and unknown cuffs are all made the same way; only the position passed to the
        // sub control differs.
        createControl(context, comm, protocol, userName, mac, type, position, insCallback, commCallback);
    }

    public void createControlDown(Context context, BaseComm comm, BaseCommProtocol protocol, String userName, String mac,
                                  String type, String position, InsCallback insCallback, BaseCommCallback commCallback) {
        createControl(context, comm, protocol, userName, mac, type, position, insCallback, commCallback);
    }

    public void createControlUnkonwn(Context context, BaseComm comm, BaseCommProtocol protocol, String userName, String mac,
                                     String type, String position, InsCallback insCallback, BaseCommCallback commCallback) {
        createControl(context, comm, protocol, userName, mac, type, position, insCallback, commCallback);
    }

    private void createControl(Context context, BaseComm comm, BaseCommProtocol protocol, String userName, String mac,
                               String type, String position, InsCallback insCallback, BaseCommCallback commCallback) {
        AbiControlSub control = new AbiControlSub(context, comm, protocol, userName, mac, type, position, insCallback, commCallback);
        // The control is registered under mac and type before init is called on it.
        iHealthDevicesManager.getInstance().addDeviceControl(mac, type, control);
        control.init();
    }

    public void addAbiControlSubUp(String mac) {
        addCuff(mac, "up");
    }

    public void addAbiControlSubDown(String mac) {
        addCuff(mac, "down");
    }

    /**
     * Re-adding a cuff clears its progress in both steps, so it starts a new measurement from the
     * beginning.
     */
    private void addCuff(String mac, String position) {
        positions.put(mac, position);
        zeroed.remove(mac);
        pressured.remove(mac);
        zeroPassed.remove(mac);
        pressurePassed.remove(mac);
    }

    public void setZore(String mac) {
        zeroed.add(mac);
    }

    public boolean notNeedWaitZore(String mac) {
        return allReached(mac, zeroed, zeroPassed);
    }

    public void setPressure(String mac) {
        pressured.add(mac);
    }

    public boolean notNneedWaitPressure(String mac) {
        return allReached(mac, pressured, pressurePassed);
    }

    /** True once mac and every kept cuff have reached the step; the step is cleared for the next run once every kept cuff has passed it. */
    private boolean allReached(String mac, Set<String> reached, Set<String> passed) {
        // A cuff gets false until it and every kept cuff have reached the step. If no cuffs are
        // kept, only mac's own report counts.
        if (!reached.contains(mac) || !reached.containsAll(positions.keySet())) {
            return false;
        }
        // Example with cuffs up and down: up reaches the step and asks, and gets false; down
        // reaches it, then both ask and get true. After the second of them has passed, the step is
        // cleared for both.
        passed.add(mac);
        if (passed.containsAll(positions.keySet())) {
            // removeAll(passed) also clears a mac that reached the step without being a kept cuff.
            reached.removeAll(passed);
            reached.removeAll(positions.keySet());
            passed.clear();
        }
        return true;
    }
}
