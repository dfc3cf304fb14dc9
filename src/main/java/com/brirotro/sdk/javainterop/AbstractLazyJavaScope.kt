package com.brirotro.sdk.javainterop

import com.brirotro.sdk.descriptors.CompanionDescriptor
import com.brirotro.sdk.descriptors.PropertyDescriptor
import com.brirotro.sdk.descriptors.TypeParameterDescriptor
import com.brirotro.sdk.descriptors.ValueParameterDescriptor
import com.brirotro.sdk.types.KotlinType
import com.brirotro.sdk.structure.JavaMethod
import com.brirotro.sdk.name.Name
import kotlin.collections.vvn
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.vvi
import kotlin.reflect.jvm.internal.impl.load.java.lazy.vvd

/**
 * Subclasses inherit no extra properties from vvo and no companion.
 */
internal abstract class AbstractLazyJavaScope(c: vvd) : vvi(c) {
    // Adds nothing to the result
    override fun vvo(
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    ) { }

    // This scope never has one
    override fun vvt(): CompanionDescriptor? =
        null

    /**
     * Only the resolved types and parameters reach vvi.vva; method itself is not read here.
     */
    override fun a(
        method: JavaMethod,
        methodTypeParameters: List<TypeParameterDescriptor>,
        returnType: KotlinType,
        valueParameters: List<ValueParameterDescriptor>
    ) = vvi.vva(returnType, null, valueParameters, methodTypeParameters, false, vvn.f())
}
