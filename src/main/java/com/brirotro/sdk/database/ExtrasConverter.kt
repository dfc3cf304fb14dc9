/*
 * Room type converters that save a string-keyed map as a JSON string and read it back, making a
 * new Gson object on every call.
 */
package com.brirotro.sdk.database

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import java.lang.reflect.Type

class ExtrasConverter {
    @TypeConverter
    fun mapToJson(cl: HashMap<String, Any>): String {
        return Gson().toJson(cl)
    }

    @TypeConverter
    fun jsonToMap(value: String) : HashMap<String, Any> {
        // The TypeToken keeps the generic map type; Gson reads untyped values back in its default
        // types, so a stored 5 returns as the Double 5.0.
        val type: Type = object : TypeToken<HashMap<String, Any>>() {}.type
        return Gson().fromJson(value, type)
    }
}
