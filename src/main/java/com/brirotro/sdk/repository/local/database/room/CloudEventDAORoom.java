/*
 * Adapts the Room DAO for the cloud_event table to the CloudEvent model. Each write converts
 * CloudEvent objects to CloudEventRoom rows with CloudEvent.toRoom and hands the array to the Room
 * DAO. Each query converts the returned rows back with CloudEvent.fromRoom. The insert, update and
 * delete methods catch any exception and only log it, while the count, deleteAll and query methods
 * let exceptions propagate to the caller.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

import kotlin.collections.ArrayDeque;

public class CloudEventDAORoom implements ICloudEventDAO {
    /**
     * Fetched once from VitalDatabase in the constructor and shared by every method below.
     */
    public ICloudEventDAORoom dao;

    public CloudEventDAORoom(VitalDatabase database) {
        dao = database.getCloudEventDAO();
    }

    private CloudEvent convertFromRoom(CloudEventRoom event_room) {
        return CloudEvent.fromRoom(event_room);
    }

    private List<CloudEvent> convertFromRoomList(List<CloudEventRoom> eventRoomList) {
        // Kotlin's ArrayDeque serves as the List, and the results keep the row order the DAO
        // returned.
        List<CloudEvent> results = new ArrayDeque<>();
        for (CloudEventRoom eventRoom : eventRoomList) {
            results.add(convertFromRoom(eventRoom));
        }
        return results;
    }

    private CloudEventRoom convertToRoom(CloudEvent s) {
        return CloudEvent.toRoom(s);
    }

    @Override
    public void delete(CloudEvent... eventList) {
        try {
            // All conversions run before the single DAO call, so one failing conversion stops the
            // whole batch: nothing is deleted and the exception is only logged. Insert and update
            // follow the same pattern.
            CloudEventRoom[] eventRoomList = new CloudEventRoom[eventList.length];
            for (int i = 0; i < eventList.length; i++) {
                eventRoomList[i] = convertToRoom(eventList[i]);
            }
            dao.delete(eventRoomList);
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
    public void insert(CloudEvent... eventList) {
        try {
            CloudEventRoom[] eventRoomList = new CloudEventRoom[eventList.length];
            for (int i = 0; i < eventList.length; i++) {
                eventRoomList[i] = convertToRoom(eventList[i]);
            }
            dao.insert(eventRoomList);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public List<CloudEvent> query(String deviceID) {
        return convertFromRoomList(dao.query(deviceID));
    }

    @Override
    public List<CloudEvent> queryAll() {
        return convertFromRoomList(dao.queryAllAscById());
    }

    @Override
    public List<CloudEvent> queryOldestCount(int count) {
        // This returns at most count events with the lowest ids. For example, count 10 over 25
        // stored rows gives the first 10 ids in ascending order. In SQLite a negative LIMIT means
        // no limit.
        return convertFromRoomList(dao.queryOldestCount(count));
    }

    @Override
    public void update(CloudEvent... eventList) {
        try {
            CloudEventRoom[] eventRoomList = new CloudEventRoom[eventList.length];
            for (int i = 0; i < eventList.length; i++) {
                eventRoomList[i] = convertToRoom(eventList[i]);
            }
            dao.update(eventRoomList);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public long getCount(String deviceId) {
        // Counts only the rows whose sensorId equals deviceId.
        return dao.getCount(deviceId);
    }
}
