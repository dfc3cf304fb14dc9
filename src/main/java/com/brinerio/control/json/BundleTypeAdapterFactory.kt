/*
 * When registered with Gson, the factory answers only for Bundle types and returns an adapter that
 * goes through a JsonObject tree in both directions. Writing converts each entry's value with the
 * same Gson instance. Reading walks the tree and puts each element under its key, recursing for
 * nested objects.
 */
package com.brinerio.control.json

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Lets Gson write a Bundle as a JSON object of its entries and read such an object back into a
 * Bundle (numbers come back as Double, nested objects as Bundle).
 */
class BundleTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson ask its other factories. isAssignableFrom also accepts
        // subclasses of Bundle.
        if (!Bundle::class.java.isAssignableFrom(type.rawType)) return null
        return object : TypeAdapter<Bundle>() {
            override fun write(out: JsonWriter, value: Bundle?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                val json = JsonObject()
                for (key in value.keySet()) {
                    // Each value is converted by its runtime class, so a nested Bundle goes back
                    // through this same adapter.
                    json.add(key, gson.toJsonTree(value.get(key)))
                }
                Streams.write(json, out)
            }

            override fun read(reader: JsonReader): Bundle? {
                val element = Streams.parse(reader)
                // Any top-level value other than an object, JSON null included, reads back as a
                // null Bundle.
                return if (element.isJsonObject) toBundle(gson, element.asJsonObject) else null
            }
        } as TypeAdapter<T>
    }

    private fun toBundle(gson: Gson, json: JsonObject): Bundle {
        val bundle = Bundle()
        for ((key, element) in json.entrySet()) {
            put(gson, bundle, key, element)
        }
        return bundle
    }

    private fun put(gson: Gson, bundle: Bundle, key: String, element: JsonElement) {
        when {
            element.isJsonNull -> bundle.putString(key, null)
            element.isJsonObject -> bundle.putBundle(key, toBundle(gson, element.asJsonObject))
            // Arrays go to a raw ArrayList, so their elements keep Gson's default types instead of
            // becoming Bundles.
            element.isJsonArray -> bundle.putSerializable(key, gson.fromJson(element, ArrayList::class.java))
            element.asJsonPrimitive.isBoolean -> bundle.putBoolean(key, element.asBoolean)
            element.asJsonPrimitive.isNumber -> bundle.putDouble(key, element.asDouble)
            else -> bundle.putString(key, element.asString)
        }
    }
}
