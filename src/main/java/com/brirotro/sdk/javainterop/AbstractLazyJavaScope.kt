package com.brirotro.sdk.javainterop

import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaMethod
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaScope
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext

/**
 * Subclasses inherit no extra properties from computeNonDeclaredProperties and no companion.
 */
internal abstract class AbstractLazyJavaScope(c: LazyJavaResolverContext) : LazyJavaScope(c, null) {
    // Adds nothing to the result
    override fun computeNonDeclaredProperties(
        name: Name,
        result: MutableCollection<PropertyDescriptor>
    ) { }

    // This scope never has one
    override fun getDispatchReceiverParameter(): ReceiverParameterDescriptor? =
        null

    /**
     * Only the resolved types and parameters reach MethodSignatureData; method itself is not read here.
     */
    override fun resolveMethodSignature(
        method: JavaMethod,
        methodTypeParameters: List<TypeParameterDescriptor>,
        returnType: KotlinType,
        valueParameters: List<ValueParameterDescriptor>
    ) = LazyJavaScope.MethodSignatureData(returnType, null, valueParameters, methodTypeParameters, false, emptyList())
}
