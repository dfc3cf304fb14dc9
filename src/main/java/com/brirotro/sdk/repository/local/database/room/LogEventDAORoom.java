/*
 * Passes log event storage calls straight through to the Room DAO taken from VitalDatabase, and
 * implements the same interface it wraps. Insert, update and delete catch any exception and only
 * log it through LogUtils.d, so a failed write never reaches the caller. Count, deleteAll and the
 * queries let exceptions propagate.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.List;

public class LogEventDAORoom implements ILogEventDAORoom {
    /**
     * The Room-generated DAO, fetched once in the constructor; it is public and not final, so
     * calls go to whatever instance it currently holds.
     */
    public ILogEventDAORoom dao;

    public LogEventDAORoom(VitalDatabase db) {
        dao = db.getLogEventDAO();
    }

    @Override
    public void delete(LogEvent... logEventDAORooms) {
        try {
            dao.delete(logEventDAORooms);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public long getCount() {
        return dao.getCount();
    }

    @Override
    public long getCount(String deviceName) {
        return dao.getCount(deviceName);
    }

    @Override
    public void insert(LogEvent... logEventDAORooms) {
        try {
            dao.insert(logEventDAORooms);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public List<LogEvent> queryAll() {
        return dao.queryAll();
    }

    @Override
    public List<LogEvent> queryAllAscByTime() {
        return dao.queryAllAscByTime();
    }

    /**
     * queryOldestCount also has an overload taking a device ID, further down, which delegates the
     * same way.
     */
    @Override
    public List<LogEvent> queryLatestCount(int limit) {
        return dao.queryLatestCount(limit);
    }

    @Override
    public List<LogEvent> queryOldestCount(int limit) {
        return dao.queryOldestCount(limit);
    }

    @Override
    public void update(LogEvent... logEventDAORooms) {
        try {
            dao.update(logEventDAORooms);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public List<LogEvent> queryOldestCount(String deviceID, int count) {
        return dao.queryOldestCount(deviceID, count);
    }
}
