/*
 * Constant value wrapping any object, private with no accessor.
 */
package com.brirotro.sdk.resolution

class ObjectValue(private val value: Any) : ConstantValue()
