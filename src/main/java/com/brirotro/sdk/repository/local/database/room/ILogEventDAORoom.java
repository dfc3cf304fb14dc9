/*
 * Room generates the SQL for the log_event table from these annotations. Reads can fetch every
 * row, sort by timestamp, or cap the count to give the oldest or newest events overall or for one
 * device.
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
 * Room access to log_event; LogEventDAORoom wraps it.
 */
@Dao
public interface ILogEventDAORoom {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LogEvent... events);

    @Delete
    void delete(LogEvent... events);

    @Update
    void update(LogEvent... events);

    @Query("DELETE FROM log_event")
    void deleteAll();

    @Query("SELECT COUNT(*) FROM log_event")
    long getCount();

    /**
     * Filters on deviceName, whereas queryOldestCount(String, int) filters on deviceID.
     */
    @Query("SELECT COUNT(*) FROM log_event WHERE deviceName = :deviceName")
    long getCount(String deviceName);

    @Query("SELECT * FROM log_event")
    List<LogEvent> queryAll();

    @Query("SELECT * FROM log_event ORDER BY timestamp ASC")
    List<LogEvent> queryAllAscByTime();

    /**
     * Newest events first, at most limit of them.
     */
    @Query("SELECT * FROM log_event ORDER BY timestamp DESC LIMIT :limit")
    List<LogEvent> queryLatestCount(int limit);

    @Query("SELECT * FROM log_event ORDER BY timestamp ASC LIMIT :limit")
    List<LogEvent> queryOldestCount(int limit);

    /**
     * Gives one device's oldest events first, at most count of them.
     */
    @Query("SELECT * FROM log_event WHERE deviceID = :deviceID ORDER BY timestamp ASC LIMIT :count")
    List<LogEvent> queryOldestCount(String deviceID, int count);
}
