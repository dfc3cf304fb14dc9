package com.brinerio.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brirotro.sdk.database.EcgData
import com.brirotro.sdk.database.EcgDataDao
import com.brirotro.sdk.database.EcgLeadStatusConverter
import com.brirotro.sdk.database.EcgLeadStatusDao
import com.brirotro.sdk.database.EcgLeadStatusDataRoom
import com.brirotro.sdk.database.ExtrasConverter

/**
 * The app's Room database ("vigo_vital_db", opened by VitalDatabaseHolder): the ECG samples kept
 * for upload and the lead status log. The entities name their converters on constructor parameters,
 * where Room does not look, so the database names them (the extras map, a lead status as its JSON).
 */
@Database(entities = [EcgData::class, EcgLeadStatusDataRoom::class], version = 2, exportSchema = false)
@TypeConverters(ExtrasConverter::class, EcgLeadStatusConverter::class)
abstract class VitalDatabase : RoomDatabase() {

    /**
     * Room generates both DAOs. A change to either entity's columns needs a higher database
     * version, because Room checks the stored schema against it when it opens.
     */
    abstract fun ecgDataDao(): EcgDataDao

    abstract fun ecgLeadStatusDao(): EcgLeadStatusDao
}
