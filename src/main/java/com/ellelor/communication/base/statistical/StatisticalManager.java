/*
 * Collects measurement events in a local database and sends them in batches to a statistics
 * server. init stores the context and Wi-Fi helper, refreshes the stored phone record, and uploads
 * at once if rows are waiting and a day has passed since the last accepted upload.
 * statisticalPoint stores each event while the switch is on and triggers an upload once 50 rows
 * are pending. An upload posts up to 50 rows as JSON on a background thread and, when the reply is
 * accepted, saves the upload time and deletes those rows.
 */
package com.ellelor.communication.base.statistical;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ellelor.communication.base.statistical.dao.StatisticalDao;
import com.ellelor.communication.base.statistical.model.ResponseModel;
import com.ellelor.communication.base.statistical.model.StatisticalModel;
import com.ellelor.communication.base.statistical.model.UploadData;
import com.ellelor.communication.utils.Log;
import com.ellelor.communication.utils.OkHttpClientManager;
import com.ellelor.communication.utils.WifiAdmin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StatisticalManager {

    private static StatisticalManager mInstance;

    private Context mContext;
    /**
     * The DAO uses this as the app id, falling back to the context's package name when null, so
     * set it before init.
     */
    private String mCurrentPackage;

    /**
     * Off by default, so nothing is stored or uploaded until setStatus(true).
     */
    private boolean isNeeded = false;

    private boolean isUploading = false;

    private static final String TAG = "StatisticalManager";

    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    private static final long UPLOAD_TIME = 1000 * 60 * 60 * 24;

    private WifiAdmin mWifiAdmin;

    /**
     * The lock is only taken while no instance exists yet.
     */
    public static StatisticalManager getInstance() {
        if (mInstance == null) {
            synchronized (StatisticalManager.class) {
                if (mInstance == null) {
                    mInstance = new StatisticalManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before any upload path, because checkUploadTime and the success callback read
     * mContext.
     */
    public void init(Context context) {
        this.mContext = context;
        mWifiAdmin = new WifiAdmin(context);
        // 对比手机信息是否变化
        StatisticalDao.isUpdateInfo(context);
        // 对比数据库中数据
        int size = checkDataSize();
        // 有待上传数据, 并且超过上传时间间隔
        if (size > 0 && checkUploadTime()) {
            integrationData();
        }
    }

    public void setCurrentPackage(String packageName) {
        this.mCurrentPackage = packageName;
        Log.i(TAG, "StatisticalManager setPackage() " + mCurrentPackage);
    }

    public String getCurrentPackage() {
        return mCurrentPackage;
    }

    /**
     * 统计开关
     *
     * @param needed
     */
    public void setStatus(boolean needed) {
        this.isNeeded = needed;
        Log.i(TAG, "StatisticalManager  setStatus() " + isNeeded);
    }

    /**
     * 数据存储
     *
     * @param measureType
     *            测量类型
     * @param measureTime
     *            测量时间 （离线数据）
     * @param model
     *            设备型号
     * @param mac
     *            MAC地址
     */
    public synchronized void statisticalPoint(int measureType, String measureTime, String model,
        String mac) {
        // When the switch is off the event is dropped without being stored.
        if (isNeeded) {
            try {
                long time = System.currentTimeMillis();
                // A null or empty measureTime keeps the current time; otherwise the text is read
                // in the default time zone, and text that does not match stores nothing.
                if (!TextUtils.isEmpty(measureTime)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format.parse(measureTime));
                    time = calendar.getTimeInMillis();
                }
                // 存储本地数据库
                StatisticalDao.insertUploadData(measureType, time, model, mac);
                // 检查存储数据(上传多条)
                if (checkDataSize() >= 50) {
                    integrationData();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 检查上传数据量
     */
    public int checkDataSize() {
        // At most 50, because the query is limited; 0 when no model is stored.
        List<UploadData> list = StatisticalDao.queryFiftyUploadData();
        return list.size();
    }

    /**
     * 检查上传时间
     */
    public boolean checkUploadTime() {
        SharedPreferences preferences =
            mContext.getSharedPreferences("statistical_data", Context.MODE_PRIVATE);
        // Defaults to 0, so before the first accepted upload the check always passes.
        long uploadTime = preferences.getLong("upload_time", 0);
        long differ = System.currentTimeMillis() - uploadTime;
        // For example, an upload saved 23 hours ago gives 82,800,000 ms, below 86,400,000, so this
        // returns false.
        return differ >= UPLOAD_TIME ? true : false;
    }

    /**
     * 数据整合并上传
     */
    public void integrationData() {
        // Uploads only over Wi-Fi with no upload in flight; otherwise rows wait for the next
        // trigger.
        if (!isUploading & mWifiAdmin.isWifiConnected()) {
            List<UploadData> uploadDatas = StatisticalDao.queryFiftyUploadData();
            uploadData(uploadDatas);
        }
    }

    /**
     * @param list
     *            需要上传的列表， 最多50条
     */
    private void uploadData(final List<UploadData> list) {
        if (isNeeded) {
            // Cleared only inside onSuccess; if the response never arrives, this stays true and
            // later calls skip uploading until the process restarts.
            isUploading = true;
            StatisticalModel statistical = StatisticalDao.queryStatisticalModel();
            statistical.setUploadData(list);
            final Gson gson = new Gson();
            final String json = gson.toJson(statistical);
            new Thread() {
                @Override
                public void run() {
                    OkHttpClientManager.getInstance().postJson(
                        "https://dev.statistics.example/api/sdkusage/create", json,
                        new OkHttpClientManager.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    ResponseModel statistical =
                                        gson.fromJson(result, ResponseModel.class);
                                    // Only code 100 with the message "success" counts as accepted;
                                    // any other reply keeps the rows and the old upload time.
                                    if (statistical.getCode() == 100
                                        && TextUtils.equals("success", statistical.getMessage())) {
                                        Log.i(TAG,
                                            "-----StatisticalManager  上传成功 删除数据-------");
                                        SharedPreferences preferences =
                                            mContext.getSharedPreferences("statistical_data",
                                                Context.MODE_PRIVATE);
                                        // Saving the time restarts the one-day interval that init
                                        // checks.
                                        preferences.edit()
                                            .putLong("upload_time", System.currentTimeMillis())
                                            .apply();
                                        StatisticalDao.deleteUploadData(list);
                                    }
                                    // Reset whether or not the reply was accepted, and also when
                                    // parsing fails.
                                    isUploading = false;
                                } catch (Exception e) {
                                    isUploading = false;
                                }
                            }
                        });
                }
            }.start();
        }
    }

}
