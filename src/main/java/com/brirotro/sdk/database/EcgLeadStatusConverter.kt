/*
 * A Room type converter that turns an ECGLeadStatus into a JSON string and back with Gson, so the
 * status fits a text column. Writing uses Json.gson(), while reading uses a default Gson instance.
 */
package com.brirotro.sdk.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.brinerio.control.json.Json

class EcgLeadStatusConverter {
    @TypeConverter
   public fun serialize(value: ECGLeadStatus): String {
        val gson = Json.gson()
        return gson.toJson(value)
    }

    @TypeConverter
    public fun deserialize(value: String): ECGLeadStatus {
        val gson = Gson()
        return gson.fromJson(value, ECGLeadStatus::class.java)
    }


}
