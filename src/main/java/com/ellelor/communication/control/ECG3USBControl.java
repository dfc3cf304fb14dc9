/*
 * Drives a USB-connected ECG device through an ECG3USBInsSet. Each data, storage and upgrade
 * command is queued in a per-mac CommandCacheControl that is also stored in the shared
 * iHealthDevicesManager map. Commands that read, splice, sync or erase data use the helper that
 * passes -1, while getIdps and the upgrade query and start use the one that passes 4500. An
 * embedded UpDeviceControl lets upgrade code query device information, load firmware and start or
 * stop the update through the same insSet. Most commands check insSet first and report error 500
 * through notifyError when it is null.
 */
package com.ellelor.communication.control;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.ECG3USBInsSet;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECG3USBControl implements DeviceControl {
    private final String logTag = "ECG3USBControl";
    private CommandCacheControl commandCache;
    private Context context;
    private InsCallback insCallback;
    private ECG3USBInsSet insSet;
    private String mac;
    private String deviceName;
    /**
     * Upgrade hooks bound to this control: judgeUpgrade and startUpgrade go through the command
     * queue, while setData, setInformation, setCurrentState and stopUpgrade call insSet directly,
     * so stopUpgrade bypasses the queue.
     */
    private UpDeviceControl upDeviceControl = new UpDeviceControl() {
        // Only stored and returned by setCurrentMac and getCurrentMac; the state methods use the
        // outer mac instead.
        private String currentMac;

        @Override
        public void judgeUpgrade(final DeviceInfoCallback callback) {
            if (ECG3USBControl.this.insSet != null) {
                // The caller's DeviceInfoCallback is captured and handed to queryInformation when
                // the queued command runs, with [action.up.device.up.info, action.device.error] as
                // its action list.
                ECG3USBControl.this.enqueueCommand(new ActionCallback() {
                    @Override
                    public void execute() {
                        ECG3USBControl.this.insSet.queryInformation(callback);
                    }
                }, "action.up.device.up.info", "action.device.error");
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public boolean isUpgradeState() {
            // Reports false when insSet is null, otherwise whatever state insSet holds for the
            // outer mac.
            return ECG3USBControl.this.insSet != null && ECG3USBControl.this.insSet.getCurrentState(ECG3USBControl.this.mac);
        }

        // The firmware and byte lists are passed straight to insSet without queuing.
        @Override
        public void setData(final FirmWare fw, final List<byte[]> bfs) {
            if (ECG3USBControl.this.insSet != null) {
                ECG3USBControl.this.insSet.setFirmWare(fw, bfs);
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public void setInformation(final List<Byte> bts) {
            if (ECG3USBControl.this.insSet != null) {
                ECG3USBControl.this.insSet.setInfo(bts);
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public void setCurrentMac(String mac) {
            this.currentMac = mac;
        }

        @Override
        public void setCurrentState(boolean state) {
            if (ECG3USBControl.this.insSet != null) {
                ECG3USBControl.this.insSet.setCurrentState(ECG3USBControl.this.mac, state);
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public void startUpgrade() {
            if (ECG3USBControl.this.insSet != null) {
                // The list passed on is [action.up.device.finish.up, action.up.device.stop.up,
                // action.device.error], with the finish name first as the success entry.
                ECG3USBControl.this.enqueueCommand(new ActionCallback() {
                    @Override
                    public void execute() {
                        ECG3USBControl.this.insSet.startUpdate();
                    }
                }, "action.up.device.finish.up", "action.up.device.stop.up", "action.device.error");
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public void stopUpgrade() {
            if (ECG3USBControl.this.insSet != null) {
                ECG3USBControl.this.insSet.stopUpdate();
            } else {
                ECG3USBControl.this.notifyError(500, "Invalid state.");
            }
        }

        @Override
        public String getCurrentMac() {
            return this.currentMac;
        }
    };

    public ECG3USBControl(String name, BaseComm comm, Context context, String mac, String type, BaseCommCallback commCallback, InsCallback insCallback) {
        this.context = context;
        this.mac = mac;
        this.deviceName = type;
        this.insSet = new ECG3USBInsSet(name, comm, context, mac, type, commCallback, insCallback);
        this.insCallback = insCallback;
        this.commandCache = new CommandCacheControl(mac, type, "action_error");
        // Publishes this control's cache under the mac in the manager's shared
        // commandCacheControlMap.
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, this.commandCache);
    }

    @Deprecated
    public UpDeviceControl getUpDeviceControl() {
        return this.upDeviceControl;
    }

    /**
     * Does nothing; teardown of insSet happens in disconnect.
     */
    @Override
    @Deprecated
    public void destroy() {
    }

    @Override
    @Deprecated
    public void disconnect() {
        // Copies the field to a local before the null check; insSet stays assigned after its
        // destroy, so later commands still pass their null checks.
        ECG3USBInsSet insSet = this.insSet;
        if (insSet != null) {
            insSet.destroy();
        }
    }

    public void getCacheData() {
        if (this.insSet != null) {
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.getCacheData();
                }
            }, "action_get_cache_data", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    /**
     * Both arguments are captured and passed unchanged when the queued command runs; it is queued
     * with -1 through enqueueCommandNoTimeout.
     */
    public void getFilterDataByFileName(final String fileNames, final String deviceNo) {
        if (this.insSet != null) {
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.getFilterDataByFileName(fileNames, deviceNo);
                }
            }, "action_get_filter_files", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    public void getIdps() {
        if (this.insSet != null) {
            enqueueCommand(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.getIdps();
                }
            }, "action_get_idps", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    @Override
    public void init() {
        this.insSet.identify();
    }

    /**
     * The array is captured by reference, so changes the caller makes before the queued command
     * runs are what spliceWithFileNames receives.
     */
    public void spliceWithFileNames(@NonNull final String[] fileNames) {
        if (this.insSet != null) {
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.spliceWithFileNames(fileNames);
                }
            }, "action_splicing_data", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    public void syncData() {
        if (this.insSet != null) {
            // Lists action_sync_offline_data as the success entry, followed by action_delete_data
            // and action_error.
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.syncData();
                }
            }, "action_sync_offline_data", "action_delete_data", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    /**
     * Success name first, then each error name, e.g. getIdps gives [action_get_idps,
     * action_error], queued with 4500.
     */
    private void enqueueCommand(ActionCallback action, String success, String... error) {
        List<String> callbackList = new ArrayList<>(1);
        callbackList.add(success);
        callbackList.addAll(Arrays.asList(error));
        this.commandCache.addCommand(callbackList, 4500L, action);
    }

    /**
     * Differs from enqueueCommand only in passing -1 instead of 4500 to addCommand.
     */
    private void enqueueCommandNoTimeout(ActionCallback action, String success, String... error) {
        List<String> callbackList = new ArrayList<>(1);
        callbackList.add(success);
        callbackList.addAll(Arrays.asList(error));
        this.commandCache.addCommand(callbackList, -1L, action);
    }

    public void deleteAll() {
        if (this.insSet != null) {
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.deleteAll();
                }
            }, "action_delete_data", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    public void deleteCacheData() {
        if (this.insSet != null) {
            // Also lists action_delete_data, giving [action_delete_cache_data, action_delete_data,
            // action_error].
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.deleteCacheData();
                }
            }, "action_delete_cache_data", "action_delete_data", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    public void formatSDCard() {
        if (this.insSet != null) {
            enqueueCommandNoTimeout(new ActionCallback() {
                @Override
                public void execute() {
                    ECG3USBControl.this.insSet.formatSDCard();
                }
            }, "action_format_sdcard", "action_error");
        } else {
            notifyError(500, "Invalid state.");
        }
    }

    /**
     * Logs the message as a warning, then sends {"error_number":errorNum,"description":message}
     * under action_error; because onNotify sits inside the try, a JSONException skips the
     * notification and is only printed.
     */
    private void notifyError(int errorNum, String message) {
        Log.w("ECG3USBControl", message);
        try {
            JSONObject ro = new JSONObject();
            ro.put("error_number", errorNum);
            ro.put("description", message);
            this.insCallback.onNotify(this.mac, this.deviceName, "action_error", ro.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
