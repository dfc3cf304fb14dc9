/*
 * Room database declaring four entity tables; Room generates the abstract DAO getters, and each
 * DAO wrapper takes its DAO from one getter.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Changing any listed entity requires raising version, and Room then needs a migration to open
 * existing database files.
 */
@Database(entities = {VitalDataRoom.class, VitalDeviceRoom.class, LogEvent.class, CloudEventRoom.class}, version = 6, exportSchema = true)
public abstract class VitalDatabase extends RoomDatabase {
    public abstract IDeviceDAORoom getVitalDeviceDAO();

    public abstract IDataDAORoom getVitalDataDAO();

    public abstract ILogEventDAORoom getLogEventDAO();

    public abstract ICloudEventDAORoom getCloudEventDAO();

}
