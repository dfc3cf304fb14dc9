package com.brirotro.sdk.util4

import androidx.lifecycle.MutableLiveData

/**
 * LiveData holding the latest status of a request (loading, success or failure) for the screens.
 */
open class StatusLiveData<T> : MutableLiveData<T>()
