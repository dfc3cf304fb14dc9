/*
 * Persists the statistical record in the local database: one model row with the app id and its
 * phone info, plus pending upload rows linked to model id 1. isUpdateInfo creates the record on
 * first run and otherwise rewrites changed fields. insertUploadData adds events, skipping any
 * whose timestamp is already stored. The query methods feed the manager's batch upload, and
 * deleteUploadData removes the rows that were sent. Lookups after creation use id 1 for the model
 * and phone rows.
 */
package com.ellelor.communication.base.statistical.dao;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ellelor.communication.base.statistical.StatisticalManager;
import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;
import com.ellelor.communication.base.statistical.model.PhoneInfo;
import com.ellelor.communication.base.statistical.model.StatisticalModel;
import com.ellelor.communication.base.statistical.model.UploadData;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticalDao {

    private static final String TAG = "StatisticalDao";

    /**
     * Returns true on first run or when any stored field differs; the manager's init ignores the
     * result.
     */
    public static boolean isUpdateInfo(Context context) {
        StatisticalModel statistical = DataSupport.findFirst(StatisticalModel.class);
        boolean isUpdate = false;
        if (statistical == null) {
            // 保存到数据库
            insertPhoneInfo(context);
            isUpdate = true;
        } else {
            isUpdate = UpdatePhoneInfo(context, statistical);
        }
        return isUpdate;
    }

    /**
     * 更新手机信息
     */
    private static boolean UpdatePhoneInfo(Context context, StatisticalModel statistical) {
        // The fresh objects receive only the values that changed, then are written over row 1 of
        // each table.
        StatisticalModel model = new StatisticalModel();
        boolean isUpdate = false;
        String currentPackage = StatisticalManager.getInstance().getCurrentPackage();
        String appidStore = statistical.getAppId();
        // Same app id rule as insertPhoneInfo: the manager's current package if set, else the
        // context's package name.
        String appid = currentPackage == null ? context.getPackageName() : currentPackage;
        if (!TextUtils.equals(appidStore, appid)) {
            model.setAppId(appid);
            isUpdate = true;
        }
        PhoneInfo info = new PhoneInfo();
        List<PhoneInfo> list = DataSupport.where("statisticalmodel_id = ?", "1").find(PhoneInfo.class);
        // Reads the phone info row linked to model 1, which insertPhoneInfo saved on first run.
        PhoneInfo infoStore = list.get(0);
        if (!TextUtils.equals(infoStore.getPhoneId(), iHealthDevicesManager.getInstance().getSDKInfo().getUuid())) {
            info.setPhoneId(iHealthDevicesManager.getInstance().getSDKInfo().getUuid());
            isUpdate = true;
        }
        if (!TextUtils.equals(infoStore.getLan(), Locale.getDefault().getLanguage())) {
            info.setLan(Locale.getDefault().getLanguage());
            isUpdate = true;
        }

        if (!TextUtils.equals(infoStore.getRegion(), Locale.getDefault().getCountry())) {
            info.setRegion(Locale.getDefault().getCountry());
            isUpdate = true;
        }
        if (!TextUtils.equals(infoStore.getModel(), Build.MODEL)) {
            info.setModel(Build.MODEL);
            isUpdate = true;
        }
        if (!TextUtils.equals(infoStore.getOs_ver(), Build.VERSION.RELEASE)) {
            info.setOs_ver(Build.VERSION.RELEASE);
            isUpdate = true;
        }
        // Runs even when nothing changed, in which case no field was set on info or model.
        info.update(1);
        model.setPhoneInfo(info);
        model.update(1);
        return isUpdate;
    }

    private static void insertPhoneInfo(Context context) {
        PhoneInfo info = new PhoneInfo();
        info.setPhoneId(iHealthDevicesManager.getInstance().getSDKInfo().getUuid());
        info.setLan(Locale.getDefault().getLanguage());
        info.setRegion(Locale.getDefault().getCountry());
        info.setModel(Build.MODEL);
        info.setOs_ver(Build.VERSION.RELEASE);
        // Saved first so the phone info has a stored row before the model that references it.
        info.save();
        StatisticalModel model = new StatisticalModel();
        String currentPackage = StatisticalManager.getInstance().getCurrentPackage();
        // 设置appId
        model.setAppId(currentPackage == null ? context.getPackageName() : currentPackage);
        model.setPhoneInfo(info);
        model.save();
    }

    /**
     * 向数据库 存储上传数据
     */
    public static void insertUploadData(int measureType, long measureTime, String model,
        String mac) {
        // Looks for a pending row with the same timestamp; if one exists, the new event is dropped
        // whatever its type, model or MAC, so two offline readings both at 08:00:00 keep only the
        // first.
        List<UploadData> uploadDatas =
            DataSupport
                .where("statisticalmodel_id = ? and measureTime = ?", "1",
                    String.valueOf(measureTime)).limit(50).find(UploadData.class);
        if (uploadDatas == null || uploadDatas.size() == 0) {
            UploadData data = new UploadData();
            data.setMeasureType(measureType);
            data.setMeasureTime(measureTime);
            data.setModel(model);
            data.setMac(mac);
            // Links the row to the first stored model, which isUpdateInfo creates during init.
            data.setStatisticalModel(DataSupport.findFirst(StatisticalModel.class));
            data.save();
            Log.i(TAG, "统计： insertUploadData  " + data.toString());
        }
    }

    /**
     * @return 查询数据库中的信息
     */
    public static StatisticalModel queryStatisticalModel() {
        try {
            StatisticalModel model = DataSupport.findFirst(StatisticalModel.class);
            if (model == null) {
                // With no stored record an empty model is sent, and any exception returns null
                // instead of a model.
                return new StatisticalModel();
            }
            List<PhoneInfo> list = DataSupport.where("statisticalmodel_id = ?", "1").find(PhoneInfo.class);
            model.setPhoneInfo(list.get(0));
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 返回前50上传数据
     */
    public static List<UploadData> queryFiftyUploadData() {
        // Returned empty when no model is stored or the query throws, so callers see a size of 0
        // rather than an exception.
        List<UploadData> result = new ArrayList<UploadData>();
        try {
            StatisticalModel model = DataSupport.findFirst(StatisticalModel.class);
            if (model == null) {
                return result;
            }
            // At most 50 rows per call; no order is requested, so which 50 depends on the
            // database.
            List<UploadData> datas = DataSupport.where("statisticalmodel_id = ?", "1").limit(50)
                    .find(UploadData.class);
            return datas;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * 删除已上传的数据
     */
    public static void deleteUploadData(List<UploadData> datas) {
        for (int i = 0; i < datas.size(); i++) {
            UploadData data = datas.get(i);
            // Rows not marked saved are skipped, so items already deleted or never stored cause no
            // delete.
            if (data.isSaved()) {
                data.delete();
            }
        }
    }

}
