/*
 * Constant value holding a class descriptor, private with no accessor.
 */
package com.brirotro.sdk.resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

class DescriptorValue(private val descriptor: ClassDescriptor) : ConstantValue()
