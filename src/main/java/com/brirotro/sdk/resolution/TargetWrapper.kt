/*
 * Holds a target descriptor privately; the class has no members of its own.
 */
package com.brirotro.sdk.resolution

import com.brirotro.sdk.descriptors.TargetDescriptor

class TargetWrapper(private val target: TargetDescriptor)
