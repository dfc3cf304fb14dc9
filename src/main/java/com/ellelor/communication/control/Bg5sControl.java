/*
 * Turns app requests for one connected glucose meter, addressed by its mac, into instruction calls
 * on a Bg5sInsSet, and reports failures back through the InsCallback as action_error
 * notifications. Most public methods check their arguments first. They then queue an
 * ActionCallback in a per-device CommandCacheControl, together with the expected action names and
 * a timeout, so the instruction is sent only when the cache runs that callback. The
 * firmware-upgrade steps are reached through the UpDeviceControl from getUpDeviceControl, which
 * shares the same instruction set and cache. adjustOfflineData queues no command: it rewrites
 * offline-data JSON, shifting measure times against the current clock and regenerating their data
 * IDs.
 */
package com.ellelor.communication.control;

import android.content.Context;
import android.text.TextUtils;

import com.ellelor.communication.command.ActionCallback;
import com.ellelor.communication.command.CommandCacheControl;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.ins.Bg5sInsSet;
import com.ellelor.communication.ins.DeviceInfoCallback;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.FirmWare;
import com.ellelor.communication.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bg5sControl implements DeviceControl {
    /**
     * Shared by every instance, and used by adjustOfflineData both to parse and to format, so base
     * and measure times are read as yyyy-MM-dd HH:mm:ss text in the default zone.
     */
    private final static SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
    private final static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static {
        // localDateFormat reads and writes measure times in the default zone, as the meter gives
        // them; utcDateFormat is kept for UTC text.
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));
    }

    private BaseComm baseComm;
    private Bg5sInsSet insSet;
    private InsCallback insCallback = null;
    /**
     * Address of this meter, used for disconnect, for every notification, for the IDPS lookup and
     * for data ID generation.
     */
    private String mac = "";
    private String deviceType = "";
    /**
     * Created once in the constructor; every queued command of this class and of upDeviceControl
     * goes through this one cache.
     */
    private CommandCacheControl commandCache;
    /**
     * Set only through upDeviceControl.setCurrentMac and read back by its getCurrentMac; it is
     * separate from mac, which is what commands and notifications use.
     */
    private String currentMac;

    /**
     * Builds the instruction set from all connection arguments, then registers a new command cache
     * in the manager's commandCacheControlMap under mac, so the manager can reach this device's
     * cache by its address.
     */
    public Bg5sControl(Context context, BaseComm baseComm, String userId, String mac,
            String type,
            InsCallback insCallback, BaseCommCallback baseCommCallback, boolean isReconnect) {
        Log.p("Bg5sControl", Log.Level.INFO, "Bg5sControl", userId, mac, type);
        this.baseComm = baseComm;
        insSet = new Bg5sInsSet(userId, baseComm, context, mac, type, baseCommCallback, insCallback,
                isReconnect);
        this.insCallback = insCallback;

        this.mac = mac;
        this.deviceType = type;

        commandCache = new CommandCacheControl(mac, type, "action_error");
        iHealthDevicesManager.getInstance().commandCacheControlMap.put(mac, commandCache);
    }

    @Override
    @Deprecated
    public void init() {
        // Sends identify directly, without going through the command cache.
        insSet.identify();
    }

    @Override
    public void disconnect() {
        this.baseComm.disconnect(this.mac);
    }

    @Override
    @Deprecated
    public void destroy() {
        // Does nothing beyond calling disconnect.
        this.disconnect();
    }

    public UpDeviceControl getUpDeviceControl() {
        return upDeviceControl;
    }

    /**
     * Filled by setOfflineMeasurementMode from the IDPS JSON and read later inside its queued
     * callback, so the check uses whatever value is present when the command runs. It stays null
     * until a lookup succeeds.
     */
    private String hardwareVersion;
    /**
     * Exposes the firmware-upgrade steps for this meter and shares insSet, mac and commandCache
     * with the outer control; the upgrade state itself is kept per mac inside insSet.
     */
    private UpDeviceControl upDeviceControl = new UpDeviceControl() {

        @Override
        public void setCurrentState(boolean flag) {
            if (insSet != null) {
                insSet.setCurrentState(mac, flag);
            } else {
                notifyInvalidState();
            }
        }

        @Override
        public void setCurrentMac(String currentMac) {
            Bg5sControl.this.currentMac = currentMac;
        }

        @Override
        public boolean isUpgradeState() {
            if (insSet != null) {
                return insSet.getCurrentState(mac);
            }
            return false;
        }

        @Override
        public void setInformation(List<Byte> information) {
            // Hands the upgrade information bytes to insSet at once; nothing is queued.
            insSet.setInfo(information);
        }

        @Override
        public void setData(FirmWare firmWare, List<byte[]> inList) {
            insSet.setFirmWare(firmWare, inList);
        }

        @Override
        public void startUpgrade() {
            // Queued with three action names (upgrade finish, upgrade stop and device error);
            // startUpdate is called only when the cache runs the callback.
            commandCache.addCommand(
                    Arrays.asList("action.up.device.finish.up", "action.up.device.stop.up",
                            "action.device.error"),
                    4500, new ActionCallback() {
                        @Override
                        public void execute() {
                            if (insSet != null) {
                                insSet.startUpdate();
                            } else {
                                notifyInvalidState();
                            }
                        }
                    });
        }

        @Override
        public void judgeUpgrade(final DeviceInfoCallback callback) {
            // Queued with the upgrade-info and device-error actions; the supplied
            // DeviceInfoCallback is passed through to queryInformation when the command runs.
            commandCache.addCommand(
                    Arrays.asList("action.up.device.up.info", "action.device.error"), 4500,
                    new ActionCallback() {
                        @Override
                        public void execute() {
                            if (insSet != null) {
                                insSet.queryInformation(callback);
                            } else {
                                notifyInvalidState();
                            }
                        }
                    });
        }

        @Override
        public void stopUpgrade() {
            // Bypasses the command cache and calls insSet directly.
            if (insSet != null) {
                insSet.stopUpdate();
            } else {
                notifyInvalidState();
            }
        }

        @Override
        public String getCurrentMac() {
            return currentMac;
        }
    };

    /**
     * 开始测试血糖
     * 
     * @param dataType
     *            测量类型，取值 1 或 2
     */
    public void startMeasure(final int dataType) {
        // Anything other than 1 or 2 is rejected with error 400 before queueing, so no command is
        // sent; for example, 3 returns right after the notification.
        if (dataType != 1 && dataType != 2) {
            notifyError(400, "startMeasure(int measureType) parameter measureType should be in"
                    + " the range [1, 2].");
            return;
        }
        commandCache.addCommand(Arrays.asList("action_start_measure"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.startMeasure(dataType);
                } else {
                    notifyInvalidState();
                }
            }

        });
    }

    /**
     * 获取设备状态信息
     */
    public void getStatusInfo() {
        commandCache.addCommand(Arrays.asList("action_get_status_info"), 4500, new ActionCallback() {
            @Override
            public void execute() {
                if (insSet != null) {
                    // false selects the plain status query; getOfflineData reaches the same method
                    // with true.
                    insSet.getStatusInfo(false);
                } else {
                    notifyInvalidState();
                }
            }
        });
    }

    /**
     * 设置离线测量模式（硬件版本低于 3.0.0 时报告无效状态）
     * 
     * @param enableOffline
     *            true 表示开启离线测量，false 表示关闭
     */
    public void setOfflineMeasurementMode(final boolean enableOffline) {
        // The IDPS JSON is read now, at queue time. A JSONException is only printed and leaves
        // hardwareVersion as it was, which is null on first use, and a null value makes the queued
        // command report invalid state.
        String devicesIDPs = iHealthDevicesManager.getInstance().getDevicesIDPS(mac);
        try {
            JSONObject idps = new JSONObject(devicesIDPs);
            hardwareVersion = idps.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commandCache.addCommand(Arrays.asList("action_set_offline_measurement_mode"), 4500,
                new ActionCallback() {
                    @Override
                    public void execute() {
                        // A null or too-old hardware version reaches notifyInvalidState.
                        if (insSet != null && hardwareVersion != null
                                && checkHardware(hardwareVersion) >= 0) {
                            // The mapping is inverted: enabling offline mode sends 0 and disabling
                            // it sends 1.
                            if (enableOffline) {
                                insSet.enableOfflineMeasurementMode(0);
                            } else {
                                insSet.enableOfflineMeasurementMode(1);
                            }
                        } else {
                            notifyInvalidState();
                        }
                    }

                });

    }

    /**
     * 设置单位
     * 
     * @param dataType
     *            表示血糖数据单位，取值 1 或 2
     */
    public void setUnit(final int dataType) {
        // Same 1-or-2 rule as startMeasure, with error 400 sent and nothing queued on failure.
        if (dataType != 2 && dataType != 1) {
            notifyError(400, "setUnit(int unitType) parameter unitType should be in"
                    + " the range [1, 2].");
            return;
        }
        commandCache.addCommand(Arrays.asList("action_set_unit"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.setUnit(dataType);
                } else {
                    notifyInvalidState();
                }
            }
        });

    }

    /**
     * 设置时间
     * 
     * @param date
     *            要设置的时间
     * @param timeZoneOffset
     *            设置时区
     */
    public void setTime(final Date date, final float timeZoneOffset) {
        // The date and offset are checked inside the callback, when the cache sends the command,
        // not at call time.
        commandCache.addCommand(Arrays.asList("action_set_time"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                // An invalid date or offset is not reported. Instead the meter is set to the
                // current system time with ByteBufferUtil.getTimeZone().
                if (isValidDate(date) && isValidTimeZoneOffset(timeZoneOffset)) {
                    if (insSet != null) {
                        insSet.setTime(date, timeZoneOffset);
                    } else {
                        notifyInvalidState();
                    }
                } else {
                    // Fall back to the current system time
                    if (isValidDate(new Date())) {
                        if (insSet != null) {
                            insSet.setTime(new Date(), ByteBufferUtil.getTimeZone());
                        } else {
                            notifyInvalidState();
                        }
                    } else {
                        // Reached only when the system clock itself fails isValidDate. Error 502
                        // then quotes that clock in UTC.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String errorMessage = "The time got from system is wrong: "
                                + sdf.format(new Date());
                        errorMessage = String.format(errorMessage);
                        notifyError(502, errorMessage);
                    }
                }
            }

        });
    }

    /**
     * 用来调整离线数据中的时间
     * 
     * @param timeBase
     *            表示基准时间
     * @param strOfflineData
     *            表示离线数据
     * @return 调整后的 JSON 字符串
     */
    public String adjustOfflineData(String timeBase, String strOfflineData) {

        // Either input being null or empty returns "{}" rather than null.
        if (TextUtils.isEmpty(timeBase) || TextUtils.isEmpty(strOfflineData)) {
            return new JSONObject().toString();
        }

        try {
            JSONObject jsonRoot = new JSONObject(strOfflineData);
            // getJSONArray throws if offline_data is missing or is not an array, which lands in
            // the catch and yields "{}".
            JSONArray jsonOfflineData = jsonRoot.getJSONArray("offline_data");
            if (jsonOfflineData != null) {

                // Parsed with localDateFormat, so timeBase must be yyyy-MM-dd HH:mm:ss text in the
                // default zone; other text raises ParseException.
                long timeBaseMillis = localDateFormat.parse(timeBase).getTime();

                for (int i = 0; i < jsonOfflineData.length(); i++) {
                    JSONObject jsonItem = jsonOfflineData.getJSONObject(i);
                    boolean isProof = jsonItem.getBoolean("data_time_proof");
                    // Only items marked data_time_proof whose measure time is at or before
                    // timeBase are moved; later items and unmarked ones keep their time and ID.
                    if (isProof) {
                        String dataMeasureTime = jsonItem.getString("data_measure_time");
                        long dataMeasureTimeMillis = localDateFormat.parse(dataMeasureTime)
                                .getTime();
                        if (dataMeasureTimeMillis <= timeBaseMillis) {
                            Date currDate = new Date();
                            // Keeps each item's distance from the base but anchors it to now. With
                            // a base of 12:00:00, a reading at 11:30:00 becomes now minus 30
                            // minutes, and one exactly at the base becomes now.
                            long latestTimeMillis = currDate.getTime()
                                    - (timeBaseMillis - dataMeasureTimeMillis);
                            // The new time is written as local text, as the meter's times are, so
                            // the data ID below reads back the same instant.
                            String newMeasureTime = localDateFormat.format(new Date(latestTimeMillis));
                            jsonItem.put("data_measure_time", newMeasureTime);
                            Log.d("Bg5sControl", String.format("adjustOfflineData() %s --> %s",
                                    dataMeasureTime, newMeasureTime));

                            int dataValue = jsonItem.getInt("data_value");
                            String oldDataID = jsonItem.getString("dataID");
                            // The ID comes from the reparsed text rather than latestTimeMillis, so
                            // its time has whole seconds, with the milliseconds dropped by
                            // formatting.
                            String newDataID = ByteBufferUtil.getBgDataId(mac,
                                    localDateFormat.parse(newMeasureTime).getTime(), dataValue);

                            jsonItem.put("dataID", newDataID);
                            Log.d("Bg5sControl", String.format("adjustOfflineData() %s --> %s",
                                    oldDataID, newDataID));
                        }
                    }
                }

                // Items were changed in place inside jsonRoot, so the result is the input text
                // with only the adjusted fields rewritten.
                return jsonRoot.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Any JSON or parse failure discards everything, even items already changed, and returns
        // "{}".
        return new JSONObject().toString();
    }

    /**
     * 设置数据显示模式
     * 
     * @param displaymode
     *            true表示强制显示数据，false表示不设置显示数据
     */
    public void setDisplayMode(final boolean displaymode) {
        commandCache.addCommand(Arrays.asList("action_set_display_mode"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.setDisplayMode(displaymode);
                } else {
                    notifyInvalidState();
                }
            }
        });
    }

    /**
     * 获取离线数据
     */
    public void getOfflineData() {
        // Unlike the other commands, this one waits on two actions (offline data or error) with a
        // 50000 timeout instead of 4500, and it reuses the status query with true.
        commandCache.addCommand(Arrays.asList("action_get_offline_data", "action_error"), 50000,
                new ActionCallback() {

                    @Override
                    public void execute() {
                        if (insSet != null) {
                            insSet.getStatusInfo(true);
                        } else {
                            notifyInvalidState();
                        }
                    }

                });
    }

    /**
     * 删除试纸
     */
    public void deleteUsedStrip() {
        commandCache.addCommand(Arrays.asList("action_delete_used_strip"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.deleteUsedStrip();
                } else {
                    notifyInvalidState();
                }
            }
        });
    }

    /**
     * 删除离线数据
     */
    public void deleteOfflineData() {
        commandCache.addCommand(Arrays.asList("action_delete_offline_data"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.deleteOfflineData();
                } else {
                    notifyInvalidState();
                }
            }

        });
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        commandCache.addCommand(Arrays.asList("action_close_bluetooth"), 4500, new ActionCallback() {

            @Override
            public void execute() {
                if (insSet != null) {
                    insSet.closeBluetooth();
                } else {
                    notifyInvalidState();
                }
            }
        });
    }

    /**
     * Logs the description as a warning, then sends it with its code as an action_error
     * notification for this mac and type. If building the JSON fails, only the trace is printed
     * and nothing is sent.
     */
    private void notifyError(int errorNum, String errorDescription) {
        Log.w("Bg5sControl", errorDescription);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_num", errorNum);
            jsonObject.put("error_description", errorDescription);
            insCallback.onNotify(mac, deviceType, "action_error", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports code 101 with "Invalid state.". Unlike notifyError, it still sends the
     * notification if building the JSON failed.
     */
    private void notifyInvalidState() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_num", 101);
            jsonObject.put("error_description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        insCallback.onNotify(mac, deviceType, "action_error", jsonObject.toString());
    }

    /**
     * Returns 1 when str contains a digit.digit.digit pattern and its first three dot-separated
     * parts give major*100+minor*10+patch of at least 300; otherwise it returns -1. For example,
     * "3.0.0" gives 300 and returns 1, "2.9.9" gives 299 and returns -1, and text without the
     * pattern returns -1.
     */
    private int checkHardware(String str) {
        Pattern p = Pattern.compile("\\d\\.\\d\\.\\d");
        Matcher m = p.matcher(str);
        boolean b = m.find();
        if (b) {
            String[] string = str.split("\\.");
            Log.i("Bg5sControl", "checkHardware: " + str);
            if (Integer.parseInt(string[0]) * 100 + Integer.parseInt(string[1]) * 10
                    + Integer.parseInt(string[2]) < 300)
                return -1;
            else
                return 1;
        } else
            return -1;
    }

    /**
     * Accepts offsets from -12 to 14 hours in quarter-hour steps. For example, 5.5 gives 550, a
     * multiple of 25, and passes, while 14.5 fails the upper bound.
     */
    private boolean isValidTimeZoneOffset(float timeZoneOffset) {
        if (timeZoneOffset < -12d) {
            return false;
        } else if (timeZoneOffset > 14d) {
            return false;
        } else if (100f * timeZoneOffset % 25 != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null date fails. Otherwise the date is rendered in UTC and its fields are split back out,
     * so the check uses the UTC calendar. For example, 1999-12-31 23:30 UTC fails on the year even
     * where local time is already in 2000.
     */
    private boolean isValidDate(Date date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateTime = sdf.format(date);
        int year = Integer.parseInt(dateTime.split(" ")[0].split("-")[0]);
        int month = Integer.parseInt(dateTime.split(" ")[0].split("-")[1]);
        int day = Integer.parseInt(dateTime.split(" ")[0].split("-")[2]);
        int hour = Integer.parseInt(dateTime.split(" ")[1].split(":")[0]);
        int minute = Integer.parseInt(dateTime.split(" ")[1].split(":")[1]);
        int second = Integer.parseInt(dateTime.split(" ")[1].split(":")[2]);
        return isValidDateFields(year, month, day, hour, minute, second);
    }

    /**
     * The year must be in 2000–2099, and the day must fit the month's length. Hours must be 0–23,
     * and minutes and seconds 0–59. For example, 2024-02-29 passes and 2023-02-29 fails.
     */
    private boolean isValidDateFields(int year, int month, int day, int hour, int minute, int second) {
        if (year < 2000 || year > 2099) {
            return false;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        if (day < 1) {
            return false;
        }
        switch (month) {
            case 1: // January
            case 3: // March
            case 5: // May
            case 7: // July
            case 8: // August
            case 10: // October
            case 12: // December
                if (day > 31) {
                    return false;
                }
                break;
            case 2: {
                // February
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    // leap year
                    if (day > 29) {
                        return false;
                    }
                } else {
                    if (day > 28) {
                        return false;
                    }
                }
                break;
            }
            default: {
                if (day > 30) {
                    return false;
                }
            }
        }
        if (hour < 0 || hour > 23) {
            return false;
        }
        if (minute < 0 || minute > 59) {
            return false;
        }
        if (second < 0 || second > 59) {
            return false;
        }
        return true;
    }

}
