/*
 * Gathers app, device, SDK, event and connection-count details into a LogMessage and posts it as
 * JSON over HTTPS on a background thread. The shared instance comes from getInstance. init must
 * receive a non-null Context before counters or reports do anything, and setEnabled(true) must be
 * called before report sends. The increase methods keep success, retry and failure counts in a
 * private SharedPreferences file that report reads back. report builds the message on the caller's
 * thread, then submit hands it to a PostTask on the executor, whose outcome never returns to the
 * caller.
 */
package com.ellelor.communication.cloud.upload;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sematext Logs Https Post
 */

public class SematextReporter {

    /**
     * Created by init; while it is null, submit drops every message.
     */
    private ExecutorService executor;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once even under concurrent calls. The constructor
     * is public too, so other instances can still be made directly.
     */
    public static class InstanceHolder {
        public static final SematextReporter INSTANCE = new SematextReporter();
    }

    /**
     * False by default, so report returns at once until setEnabled(true) is called.
     */
    private boolean enabled;

    /**
     * When non-null, report sends this instead of the context's own package name; the version
     * lookups still use the context's package.
     */
    private String packageName;

    /**
     * Null until init is given a non-null Context; the counter methods and report return early
     * while it is null.
     */
    private Context context = null;

    public SematextReporter() {
        enabled = false;
    }

    public static SematextReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        Log.i("SemaTextHttpsPost", "SemaTextHttpsPost setPackage() " + packageName);
    }

    /**
     * A null Context is ignored and leaves earlier state as it was. Each call with a Context
     * replaces the stored context and creates a new cached thread pool, which reuses idle threads
     * and adds new ones as tasks arrive.
     */
    public void init(Context con) {
        if (con == null) {
            return;
        }
        context = con;
        executor = Executors.newCachedThreadPool();
    }


    /**
     * The key joins user name, MAC and suffix with no separator, e.g. "bob" + "AABB" gives
     * "bobAABBsuccess_times"; a missing key reads as 0, so the first call stores 1. apply updates
     * memory at once and writes to disk later, and synchronized keeps two increments through this
     * object from reading the same old value.
     */
    public synchronized void increaseSuccessTimes(String masUserName, String masMac) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        long successTimes = getPrefs().getLong(masUserName + masMac + "success_times", 0);
        successTimes += 1;
        editor.putLong(masUserName + masMac + "success_times", successTimes);
        editor.apply();
    }

    /**
     * Same read, add one and apply steps as increaseSuccessTimes, under the key suffix
     * retry_times.
     */
    public synchronized void increaseRetryTimes(String masUserName, String masMac) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        long retryTimes = getPrefs().getLong(masUserName + masMac + "retry_times", 0);
        retryTimes += 1;
        editor.putLong(masUserName + masMac + "retry_times", retryTimes);
        editor.apply();
    }

    /**
     * Same steps again for the failed_times key.
     */
    public synchronized void increaseFailedTimes(String masUserName, String masMac) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        long failedTimes = getPrefs().getLong(masUserName + masMac + "failed_times", 0);
        failedTimes += 1;
        editor.putLong(masUserName + masMac + "failed_times", failedTimes);
        editor.apply();
    }

    /**
     * Every call returns the same named private preferences file, shared by the three counters and
     * by report.
     */
    private synchronized SharedPreferences getPrefs() {
        return context.getSharedPreferences
                ("sp_connect_times_file", Context.MODE_PRIVATE);
    }

    /**
     * Checks run in order: enabled flag, context, then INTERNET permission; failing any of them
     * drops the event without an error. Every section is filled on the caller's thread, including
     * system-service queries and preference reads, before the post is queued.
     */
    public void report(String masUserName,
                       String type,
                       String s_eventGroup,
                       String s_eventDetail,
                       String s_eventType) {
        if (!enabled)
            return;
        if (context == null) {
            Log.v("SemaTextHttpsPost", "invalid context");
            return;
        }
        // INTERNET is a normal permission, so this returns granted whenever the app's manifest
        // declares it.
        int haveInternetPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        Log.v("SemaTextHttpsPost", "INTERNET = " + haveInternetPermission);
        if (haveInternetPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LogMessage.MessageBuilder messageBuilder = new LogMessage.MessageBuilder();

        // The int version code becomes a string by concatenation with ""; when the lookups fail
        // the values sent are "0" and "0.0.0".
        messageBuilder.setApp(new LogMessage.AppSection.AppSectionBuilder().
                setPackageName(packageName == null ? context.getPackageName() : packageName).
                setVersionCode(getAppVersionCode() + "").
                setVersionName(getAppVersionName()).build());
        // Memory is sent as available and total joined by '|', each formatted for display, for
        // example "1.50 GB|3.70 GB"; battery, network type and Wi-Fi can fall back to "NA" as
        // their helpers describe.
        messageBuilder.setDevice(new LogMessage.DeviceSection.DeviceSectionBuilder().
                setDeviceId((new DeviceIdentity(context).getDeviceId())).
                setModel(Build.MODEL).
                setOsVersion(Build.VERSION.RELEASE).
                setCountry(Locale.getDefault().getCountry()).setLanguage(Locale.getDefault().getLanguage()).
                setMemory(getAvailableMemory(context) + "|" + getTotalMemory(context)).
                setBattery(getBatteryLevel(context)).setNetworkType(getNetworkType(context)).setWifiInfo(getWifiInfo(context)).build());
        // The SDK section pairs a fixed version label with one stats entry per device address
        // known to the devices manager.
        messageBuilder.setSdk(new LogMessage.SdkSection.SdkSectionBuilder().setVersion("ASDK_2.9.7").setDevices(collectDevices()).build());
        messageBuilder.setEvent(new LogMessage.EventSection.EventSectionBuilder().
                setEventGroup(s_eventGroup).setEventDetail(s_eventDetail).setEventType(s_eventType).build());
        // Counts are read under keys built from masUserName + type + suffix and sent as strings,
        // "0" when a key was never written; masUserName is also placed in the section's mac field.
        messageBuilder.setStats(new LogMessage.StatsSection.StatsSectionBuilder().setMac(masUserName).
                setType(type).
                setSuccessTimes((getPrefs().getLong(masUserName + type + "success_times", 0)) + "").
                setFailedTimes((getPrefs().getLong(masUserName + type + "failed_times", 0)) + "").
                setRetryTimes((getPrefs().getLong(masUserName + type + "retry_times", 0)) + "").
                build());
        // build() runs twice here, once for the log line and once for the message that is
        // submitted.
        Log.i("SemaTextHttpsPost", "SemaTextHttpsPost postMessage()  " + messageBuilder.build().toString());
        submit(messageBuilder.build());
    }

    /**
     * Without init the executor is null and the task is dropped without any log.
     */
    private void submit(LogMessage message) {
        PostTask task = new PostTask();
        task.setMessage(message);
        if (executor != null)
            executor.execute(task);
    }

    /**
     * Though it extends Thread, it is handed to the executor as a Runnable, so run executes on a
     * pool thread and start is never called. The private constructor means only the enclosing
     * class creates tasks.
     */
    public class PostTask extends Thread {

        private LogMessage message;

        private PostTask() {
        }

        public void setMessage(LogMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Every task posts to this one fixed receiver address.
            String receiver_url = "https://logsene-receiver.sematext.com/YOUR_LOGSENE_APP_TOKEN/android_sdk/";
            HttpsURLConnection connection = null;
            InputStream ins = null;
            OutputStream outputStream = null;
            // A task whose message was never set ends here before any connection opens.
            if (message == null) {
                Log.v("SemaTextHttpsPost", "message is null");
                return;
            }
            try {
                // toJson() is called twice, once for the body bytes and once for the debug log;
                // Content-Length below counts these bytes, not characters.
                byte[] entity = message.toJson().toString().getBytes();
                Log.d("SemaTextHttpsPost", message.toJson().toString() + "\n message length = " + entity.length);
                URL url = new URL(receiver_url);
                connection = (HttpsURLConnection) url.openConnection();
                if (connection instanceof HttpsURLConnection) {

                }

                // Both timeouts are 60 seconds, so a stalled server can hold a pool thread for up
                // to a minute per phase.
                connection.setConnectTimeout(60 * 1000);
                connection.setReadTimeout(60 * 1000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(entity.length));

                outputStream = connection.getOutputStream();
                outputStream.write(entity);
                outputStream.flush();

                // The reply is read to the end and decoded as UTF-8 but not used further; an error
                // status makes getInputStream throw, and the catch below ends the task quietly.
                ins = connection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int length = 0;
                byte[] buffer = new byte[1024];
                while ((length = ins.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.close();

                byte[] urlData = output.toByteArray();
                String response = new String(urlData, "utf-8");
                // Reached only when the whole exchange finished without an exception.
                Log.v("SemaTextHttpsPost", "start postThread ----ok----- ");
            } catch (Exception e) {
            } finally {
                // Close errors are printed, not rethrown, and disconnect runs whether or not the
                // post succeeded.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Looks up the context's own package, not the packageName override, and returns "0.0.0" when
     * that lookup throws NameNotFoundException.
     */
    private String getAppVersionName() {    //获取版本号
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        String versionName = "0.0.0";
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup as getAppVersionName, returning 0 when the package is not found.
     */
    private int getAppVersionCode() {    //获取版本号
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "NA" without ACCESS_NETWORK_STATE, with no active network, or on any exception;
     * otherwise the type name, such as "WIFI" or "MOBILE".
     */
    private String getNetworkType(Context context) {
        int haveNetStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        Log.v("SemaTextHttpsPost", "ACCESS_NETWORK_STATE = " + haveNetStatePermission);
        if (haveNetStatePermission != PackageManager.PERMISSION_GRANTED)
            return "NA";
        try {
            ConnectivityManager ConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = ConnectivityManager.getActiveNetworkInfo();
            if (info == null)
                return "NA";
            return info.getTypeName();
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * Returns "NA" without ACCESS_WIFI_STATE, when getConnectionInfo gives null, or on any
     * exception; otherwise the whole WifiInfo text, which holds several fields. The application
     * context is used to obtain the WifiManager.
     */
    private String getWifiInfo(Context context) {
        int haveWiFiStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        Log.v("SemaTextHttpsPost", "ACCESS_WIFI_STATE = " + haveWiFiStatePermission);
        if (haveWiFiStatePermission != PackageManager.PERMISSION_GRANTED)
            return "NA";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null)
                return "NA";
            return wifiInfo.toString();
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * The comparison is strict, so only API levels above LOLLIPOP (22 and up) read the capacity
     * percentage; API 21 and below send "NA". A reading of 87 is sent as "87".
     */
    private String getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        String batteryLevel = "NA";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int batteryLevel2 =
                    batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            batteryLevel = batteryLevel2 + "";
        }
        return batteryLevel;
    }

    /**
     * totalMem is in bytes; formatFileSize turns it into a short display string such as "3.70 GB".
     */
    private String getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long totalMem = info.totalMem;
        return Formatter.formatFileSize(context, totalMem);
    }


    /**
     * Same steps as getTotalMemory but with availMem, the memory the system reports as available
     * at this moment.
     */
    private String getAvailableMemory(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return Formatter.formatFileSize(con, info.availMem);
    }


    /**
     * Walks each per-type address list of the devices manager in a fixed order and adds one stats
     * entry per address, carrying only the address and a fixed type label; empty lists add
     * nothing, and an address found in two lists appears twice.
     */
    private List<LogMessage.StatsSection> collectDevices() {
        List<LogMessage.StatsSection> list =
                new ArrayList<LogMessage.StatsSection>();
        // Each list is fetched once for the size check and again for the loop. Example: two
        // addresses here and one in the next list give three entries, the first two with this
        // block's label.
        if (iHealthDevicesManager.getInstance().getABPMDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getABPMDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("ABP100").build();
                list.add(section);
            }
        }
        if (iHealthDevicesManager.getInstance().getAm3Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getAm3Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("AM3").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getAm3sDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getAm3sDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("AM3S").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getAm4Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getAm4Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("AM4").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBg5Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBg5Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BG5").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBg5sDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBg5sDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BG5S").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBp3lDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp3lDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BP3L").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBp5Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp5Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BP5").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBp5sDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp5sDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BP5S").build();
                list.add(section);
            }
        }
        if (iHealthDevicesManager.getInstance().getBp7Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp7Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BP7").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBp7sDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp7sDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("BP7S").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBp550BTDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp550BTDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("KN-550BT").build();
                list.add(section);
            }
        }


        // The Bp550BT, Bp723 and Bp926 lists are sent under labels that differ from their getter
        // names, so the sent label must be read from setType here, not inferred from the getter.
        if (iHealthDevicesManager.getInstance().getBp723Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp723Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("KD-723").build();
                list.add(section);
            }
        }


        if (iHealthDevicesManager.getInstance().getBp926Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBp926Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("KD-926").build();
                list.add(section);
            }
        }


        if (iHealthDevicesManager.getInstance().getHs2Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getHs2Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("HS2").build();
                list.add(section);
            }
        }


        if (iHealthDevicesManager.getInstance().getHs3Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getHs3Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("HS3").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getHs4Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getHs4Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("HS4").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getHs4sDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getHs4sDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("HS4S").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getPo3Devices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getPo3Devices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("PO3").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getTS28BDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getTS28BDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("TS28B").build();
                list.add(section);
            }
        }

        if (iHealthDevicesManager.getInstance().getBTMDevices().size() > 0) {
            List<String> array = iHealthDevicesManager.getInstance().getBTMDevices();
            for (String mac : array) {
                LogMessage.StatsSection section =
                        new LogMessage.StatsSection.StatsSectionBuilder().setMac(mac).setType("FDIR-V3").build();
                list.add(section);
            }
        }
        // The list may be empty but is never null.
        return list;
    }

}
