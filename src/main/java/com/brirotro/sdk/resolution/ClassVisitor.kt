/*
 * Callback that receives a class descriptor, plus a shared singleton that ignores every call.
 */
package com.brirotro.sdk.resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

interface ClassVisitor {
    fun visitClass(classDescriptor: ClassDescriptor)

    object NoOpClassVisitor : ClassVisitor {
        override fun visitClass(classDescriptor: ClassDescriptor) {}
    }
}
