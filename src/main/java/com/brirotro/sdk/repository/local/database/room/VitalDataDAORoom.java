/*
 * Adapts the IDataDAO contract, which works on VitalData, to the Room DAO, which works on
 * VitalDataRoom entities. Each write wraps its input in new VitalDataRoom objects, and each read
 * wraps results in new VitalData objects, through the two private converters. Writes catch any
 * exception and print its stack trace with VitalLog.printE. The list queries without a time range
 * log with LogUtils.d and return an empty list. The single-row and ranged queries and the counts
 * let exceptions propagate.
 */
package com.brirotro.sdk.repository.local.database.room;

import android.util.Log;

import androidx.room.Transaction;

import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.common.utils.log.VitalLog;
import com.brirotro.sdk.repository.local.database.IDataDAO;
import com.brirotro.sdk.repository.local.database.VitalData;

import java.util.ArrayList;
import java.util.List;

public class VitalDataDAORoom implements IDataDAO {

    /**
     * Room-generated DAO fetched from the database in the constructor; every method delegates to
     * it.
     */
    public IDataDAORoom dao;

    public VitalDataDAORoom(VitalDatabase db) {
        dao = db.getVitalDataDAO();
    }

    /**
     * Builds an array of the same length, with one VitalDataRoom per input in the same order. When
     * ListUtils.isEmpty reports the input empty it returns a zero-length array, so the DAO call
     * receives no rows.
     */
    private VitalDataRoom[] convertToArray(VitalData... datas) {
        if (ListUtils.isEmpty(datas)) return new VitalDataRoom[]{};
        VitalDataRoom[] rooms = new VitalDataRoom[datas.length];
        for (int i = 0; i < datas.length; i++) {
            rooms[i] = new VitalDataRoom(datas[i]);
        }
        return rooms;
    }

    /**
     * Returns a new ArrayList each time, empty when ListUtils.isEmpty reports the input empty, so
     * the list queries hand back a list rather than null from this step.
     */
    private List<VitalData> convertToList(List<VitalDataRoom> rooms) {
        List<VitalData> datas = new ArrayList<>();
        if (ListUtils.isEmpty(rooms)) return datas;
        for (int i = 0; i < rooms.size(); i++) {
            datas.add(new VitalData(rooms.get(i)));
        }
        return datas;
    }

    @Override
    public void delete(VitalData data) {
        try {
            dao.delete(new VitalDataRoom(data));
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }

    @Override
    public void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }

    @Override
    public long getCount() {
        return dao.getCount();
    }

    @Override
    public void insert(VitalData data) {
        try {
            dao.insert(new VitalDataRoom(data));
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }

    @Override
    public VitalData query(String deviceID, long requestEndTime) {
        // When no row matches, the DAO result is null and is returned as null rather than wrapped,
        // so callers must check it.
        VitalDataRoom roomData = dao.query(deviceID, requestEndTime);
        return roomData == null ? null : new VitalData(roomData);
    }

    @Override
    public List<VitalData> queryAll() {
        // Starts as an empty list so that if the DAO throws, the catch leaves it in place and the
        // method returns an empty list instead of failing.
        List<VitalDataRoom> rooms = new ArrayList<>();
        try {
            rooms = dao.queryAll();
        } catch (Exception e) {
            LogUtils.d(Log.getStackTraceString(e));
        }
        return convertToList(rooms);
    }

    @Override
    public List<VitalData> queryAll(String deviceID) {
        List<VitalDataRoom> rooms = new ArrayList<>();
        try {
            rooms = dao.queryAll(deviceID);
        } catch (Exception e) {
            LogUtils.d(Log.getStackTraceString(e));
        }
        return convertToList(rooms);
    }

    @Override
    public List<VitalData> queryLatestAll(long limit) {
        List<VitalDataRoom> rooms = new ArrayList<>();
        try {
            rooms = dao.queryLatestAll(limit);
        } catch (Exception e) {
            LogUtils.d(Log.getStackTraceString(e));
        }
        return convertToList(rooms);
    }

    @Override
    public List<VitalData> queryOldestAll(long limit) {
        List<VitalDataRoom> rooms = new ArrayList<>();
        try {
            rooms = dao.queryOldestAll(limit);
        } catch (Exception e) {
            LogUtils.d(Log.getStackTraceString(e));
        }
        return convertToList(rooms);
    }

    @Override
    public void update(VitalData data) {
        try {
            dao.update(new VitalDataRoom(data));
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }

    @Override
    public long getCount(String deviceID) {
        return dao.getCount(deviceID);
    }

    @Transaction
    @Override
    public void delete(VitalData... datas) {
        try {
            VitalDataRoom[] rooms = convertToArray(datas);
            dao.delete(rooms);
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }

    }

    @Override
    public void insert(VitalData[] datas) {
        try {
            VitalDataRoom[] rooms = convertToArray(datas);
            dao.insert(rooms);
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }

    @Override
    public List<VitalData> query(String deviceID, long requestStartTime, long requestEndTime) {
        // This call has no try block, unlike the other list queries, so a DAO exception reaches
        // the caller; an empty result still becomes an empty list.
        List<VitalDataRoom> rooms = dao.query(deviceID, requestStartTime, requestEndTime);
        return convertToList(rooms);
    }

    @Override
    public void update(VitalData... datas) {
        try {
            VitalDataRoom[] rooms = convertToArray(datas);
            dao.update(rooms);
        } catch (Exception e) {
            VitalLog.printE(Log.getStackTraceString(e));
        }
    }
}
