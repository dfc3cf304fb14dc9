/*
 * Keeps one shared Gson, built with complex map key serialization, HTML escaping off, pretty
 * printing and the BundleTypeAdapterFactory, and merges several JSONObjects into a new one.
 */
package com.brinerio.control.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

object Json {
    private val gson: Gson =
        GsonBuilder()
            .enableComplexMapKeySerialization()
            .disableHtmlEscaping()
            .registerTypeAdapterFactory(BundleTypeAdapterFactory())
            .setPrettyPrinting()
            .create()

    fun gson(): Gson {
        return gson
    }

    /**
     * Later arguments win on duplicate keys, so merging {a:1} then {a:2} gives {a:2}; with no
     * arguments the result is empty.
     */
    fun merge(vararg jsonObjects: JSONObject): JSONObject {
        val json = JSONObject()
        for (jsonObject in jsonObjects) {
            for (key in jsonObject.keys()) {
                json.put(key, jsonObject.get(key))
            }
        }
        return json
    }
}
