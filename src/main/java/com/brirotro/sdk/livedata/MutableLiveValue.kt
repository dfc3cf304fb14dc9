package com.brirotro.sdk.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData value that its owner sets and the screens observe.
 */
open class MutableLiveValue<T> : MutableLiveData<T>()
