/*
 * Room DAO for the cloud_event table. Room generates its implementation from the annotated SQL and
 * entity methods.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ICloudEventDAORoom {

    /**
     * With REPLACE, a row whose id already exists overwrites the stored row. An id of 0 counts as
     * unset and receives a generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CloudEventRoom... data);

    /**
     * Delete and Update find rows by the id primary key. Update then overwrites the other columns
     * with the passed values.
     */
    @Delete
    void delete(CloudEventRoom... data);

    @Update
    void update(CloudEventRoom... data);

    @Query("DELETE FROM cloud_event")
    void deleteAll();

    @Query("SELECT COUNT(*) FROM cloud_event")
    long getCount();

    @Query("SELECT COUNT(*) FROM cloud_event where sensorId = :deviceId")
    long getCount(String deviceId);

    @Query("SELECT * FROM cloud_event WHERE sensorId = :deviceId")
    List<CloudEventRoom> query(String deviceId);

    @Query("SELECT * FROM cloud_event")
    List<CloudEventRoom> queryAll();

    @Query("SELECT * FROM cloud_event ORDER BY id ASC")
    List<CloudEventRoom> queryAllAscById();

    /**
     * Returns rows newest id first. With ids 1 to 5 and count 2, this gives 5 then 4, while
     * queryOldestCount gives 1 then 2.
     */
    @Query("SELECT * FROM cloud_event ORDER BY id DESC LIMIT :count")
    List<CloudEventRoom> queryLatestCount(int count);

    @Query("SELECT * FROM cloud_event ORDER BY id ASC LIMIT :count")
    List<CloudEventRoom> queryOldestCount(int count);

}
