/*
 * Key for a subtype element that also answers to its base key. It holds a cast function, so
 * callers can check both the key and the element's actual type.
 */
package com.brirotro.sdk.coroutine

import kotlin.coroutines.CoroutineContext

@SinceKotlin("1.3")
@ExperimentalStdlibApi
abstract class ElementKey<B: CoroutineContext.Element, E: B>(baseKey: CoroutineContext.Key<B>,
                                                         private val safeCast: (element: CoroutineContext.Element) -> E?) : CoroutineContext.Key<E> {
        /**
         * Chained ElementKeys collapse to the first base that is not an ElementKey. A key for a
         * sub-subtype therefore still matches the root key.
         */
        private val topKey: CoroutineContext.Key<*> = if (baseKey is ElementKey<*, *>) baseKey.topKey else baseKey

        fun matchesKey(key: CoroutineContext.Key<*>): Boolean = key === this || topKey === key

        fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)

}
