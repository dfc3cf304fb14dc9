package com.brirotro.sdk.resolution

import com.brirotro.sdk.descriptors.Descriptor

/**
 * Wraps a Descriptor as a ConstantValue. The descriptor stays private.
 */
class DescriptorValue(private val descriptor: Descriptor) : ConstantValue()
