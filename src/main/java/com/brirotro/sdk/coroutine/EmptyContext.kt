/*
 * Context holding no elements. Lookups return null, fold returns its initial value, adding a
 * context returns that context, and removing a key returns itself.
 */
package com.brirotro.sdk.coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

@SinceKotlin("1.3")
object EmptyContext : CoroutineContext, Serializable {
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun readResolve(): Any = EmptyContext
    private const val serialVersionUID: Long = 0
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial
    override fun plus(context: CoroutineContext): CoroutineContext = context
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
