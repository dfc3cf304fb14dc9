package com.brinerio.models

import com.google.gson.annotations.SerializedName

/**
 * Holds a nullable validity flag and message, both defaulting to null, which Gson binds to the
 * same-named JSON keys.
 */
data class ValidPatchResponse (@SerializedName("isValid")     var isValid: Boolean? = null, @SerializedName("message") var message : String? = null)
