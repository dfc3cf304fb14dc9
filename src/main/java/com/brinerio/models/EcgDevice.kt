/*
 * Serializable ECG device entry whose equality and hash depend only on id, so the same device seen
 * with a new rssi or name matches.
 */
package com.brinerio.models

import java.io.Serializable

class EcgDevice(
    var id: String? = null,
    var name: String? = null,
    var rssi: Int = 0,
    var extras: Map<String, Any>? = null
) : Serializable {

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false
        val device = obj as EcgDevice?
        if (id != device!!.id) return false
        return true
    }

    override fun hashCode(): Int {
        // Agrees with equals: a null id hashes to 0, and two devices with null ids compare equal.
        return if (id != null) id.hashCode() else 0
    }
}
