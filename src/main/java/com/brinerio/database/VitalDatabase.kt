package com.brinerio.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brirotro.sdk.database.EcgData
import com.brirotro.sdk.database.EcgDataDao
import com.brirotro.sdk.database.EcgLeadStatusDao
import com.brirotro.sdk.database.EcgLeadStatusDataRoom

/**
 * The app's Room database ("vigo_vital_db", opened by VitalDatabaseHolder): the ECG samples kept
 * for upload and the lead status log.
 */
@Database(entities = [EcgData::class, EcgLeadStatusDataRoom::class], version = 2, exportSchema = false)
abstract class VitalDatabase : RoomDatabase() {

    abstract fun ecgDataDao(): EcgDataDao

    abstract fun ecgLeadStatusDao(): EcgLeadStatusDao
}
