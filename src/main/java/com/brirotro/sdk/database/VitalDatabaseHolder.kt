/*
 * Owns the process-wide VitalDatabase that Room builds and lets callers read or replace it.
 * initialize must run first. Before that, getDatabase returns null and getDao throws at its !!
 * dereference. The nested migration upgrades schema version 1 to 2 by rebuilding the ecg_data and
 * temp_data tables.
 */
package com.brirotro.sdk.database

import android.content.Context
import android.os.Handler
import android.os.Message
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.brinerio.database.VitalDatabase

class VitalDatabaseHolder private constructor() : Handler.Callback {

    /**
     * Returning false reports that no message was handled here.
     */
    override fun handleMessage(msg: Message): Boolean {
        return false
    }

    companion object {
        private var database: VitalDatabase? = null
        private var appContext: Context? = null

        fun getDatabase(): VitalDatabase? = database

        fun getDao(): EcgDataDao? = getDatabase()!!.ecgDataDao()

        /**
         * Room gets the passed context, not the stored appContext. allowMainThreadQueries lets
         * queries run on the UI thread. For any version change with no registered migration,
         * fallbackToDestructiveMigration wipes the data instead of failing.
         */
        fun initialize(context: Context) {
            appContext = context.applicationContext
            updateDatabase(Room.databaseBuilder(context, VitalDatabase::class.java, "vigo_vital_db")
                .allowMainThreadQueries()
                .addMigrations(Migration1To2())
                .fallbackToDestructiveMigration()
                .build())
        }

        fun updateDatabase(database: VitalDatabase?) {
            this.database = database
        }

        internal class Migration1To2 : Migration(1, 2) {
            /**
             * Each table is rebuilt by create, copy, drop and rename, making time or recordedTime
             * the primary key. Old rows that share a time value therefore make the INSERT fail.
             * The unique indexes have no IF NOT EXISTS, so they fail if they already exist.
             */
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `ecg_data_new` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `extras` TEXT, PRIMARY KEY(`time`))")
                database.execSQL("INSERT INTO 'ecg_data_new' (id, time, extras) SELECT id, time, extras FROM 'ecg_data'")
                database.execSQL("DROP TABLE 'ecg_data'")
                database.execSQL("ALTER TABLE 'ecg_data_new' RENAME TO 'ecg_data'")
                database.execSQL("CREATE TABLE IF NOT EXISTS `temp_data_new` (`rawWithoutOffset` REAL, `rawTemperature` REAL NOT NULL, `displayTemperature` REAL NOT NULL, `temperatureStatus` TEXT, `batteryLevel` INTEGER, `fwVersion` TEXT, `recordedTime` REAL, `cachedData` TEXT, PRIMARY KEY(`recordedTime`))")
                database.execSQL("INSERT INTO 'temp_data_new' (rawWithoutOffset, rawTemperature, displayTemperature, temperatureStatus, batteryLevel, fwVersion, recordedTime, cachedData) SELECT rawWithoutOffset, rawTemperature, displayTemperature, temperatureStatus, batteryLevel, fwVersion, recordedTime, cachedData FROM 'temp_data'")
                database.execSQL("DROP TABLE 'temp_data'")
                database.execSQL("ALTER TABLE 'temp_data_new' RENAME TO 'temp_data'")
                database.execSQL("CREATE UNIQUE INDEX index_ecg_data_time ON ecg_data (time)")
                database.execSQL("CREATE UNIQUE INDEX index_temp_data_time ON temp_data (recordedTime)")
            }
        }
    }
}
