/*
 * Room generates the SQL for the device table from these annotations. Rows can be removed either
 * as entities or by their d_id values.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room access to the device table; VitalDeviceDAO_Room wraps it.
 */
@Dao
public interface IDeviceDAORoom {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VitalDeviceRoom... devices);

    @Update
    void update(VitalDeviceRoom... devices);

    @Delete
    void delete(VitalDeviceRoom... devices);

    /**
     * Deletes by device id instead of by entity. Ids with no matching row are simply skipped.
     */
    @Query("DELETE FROM device WHERE d_id IN (:idList)")
    void delete(String... idList);

    @Query("DELETE FROM device")
    void deleteAll();

    @Query("SELECT * FROM device")
    List<VitalDeviceRoom> queryAll();

    /**
     * Gives one row per id found, with no ordering set.
     */
    @Query("SELECT * FROM device WHERE d_id IN (:idList)")
    List<VitalDeviceRoom> query(String... idList);
}
