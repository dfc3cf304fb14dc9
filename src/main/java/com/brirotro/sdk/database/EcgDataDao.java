/*
 * Declares the Room queries over the ecg_data table, keyed by the time column. Insert methods
 * replace rows on conflict. lastRetrieveAt records when a row was last handed out, and
 * queryPendingRetrieve uses it to pick rows that are due again.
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
public interface EcgDataDao {
    /**
     * Returns at most the 100 oldest rows, ordered by ascending time.
     */
    @Query("Select * from ecg_data order by time asc limit 100")
    @Nullable
    List<EcgData> queryAll();

    @Query("select count(*) from ecg_data")
    long getCount();

    /**
     * REPLACE means a row whose key matches an existing one overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<EcgData> allList);

    @Query("Delete From ecg_data WHERE time = :time")
    void deleteByTime(long time);

    @Query("Delete From ecg_data")
    void deleteAll();

    /**
     * A row qualifies if it was never retrieved or if more than waitThreshold has passed since.
     * With currTime 10000 and waitThreshold 3000, lastRetrieveAt 6000 qualifies (4000 > 3000) but
     * 8000 does not. The result is capped at 1000 rows, oldest first.
     */
    @Query("Select * from ecg_data where lastRetrieveAt is null or (:currTime - lastRetrieveAt) > :waitThreshold order by time asc limit 1000")
    @Nullable
    List<EcgData> queryPendingRetrieve(long currTime, long waitThreshold);

    @Delete
    void deleteEntities(@NotNull EcgData... ecgData2s);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEntities(@NotNull EcgData... entity);

    @Update
    void updateEntities(@NotNull EcgData... ecgData2s);

    @Query("Delete From ecg_data where time in (:timeList)")
    void deleteByTimes(@NotNull List<Long> timeList);


    @Query("Update ecg_data SET lastRetrieveAt=:sentAt where time = :time")
    void updateRetrieveAt(long sentAt, long time);

    /**
     * There is no ORDER BY, so the order of rows across pages is whatever SQLite returns.
     */
    @Query("Select * from ecg_data LIMIT :limit OFFSET :offSet")
    @Nullable List<EcgData> queryPage(int limit, int offSet);

    /**
     * Stamps the same sentAt on every row whose time is in the list; times with no row are
     * ignored.
     */
    @Query("Update ecg_data SET lastRetrieveAt=:sentAt where time in (:timeList)")
    void updateRetrieveAtByTimes(@NotNull List<Long> timeList, long sentAt);
}
