/*
 * Mutable record of a non-null patch ID and its isReplaceDevice flag.
 */
package com.brinerio.models

data class DeviceInfo(var patchId : String, var isReplaceDevice : Boolean) {
}
