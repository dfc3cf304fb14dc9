/*
 * Room generates the SQL for the data table from these annotations. Rows belong to a device
 * through the d_id column and are ordered by the time column.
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
 * Room access to the data table (VitalDataRoom); VitalDataDAORoom wraps it.
 */
@Dao
public interface IDataDAORoom {

    /**
     * On a clash with an existing key, REPLACE removes the old row before inserting, so writing
     * the same sample again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VitalDataRoom... data);

    @Delete
    void delete(VitalDataRoom... data);

    @Update
    void update(VitalDataRoom... data);

    @Query("DELETE FROM data")
    void deleteAll();

    @Query("SELECT COUNT(*) FROM data")
    long getCount();

    @Query("SELECT COUNT(*) FROM data WHERE d_id = :deviceID")
    long getCount(String deviceID);

    /**
     * Matches the exact time and gives null when no row matches.
     */
    @Query("SELECT * FROM data WHERE d_id = :deviceID AND time = :time LIMIT 1")
    VitalDataRoom query(String deviceID, long time);

    /**
     * Both ends of the range are inclusive, and rows come back oldest first.
     */
    @Query("SELECT * FROM data WHERE d_id = :deviceID AND time >= :startTime AND time <= :endTime ORDER BY time ASC")
    List<VitalDataRoom> query(String deviceID, long startTime, long endTime);

    @Query("SELECT * FROM data")
    List<VitalDataRoom> queryAll();

    @Query("SELECT * FROM data WHERE d_id = :deviceID")
    List<VitalDataRoom> queryAll(String deviceID);

    /**
     * Newest rows first, at most limit of them.
     */
    @Query("SELECT * FROM data ORDER BY time DESC LIMIT :limit")
    List<VitalDataRoom> queryLatestAll(long limit);

    /**
     * Oldest rows first, at most limit of them.
     */
    @Query("SELECT * FROM data ORDER BY time ASC LIMIT :limit")
    List<VitalDataRoom> queryOldestAll(long limit);
}
