package com.brirotro.sdk.result

/**
 * State of a server call for the screens: loading, its data, or the failure text.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Failure(val t: String) : ApiResult<Nothing>() {
        val message: String get() = t
        val error: String get() = t
    }

    object Loading : ApiResult<Nothing>()
}
