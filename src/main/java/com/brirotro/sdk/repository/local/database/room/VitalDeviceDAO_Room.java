/*
 * Implements the device DAO contract over the Room DAO taken from VitalDatabase. Each write turns
 * the VitalDevice varargs into entity rows before handing them to Room, and each read turns the
 * returned rows back into new VitalDevice objects. The string-keyed delete and query pass their
 * keys through unchanged.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.repository.local.database.IDeviceDAO;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts VitalDevice to the VitalDeviceRoom entity. The serial numbers the device DAO takes are the
 * saved devices' ids, which its callers pass (device.getId()) and save under d_id.
 */
public class VitalDeviceDAO_Room implements IDeviceDAO {

    public IDeviceDAORoom dao;

    public VitalDeviceDAO_Room(VitalDatabase db) {
        dao = db.getVitalDeviceDAO();
    }

    private VitalDeviceRoom[] convertToArray(VitalDevice... devices) {
        // A null varargs array gives a zero-length entity array, so Room is handed no rows and
        // this method does not throw. Each element must be non-null, because the entity
        // constructor reads from it.
        VitalDeviceRoom[] rooms = new VitalDeviceRoom[devices == null ? 0 : devices.length];
        for (int i = 0; i < rooms.length; i++) {
            rooms[i] = new VitalDeviceRoom(devices[i]);
        }
        return rooms;
    }

    private List<VitalDevice> convertToList(List<VitalDeviceRoom> rooms) {
        List<VitalDevice> devices = new ArrayList<>();
        // A null row list becomes an empty list. Every call returns a new list, so callers may
        // change it without touching Room's results.
        if (rooms == null) return devices;
        for (VitalDeviceRoom room : rooms) {
            devices.add(room.toVitalDevice());
        }
        return devices;
    }

    @Override
    public void insert(VitalDevice... device) {
        dao.insert(convertToArray(device));
    }

    @Override
    public void update(VitalDevice... device) {
        dao.update(convertToArray(device));
    }

    @Override
    public void delete(VitalDevice... device) {
        dao.delete(convertToArray(device));
    }

    @Override
    public void delete(String... snList) {
        // The keys go to Room as they are, with no lookup or conversion, so they must already be
        // the stored d_id values.
        dao.delete(snList);
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public List<VitalDevice> queryAll() {
        return convertToList(dao.queryAll());
    }

    @Override
    public List<VitalDevice> query(String... snList) {
        return convertToList(dao.query(snList));
    }
}
