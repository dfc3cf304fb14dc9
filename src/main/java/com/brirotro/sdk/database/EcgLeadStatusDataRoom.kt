package com.brirotro.sdk.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.io.Serializable

/**
 * The time default applies only to raw SQL inserts that omit it; Room always writes
 * leadChangeTime.
 */
@Entity(tableName = "ecg_lead_status")
data class EcgLeadStatusDataRoom(
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    @ColumnInfo(name = "time",defaultValue = "(strftime('%s', 'now'))")
    val leadChangeTime: Long,
    @ColumnInfo(name = "data")
    @TypeConverters(EcgLeadStatusConverter::class)
    var data: String
    ): Serializable
