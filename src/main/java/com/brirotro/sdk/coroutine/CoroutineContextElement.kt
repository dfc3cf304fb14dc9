/*
 * Base class for a coroutine context element that keeps the key it is looked up by as a
 * constructor property.
 */
package com.brirotro.sdk.coroutine

import kotlin.coroutines.CoroutineContext

@SinceKotlin("1.3")
abstract class CoroutineContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
