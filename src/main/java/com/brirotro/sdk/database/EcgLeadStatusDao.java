/*
 * Declares the Room queries over the ecg_lead_status table. Inserts, deletes and updates name
 * EcgLeadStatusDataRoom as the target entity, which lets callers pass the smaller DeviceLeadData
 * type directly. Rows are keyed and deleted by time.
 */
package com.brirotro.sdk.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface EcgLeadStatusDao {
    /**
     * Returns the 100 oldest rows, ordered by ascending time; with no rows it is an empty list.
     */
    @Query("Select * from ecg_lead_status order by time asc limit 100")
    @NotNull List<EcgLeadStatusDataRoom> queryAll();

    @Query("select count(*) from ecg_lead_status")
    long getCount();

    /**
     * Room maps each DeviceLeadData's fields onto EcgLeadStatusDataRoom columns, and REPLACE
     * overwrites a conflicting row.
     */
    @Insert(entity = EcgLeadStatusDataRoom.class, onConflict = OnConflictStrategy.REPLACE)
    void insertItems(List<DeviceLeadData> leadDataList);

    @Insert(entity = EcgLeadStatusDataRoom.class, onConflict = OnConflictStrategy.REPLACE)
    void insertItem(DeviceLeadData leadData);

    @Query("Delete From ecg_lead_status WHERE time = :time")
    void deleteByTime(long time);

    @Query("Delete From ecg_lead_status")
    void deleteAll();

    /**
     * DeviceLeadData carries no id, so Room's generated delete matches rows by their data column.
     */
    @Delete(entity = EcgLeadStatusDataRoom.class)
    void deleteItem(DeviceLeadData item);

    /**
     * Uses the same matching as deleteItem for each element in the list.
     */
    @Delete(entity = EcgLeadStatusDataRoom.class)
    void deleteItems(@NotNull List<DeviceLeadData> item);

    @Update(entity = EcgLeadStatusDataRoom.class)
    void updateEntities(@NotNull EcgLeadStatusDataRoom... ecgData2s);

    /**
     * Removes every row whose time is in the list; an absent time does nothing.
     */
    @Query("Delete From ecg_lead_status where time in (:timeList)")
    void deleteByTimes(@NotNull List<Long> timeList);
}
