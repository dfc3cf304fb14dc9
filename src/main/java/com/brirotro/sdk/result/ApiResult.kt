package com.brirotro.sdk.result

/**
 * The state of a server call as the screens observe it: loading, succeeded with its data, or
 * failed with a message.
 */
sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>()

    /**
     * Failure and Loading extend ApiResult<Nothing>, which out T lets stand for any ApiResult<T>.
     */
    data class Failure(val message: String) : ApiResult<Nothing>()

    object Loading : ApiResult<Nothing>()
}
