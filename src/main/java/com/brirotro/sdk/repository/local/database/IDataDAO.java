/*
 * Defines the storage operations on VitalData samples. Rows can be inserted, updated and deleted
 * singly or in batches, counted overall or per device, and looked up by device and time or by age.
 */
package com.brirotro.sdk.repository.local.database;

import java.util.List;

/**
 * Access to the saved samples (VitalDataDAORoom on Room).
 */
public interface IDataDAO {
    void insert(VitalData data);

    void insert(VitalData[] datas);

    void update(VitalData data);

    void update(VitalData... datas);

    void delete(VitalData data);

    void delete(VitalData... datas);

    void deleteAll();

    long getCount();

    long getCount(String deviceID);

    VitalData query(String deviceID, long requestEndTime);

    List<VitalData> query(String deviceID, long requestStartTime, long requestEndTime);

    List<VitalData> queryAll();

    List<VitalData> queryAll(String deviceID);

    /**
     * The limit caps how many rows come back.
     */
    List<VitalData> queryLatestAll(long limit);

    List<VitalData> queryOldestAll(long limit);
}
