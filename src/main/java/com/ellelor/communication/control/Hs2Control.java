/*
 * Drives one device through an A6InsSet instruction set and a CommandCacheControl bound to its
 * device id. Most actions first check that the instruction set has not been released. They then
 * queue a callback in the cache with a list of action names that end the wait: the success name
 * first, then error names. The wait has a 4500 ms limit, or -1 for the upgrade start. If the set
 * was released, the action instead sends error 101 through the InsCallback, and the constructor
 * must have registered the cache before any action runs.
 */
package com.ellelor.communication.control;

import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.A6InsSet;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hs2Control implements DeviceControl {

  private BaseComm baseComm;
  private A6InsSet insSet;
  private String deviceId;
  private final String mac;
  private InsCallback insCallback;
  private CommandCacheControl commandCache;

  public Hs2Control(
      String clientUUID,
      Context context,
      BaseComm baseComm,
      String deviceId,
      String mac,
      BaseCommCallback callback,
      InsCallback insCallback) {
    this.baseComm = baseComm;
    this.deviceId = deviceId;
    this.mac = mac;
    this.insCallback = insCallback;
    // The same base link, ids and callbacks are handed to the instruction set, so its replies and
    // this class's error notices reach the same InsCallback.
    insSet = new A6InsSet(clientUUID, context, baseComm, deviceId, mac, callback, insCallback);
    commandCache = new CommandCacheControl(deviceId, mac, "error_hs");
    // Registering under deviceId lets the shared manager find this cache by device id.
    iHealthDevicesManager.getInstance().commandCacheControlMap.put(deviceId, commandCache);
  }

  @Override
  @Deprecated
  public void destroy() {
    // Nulling insSet after destroying it makes every later guarded action report invalid state
    // instead of calling into a destroyed set.
    if (insSet != null) {
      insSet.destroy();
      insSet = null;
    }
  }

  @Override
  public void disconnect() {
    // While an upgrade is running for this device, disconnect stops the upgrade rather than
    // dropping the link through baseComm.
    if (UpgradeControl.getInstance().isUpgradeState(deviceId, mac)) {
      UpgradeControl.getInstance().stopUpgrade(deviceId, mac);
    } else {
      baseComm.disconnect(deviceId);
    }
  }

  @Override
  public void init() {
    // Identify is sent straight to the instruction set, not queued through the command cache.
    insSet.identify();
  }

  public void getBattery() {
    if (insSet != null) {
      startTimedWait(new ActionCallback() {
        @Override public void execute() {
          insSet.getBattery();
        }
      }, "battery_hs", "error_hs");
    } else {
      reportInvalidState();
    }
  }

  public void measureOnline(final int unit, final int userId) {

    if (insSet != null) {
      startTimedWait(new ActionCallback() {
        @Override public void execute() {
          // Unit and user id are set before stopLink(1) inside one queued callback, so both happen
          // together when the cache runs it.
          insSet.setUnitAndUserId(unit, userId);
          insSet.stopLink(1);
        }
      }, "ready_measure_hs", "online_result_hs", "error_hs");
    } else {
      reportInvalidState();
    }
  }

  public void getOfflineData() {
    if (insSet != null) {
      startTimedWait(new ActionCallback() {
        @Override public void execute() {
          // stopLink(2) starts the offline transfer; here the second name is passed as an error,
          // so no stored data ends the wait like a failure.
          insSet.stopLink(2);
        }
      }, "action_historical_data_complete_hs", "action_no_historical_data", "error_hs");
    } else {
      reportInvalidState();
    }
  }

  /**
   * get up device control
   * @return UpDeviceControl
   */
  public UpDeviceControl getUpDeviceControl() {
    return upDeviceControl;
  }

  private UpDeviceControl upDeviceControl = new UpDeviceControl() {

    // Kept apart from the outer mac field; it is only set and read through setCurrentMac and
    // getCurrentMac.
    String currentMac;

    @Override
    public void setCurrentState(boolean isUpdate) {
      if (insSet != null) {
        insSet.setCurrentState(deviceId,isUpdate);
      } else  {
        reportInvalidState();
      }
    }

    @Override
    public void startUpgrade() {
      if (insSet != null) {
        // Uses the untimed path, which passes -1 instead of 4500 as the wait length.
        runWithoutTimeout(new ActionCallback() {
          @Override
          public void execute() {
            insSet.startUpdate();
          }
        }, "action.up.device.finish.up", "action.up.device.stop.up", "action.device.error");
      }  else  {
        reportInvalidState();
      }
    }

    @Override
    public boolean isUpgradeState() {
      // Returns false once the instruction set is released, without asking it.
      return insSet != null && insSet.getCurrentState(deviceId);
    }

    @Override
    public void judgeUpgrade(final DeviceInfoCallback deviceInfoCallback) {
      if (insSet != null) {
        runWithTimeout(new ActionCallback() {
          @Override
          public void execute() {
            insSet.queryInformation(deviceInfoCallback);
          }
        }, "action.up.device.up.info", "action.device.error");
      }  else  {
        reportInvalidState();
      }
    }

    @Override
    public void setInformation(List<Byte> data) {
      if (insSet != null) {
        insSet.setInfo(data);
      }  else  {
        reportInvalidState();
      }
    }

    @Override
    public void setData(FirmWare firmWare, List<byte[]> data) {
      if (insSet != null) {
        insSet.setFirmWare(firmWare, data);
      }  else  {
        reportInvalidState();
      }
    }

    @Override
    public void setCurrentMac(String mac) {
      currentMac = mac;
    }

    @Override
    public String getCurrentMac() {
      return currentMac;
    }

    @Override
    public void stopUpgrade() {
      if (insSet != null) {
        insSet.stopUpdate();
      }  else  {
        reportInvalidState();
      }
    }
  };

  private void runWithTimeout(ActionCallback actionCallback, String successAction, String... errorActions ) {
    startTimedWait(actionCallback, successAction, errorActions);
  }

  private void runWithoutTimeout(ActionCallback actionCallback, String successAction, String... errorActions ) {
    startUntimedWait(actionCallback, successAction, errorActions);
  }

  private void startTimedWait(ActionCallback actionCallback, String successAction, String... errorActions ) {
    // Capacity 1 is only a starting size; getBattery, for example, builds ["battery_hs",
    // "error_hs"].
    List<String> successAndErrorActions = new ArrayList<>(1);
    successAndErrorActions.add(successAction);
    successAndErrorActions.addAll(Arrays.asList(errorActions));
    commandCache.addCommand(successAndErrorActions , 4500L, actionCallback);
  }

  private void startUntimedWait(ActionCallback actionCallback, String successAction, String... errorActions ) {
    List<String> successAndErrorActions = new ArrayList<>(1);
    successAndErrorActions.add(successAction);
    successAndErrorActions.addAll(Arrays.asList(errorActions));
    // Identical to startTimedWait except the wait length passed to the cache.
    commandCache.addCommand(successAndErrorActions , -1L, actionCallback);
  }

  private void reportInvalidState(){
    JSONObject jsonObject = new JSONObject();
    try {
      // The keys are literal strings and the values are not NaN or infinite, so put should not
      // throw here.
      jsonObject.put("error_num", 101);
      jsonObject.put("error_description", "Invalid state.");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The error is sent under "error_hs" with this control's device id and mac, whichever action
    // failed.
    insCallback.onNotify(deviceId, mac, "error_hs", jsonObject.toString());
  }
}
