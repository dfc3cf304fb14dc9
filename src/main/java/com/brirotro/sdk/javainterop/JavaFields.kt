/*
 * Treats a property descriptor with no getter as a Java field.
 */
package com.brirotro.sdk.javainterop

import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor

internal val PropertyDescriptor.isJavaField: Boolean get() = getter == null
