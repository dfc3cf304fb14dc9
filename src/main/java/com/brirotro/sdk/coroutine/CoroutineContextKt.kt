/*
 * Extension functions that look up or remove a single context element by key. They honor
 * ElementKey's polymorphic matching: a match needs either the key itself or its top base key,
 * confirmed by the key's cast. Plain keys must be the identical object.
 */
package com.brirotro.sdk.coroutine

import kotlin.coroutines.CoroutineContext

@ExperimentalStdlibApi
@SinceKotlin("1.3")
fun <E : CoroutineContext.Element> CoroutineContext.Element.getPolymorphicElement(key: CoroutineContext.Key<E>): E? {
    if (key is ElementKey<*, *>) {
        @Suppress("UNCHECKED_CAST")
        return if (key.matchesKey(this.key)) { key.tryCast(this) as? E } else null
    }
    @Suppress("UNCHECKED_CAST")
    return if (this.key === key) this as E else null
}

@ExperimentalStdlibApi
@SinceKotlin("1.3")
fun CoroutineContext.Element.minusPolymorphicKey(key: CoroutineContext.Key<*>): CoroutineContext {
    if (key is ElementKey<*, *>) {
        // The element is dropped only when both the key match and the cast succeed; otherwise it
        // is returned unchanged.
        return if (key.matchesKey(this.key) && key.tryCast(this) != null) EmptyContext else this
    }
    return if (this.key === key) EmptyContext else this
}
