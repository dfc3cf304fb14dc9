package com.brirotro.sdk.result

/**
 * State of a device operation for the screens: loading, its value, or the error text.
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()

    /**
     * Error and Loading extend Result<Nothing>, which out T lets stand for any Result<T>.
     */
    data class Error(val message: String) : Result<Nothing>()

    object Loading : Result<Nothing>()
}
