/*
 * VitalClient is the process-wide singleton entry point over DefaultVitalBleManager. Its init sets
 * up, in order, the crash handler, logging, the base BLE manager, key-value storage, the database,
 * the uploader, the network and location grant settings, a module loaded by reflection, and the
 * application-level watch setup, all driven by a Builder. Most other methods check their input and
 * then forward to the inherited mDeviceHub, the stored builder or DeviceCommandManager. The
 * isInitial flag is set only at the end of a completed init and cleared by destroy. While it is
 * set, init does nothing; while it is clear, execute refuses commands.
 */
package com.brirotro.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirotro.sdk.base.DefaultVitalBleManager;
import com.brirotro.sdk.base.connect.ConnectResumeStrategy;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.exception.BrirotroCrashHandler;
import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.config.ClockSyncConfig;
import com.brirotro.sdk.open.config.LocationGrantConfig;
import com.brirotro.sdk.open.config.NetworkGrantConfig;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.utils.NetworkUtils;
import com.brirotro.sdk.location.LocationProvider;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.DeviceConnection;
import com.brirotro.sdk.bp5s.DeviceCommandManager;
import com.brirotro.sdk.upload.DataRtsUploader;

import no.nordicsemi.android.dfu.DfuBaseService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class VitalClient extends DefaultVitalBleManager {

    /**
     * Volatile so a value written by init or destroy on one thread is seen by execute on another;
     * it becomes true only after every init step has returned, so an exception part way through
     * leaves it false and a later init runs the whole sequence again.
     */
    private volatile boolean isInitial;
    /**
     * Null until init stores the caller's Builder, so setAppKey, setAppId, setProfileId,
     * setDataToCloudEnable and putExtra throw NullPointerException if called before init.
     */
    public Builder builder;

    private VitalClient() {
    }

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first loaded, which happens on the
     * first getInstance call, and JVM class initialisation runs that exactly once.
     */
    public static class SingletonHolder {
        private static final VitalClient INSTANCE = new VitalClient();

        private SingletonHolder() {
        }
    }

    public static final VitalClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceHub getBleManager() {
        return mDeviceHub;
    }

    /**
     * Builds a message naming the bad argument: a null device with a null request gives "device =
     * null, request = null", and a device with an empty id plus a non-null request gives
     * "device.id = empty".
     */
    private String getDescription(Device device, CommandRequest request) {
        String des = "";
        if (device == null) {
            des += "device = null";
        } else if (StringUtils.isEmpty(device.getId())) {
            des += "device.id = empty";
        }

        if (request == null) {
            des += ", ";
            des += "request = null";
        }
        return des;
    }

    private void initExtras() {
        try {
            // Looks up the class by name and calls its static getInstance (a null receiver is
            // accepted for a static method), then calls init(Context) on the result with the
            // inherited static context set by super.init.
            Class<?> clazz = Class.forName("com.brirotro.sdk.engineer.EngineeringClient");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object targetInstance = getInstanceMethod.invoke(null);
            Method initMethod = clazz.getDeclaredMethod("init", Context.class);
            initMethod.invoke(targetInstance, DefaultVitalBleManager.mContext);
        } catch (Throwable e) {
            // the engineering module is optional; failures are ignored
            if (e instanceof NoClassDefFoundError) {
            } else if (e instanceof ClassNotFoundException) {

            }
        }
    }

    private void initModules(@NonNull Context context, @NonNull Builder builder) {
        // Called from init with the application context, after VivaLINKMMKV storage has been set
        // up.
        DatabaseManager.getInstance().init(context, "FLAG_USE_ROOM");

        //upload related.
        DataRtsUploader.getInstance().init(context, builder);

        //set grant info
        NetworkUtils.initGrantConfig(new NetworkGrantConfig(builder.isGrantNetworkInfo()));
        // Uses the inherited static mContext rather than the context parameter, so this depends on
        // super.init having run earlier in init.
        LocationProvider.getInstance().init(VitalClient.mContext, new LocationGrantConfig(builder.isGrantLocationInfo()));

    }

    public void init(@NonNull Context context, @NonNull Builder builder) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(builder);
        // Second and later calls are ignored while initialised, even with a different Builder;
        // after destroy clears the flag, the next call repeats every step.
        if (!isInitial) {
            // Only the application context is passed on, so an Activity given by the caller is not
            // held by the SDK singletons.
            Context appContext = context.getApplicationContext();
            // Set up before anything else, and the version extras registered, before the rest of
            // the steps run.
            BrirotroCrashHandler.getInstance().init(appContext);

            BrirotroCrashHandler.getInstance().putExtra("sdkVersionName", "3.0.0");
            BrirotroCrashHandler.getInstance().putExtra("sdkVersionCode", "2193");
            BrirotroCrashHandler.getInstance().putExtra("sdkCommonName", "1.3.1");
            BrirotroCrashHandler.getInstance().putExtra("sdkCommonCode", "462");

            VitalLog.init(appContext);
            this.builder = builder;
            super.init(appContext);

            LogUtils.v("-----------start initialize VivaLink SDK-----------");
            LogUtils.v("sdkVersionName = 3.0.0");
            LogUtils.v("sdkVersionCode = 2193");
            LogUtils.v("sdkCommonName = 1.3.1");
            LogUtils.v("sdkCommonCode = 462");
            // Reads the environment from the extras map, not the Builder's environment field;
            // String.valueOf prints "null" if the key were absent.
            LogUtils.v("environment: " + String.valueOf((Object) builder.getExtra(Builder.Key.environment)));

            //init storage
            VivaLINKMMKV.initialize(appContext, appContext.getFilesDir().getAbsolutePath() + "/mmkv");
            initModules(appContext, builder);
            initExtras();

            // An Application set explicitly on the Builder takes priority; otherwise the
            // application context is used if it is an Application. Only that second branch catches
            // and logs exceptions.
            if (builder.application != null) {//初始化Watch SDK
                initApplication(builder.application);
            } else if (appContext instanceof Application) {
                try {
                    initApplication((Application) appContext);//初始化Watch SDK
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }

            LogUtils.v("-----------end initialize VivaLink SDK-----------");
            // Set last, so execute accepts commands only once every step above has returned.
            isInitial = true;
        }
    }

    @Override
    public void init(@NonNull Context context) {
        // The one-argument form uses a default Builder: Formal environment, profileId "BriroTro",
        // and saving to the database and cloud upload both turned off.
        init(context, new Builder());
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Forwards the profile to DeviceConnection's static event method without checking for null or
     * initialisation.
     */
    public void initProfile(Device device, Profile profile) {
        DeviceConnection.postProfileEvent(device, profile);
    }

    public VitalClient setAppKey(String appKey) {
        getBuilder().setAppKey(appKey);
        return this;
    }

    public VitalClient setAppId(String appId) {
        getBuilder().setAppId(appId);
        return this;
    }

    /**
     * The argument, although named appId, is stored under Builder.Key.profileId.
     */
    public VitalClient setProfileId(String appId) {
        getBuilder().setProfileId(appId);
        return this;
    }

    public void closeLog() {
        LogUtils.closeLog();
    }

    public void openLog() {
        LogUtils.openLog();
    }

    /**
     * Same effect as allowWriteToFile; kept only as a deprecated alias.
     */
    @Deprecated
    public void alloWriteToFile(boolean allow) {
        LogUtils.allowWriteToFile(allow);
    }

    public void allowWriteToFile(boolean allow) {
        LogUtils.allowWriteToFile(allow);
    }

    @Override
    public void startOTA(Device device, File binFile, OTAListener listener) {
        // The short form always asks for the dialog to be dismissed automatically.
        startOTA(device, binFile, listener, true);
    }

    @Override
    public void startOTA(Device device, File binFile, OTAListener listener, boolean isAutoDismissDialog) {
        // Checks run in order null, exists, isFile; the first failure reports through
        // publishOTAError and returns before the hub is called. A directory passes exists but
        // fails isFile with "must be a file".
        if (binFile == null) {
            String errMessage = "ota file can not be null";
            publishOTAError(device, 3200, errMessage, listener);
            return;
        }

        if (!binFile.exists()) {
            String errMessage = "file not exists";
            publishOTAError(device, 3200, errMessage, listener);
            return;
        }

        if (!binFile.isFile()) {
            String errMessage = "must be a file";
            publishOTAError(device, 3200, errMessage, listener);
            return;
        }

        mDeviceHub.startOTA(device, binFile, listener, isAutoDismissDialog);
    }

    public void cancelOTA() {
        // Sends the Nordic DFU library's abort action as a local broadcast. It names no device and
        // uses the static context, so it needs init to have run.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DfuBaseService.BROADCAST_ACTION).putExtra(DfuBaseService.EXTRA_ACTION, DfuBaseService.ACTION_ABORT));
    }

    public VitalClient setDataToCloudEnable(boolean enable) {
        // One switch drives both flags: true turns on saving to the database and uploading to the
        // cloud together.
        getBuilder().allowSaveDataToDB(enable);
        getBuilder().allowUploadDataToCloud(enable);
        return this;
    }

    public VitalClient putExtra(String key, Object value) {
        getBuilder().putExtra(key, value);
        return this;
    }

    private void publishOTAError(Device device, int errorCode, String message, OTAListener listener) {
        // With no listener the failure cannot be reported, so it is thrown as a RuntimeException
        // carrying the message; a listener always receives code 3200.
        if (listener == null) throw new RuntimeException(message);
        listener.onError(device, 3200, message);
    }

    /**
     * 开始手表连接
     *
     * @param device
     * @param connectOptions
     */
    public void startWatch(Device device, BleConnectOptions connectOptions) {
        // Starting a watch is a reconnect through the hub with the given options.
        mDeviceHub.reconnect(device, connectOptions);
    }

    /**
     * 断开手表连接
     *
     * @param device
     */
    public void stopWatch(Device device) {
        // Stopping removes the device from the hub and resets it.
        mDeviceHub.removeAndReset(device);
    }

    /**
     * 获取所有手表连接
     *
     * @return
     */
    public List<Device> getWatchDevices() {
        return mDeviceHub.getConnectedList();
    }

    public int getVersionCode() {
        // Must match the sdkVersionCode that init logs and records in the crash handler;
        // getVersion likewise matches sdkVersionName.
        return 2193;
    }

    public String getVersion() {
        return "3.0.0";
    }

    @Override
    public void destroy() {
        // Only an initialised client tears down the base manager; clearing the flag lets a later
        // init run fully again.
        if (isInitial) {
            LogUtils.d("VitalClient#destroy()");
            super.destroy();
            isInitial = false;
        }
    }

    public void execute(@NonNull Device device, @NonNull CommandRequest request, @NonNull Callback callback) {
        // Null arguments throw NullPointerException before the callback is touched; later failures
        // go through the callback and return.
        Objects.requireNonNull(callback, "callback can not be null");
        Objects.requireNonNull(device, "device can not be null");
        Objects.requireNonNull(request, "request can not be null");

        // An empty id fails without onStart, while the not-initialised and not-ready cases call
        // onStart and then onError; every case uses code 3200.
        if (StringUtils.isEmpty(device.getId())) {
            callback.onError(3200, "device id can not be empty");
            return;
        }

        if (!isInitial) {
            callback.onStart();
            callback.onError(3200, "you should call init(Context) method first");
            return;
        }

        // Readiness is checked on DeviceHub.getInstance(), not on the inherited mDeviceHub used by
        // the watch and OTA methods.
        if (!DeviceHub.getInstance().isDeviceReady(device)) {
            callback.onStart();
            callback.onError(3200, "device should be ready first!");
            return;
        }
        DeviceCommandManager.getInstance().execute(device, request, callback);
    }

    /**
     * SDK environment, also stored in
     * <pre>
     *     {@link VitalClient#builder} -> {@link Builder#extras}
     * </pre>
     * under the key {@link Builder.Key#environment}
     */
    public enum Environment {
        Formal,

        Test,

        /**
         * 自定义环境
         */
        CUSTOM
        ;
    }

    public static final class Builder {
        /**
         * These defaults are single static instances shared by every Builder that keeps them.
         */
        private static final ConnectResumeStrategy DEFAULT_STRATEGY = new ConnectResumeStrategy();
        private static final UploaderStrategy DEFAULT_UPLOAD_STRATEGY = new UploaderStrategy();
        private static final LocationGrantConfig DEFAULT_LOCATION_CONFIG = new LocationGrantConfig();
        private static final NetworkGrantConfig DEFAULT_NETWORK_CONFIG = new NetworkGrantConfig();
        private static final ClockSyncConfig DEFAULT_CLOCK_SYNC_CONFIG = new ClockSyncConfig();

        /**
         * String-keyed settings, normally under Builder.Key names; it never holds null values
         * because putExtra rejects them.
         */
        private Map<String, Object> extras;
        //Formal: 正式环境
        public Environment environment = Environment.Formal;
        public Application application;
        public String appKey;
        public String appId;

        public BluetoothConnectListener listener;
        public ConnectResumeStrategy resumeStrategy = DEFAULT_STRATEGY;
        private boolean allowForceClockSyncOnceConnected = true;//每次连接的时候进行一次强制校时
        private boolean allowSaveDataToDB = false;//db
        private boolean allowUploadDataToCloud = false;//cloud handle upload data
        private boolean allowUploadRTSDataToCloud = false;//默认不上传RTS数据到cloud

        public UploaderStrategy uploadStrategy = DEFAULT_UPLOAD_STRATEGY;

        public LocationGrantConfig locationGrantConfig = DEFAULT_LOCATION_CONFIG;
        public NetworkGrantConfig networkGrantConfig = DEFAULT_NETWORK_CONFIG;
        public ClockSyncConfig clockSyncConfig = DEFAULT_CLOCK_SYNC_CONFIG;
        private boolean grantNetworkInfo = false;
        private boolean grantLocationInfo = false;
        /**
         * When true, the SDK itself sends the startSampling command.
         */
        private boolean autoStartSampling = true;


        /**
         * Seeds the defaults every Builder starts with, so getExtra for profileId and environment
         * is never null on a new Builder.
         */
        public Builder() {
            extras = new HashMap<>();
            extras.put(Key.profileId, "BriroTro");
            extras.put(Key.environment, environment);
        }

        public Builder setApplication(Application application) {
            Objects.requireNonNull(application);
            this.application = application;
            return this;
        }

        public Builder setConnectResumeListener(BluetoothConnectListener listener) {
            Objects.requireNonNull(listener);
            this.listener = listener;
            return this;
        }

        @Deprecated
        public Builder setUploadStrategy(UploaderStrategy strategy) {
            Objects.requireNonNull(strategy);
            this.uploadStrategy = strategy;
            // The deprecated config setters copy the config's values into the flat flags, which
            // are what the getters return.
            allowUploadDataToCloud(strategy.upload);
            allowSaveDataToDB(strategy.save);
            return this;
        }

        @Deprecated
        public Builder setNetworkGrantConfig(NetworkGrantConfig config) {
            Objects.requireNonNull(config);
            this.networkGrantConfig = config;
            grantNetworkInfo(config.allow);
            return this;
        }

        @Deprecated
        public Builder setLocationGrantConfig(LocationGrantConfig config) {
            Objects.requireNonNull(config);
            this.locationGrantConfig = config;
            grantLocationInfo(config.allow);
            return this;
        }

        @Deprecated
        public Builder setClockSyncConfig(ClockSyncConfig config) {
            Objects.requireNonNull(config);
            this.clockSyncConfig = config;
            allowForceClockSyncOnceConnected(config.isAllowClockSyncOnceConnected());
            return this;
        }

        public Builder setConnectResumeStrategy(ConnectResumeStrategy resumeStrategy) {
            Objects.requireNonNull(resumeStrategy);
            this.resumeStrategy = resumeStrategy;
            return this;
        }

        @Deprecated
        public boolean isEnableAnimalQRSAlgo() {
            // Always false; setAnimalHrAlgo below ignores its argument, so there is nothing to
            // turn on.
            return false;
        }

        /**
         * Animal Heart Algorithm switcher
         *
         * @param enabled
         * @return
         * @deprecated
         */
        @Deprecated
        public Builder setAnimalHrAlgo(boolean enabled) {
            return this;
        }

        public Builder allowForceClockSyncOnceConnected(boolean allow) {
            this.allowForceClockSyncOnceConnected = allow;
            return this;
        }

        public Builder allowSaveDataToDB(boolean allow) {
            this.allowSaveDataToDB = allow;
            return this;
        }

        public Builder allowUploadDataToCloud(boolean allow) {
            this.allowUploadDataToCloud = allow;
            return this;
        }

        public boolean isAllowUploadDataToCloud() {
            return this.allowUploadDataToCloud;
        }

        public boolean isAllowSaveDataToDB() {
            return this.allowSaveDataToDB;
        }

        public boolean isAllowForceClockSyncOnceConnected() {
            return this.allowForceClockSyncOnceConnected;
        }

        public boolean isAllowUploadRTSDataToCloud() {
            return allowUploadRTSDataToCloud;
        }

        /**
         * 是否允许上传RTS数据到cloud
         *
         * @param allowUploadRTSDataToCloud
         */
        public Builder allowUploadRTSDataToCloud(boolean allowUploadRTSDataToCloud) {
            this.allowUploadRTSDataToCloud = allowUploadRTSDataToCloud;
            return this;
        }

        /**
         * @param grantNetworkInfo 允许获取网络相关信息，caches network info
         * @return
         */
        public Builder grantNetworkInfo(boolean grantNetworkInfo) {
            this.grantNetworkInfo = grantNetworkInfo;
            return this;
        }

        public boolean isGrantNetworkInfo() {
            return this.grantNetworkInfo;
        }

        /**
         * @param grantLocationInfo 允许获取定位相关信息
         * @return
         */
        public Builder grantLocationInfo(boolean grantLocationInfo) {
            this.grantLocationInfo = grantLocationInfo;
            return this;
        }

        public boolean isGrantLocationInfo() {
            return this.grantLocationInfo;
        }

        public Builder setEnvironment(Environment environment) {
            Objects.requireNonNull(environment);
            // Writes the extras entry before the field; a null environment throws before either
            // changes.
            putExtra(Key.environment, environment);
            this.environment = environment;
            return this;
        }

        /**
         * @param autoStartSampling 是否需要sdk自动处理“发送startSampling指令”
         * @return
         */
        public Builder setAutoStartSampling(boolean autoStartSampling) {
            this.autoStartSampling = autoStartSampling;
            return this;
        }

        public boolean isAutoStartSampling() {
            return this.autoStartSampling;
        }

        public Builder setAppKey(String appKey) {
            Objects.requireNonNull(appKey);
            putExtra(Key.appKey, appKey);
            this.appKey = appKey;
            return this;
        }

        public Builder setAppId(String appId) {
            // The field is assigned before putExtra, so a null appId leaves the field null and
            // then throws NullPointerException.
            this.appId = appId;
            putExtra(Key.appId, appId);
            return this;
        }

        /**
         * Replaces the default profileId "BriroTro" that the constructor puts in.
         */
        public Builder setProfileId(String profileId) {
            // A null profileId throws through putExtra and leaves the previous value in place.
            putExtra(Key.profileId, profileId);
            return this;
        }

        /**
         * <pre>
         * implement your own business environment<br/>
         * you may have to know how to deal with the environment.<br/>
         * </pre>
         *
         * @param key
         * @param value must not be null
         * @return
         */
        public Builder putExtra(String key, Object value) {
            Objects.requireNonNull(value);
            extras.put(key, value);
            return this;
        }

        public <T> T getExtra(String key) {
            // The cast is unchecked: a wrong target type fails with ClassCastException at the
            // caller's assignment, not here. For example, getExtra(Key.environment) on a new
            // Builder returns Environment.Formal.
            Object value = extras.get(key);
            if (value == null) return null;
            return (T) value;
        }

        /**
         * appKey and appId are stored under the token-request names; baseUrl, projectId and
         * subjectId are set only through putExtra.
         */
        public interface Key {
            String appKey = "tokenRequestKey";
            String appId = "tokenRequestId";
            String profileId = "profileId";
            String baseUrl = "baseUrl";
            String projectId = "projectId";
            String subjectId = "subjectId";
            String environment = "environment";
        }
    }
}
