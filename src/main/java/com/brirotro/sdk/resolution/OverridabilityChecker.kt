/*
 * Supplies an overridability rule for Java fields to the Kotlin reflection resolver. Only pairs of
 * properties with the same name get a verdict: two Java fields may override each other, a Java
 * field paired with a property that is not one is rejected, and every other case returns UNKNOWN
 * so that other conditions decide.
 */
package com.brirotro.sdk.resolution

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import com.brirotro.sdk.javainterop.isJavaField
import kotlin.reflect.jvm.internal.impl.resolve.ExternalOverridabilityCondition

class OverridabilityChecker : ExternalOverridabilityCondition {

    override fun getContract(): ExternalOverridabilityCondition.Contract {
        return ExternalOverridabilityCondition.Contract.BOTH
    }

    override fun isOverridable(
        superDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor,
        subDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor,
        member: ClassDescriptor?
    ): ExternalOverridabilityCondition.Result {
        return if (subDescriptor is PropertyDescriptor && superDescriptor is PropertyDescriptor) {
            // Differently named properties, such as foo and bar, get no verdict here.
            if (subDescriptor.name != superDescriptor.name) return ExternalOverridabilityCondition.Result.UNKNOWN

            // a Java field may only override another Java field
            if (subDescriptor.isJavaField && superDescriptor.isJavaField) {
                ExternalOverridabilityCondition.Result.OVERRIDABLE
            } else if (subDescriptor.isJavaField || superDescriptor.isJavaField) {
                // Example: a Java field foo set against a property foo that is not a Java field is
                // INCOMPATIBLE, whichever side the field is on.
                ExternalOverridabilityCondition.Result.INCOMPATIBLE
            } else {
                ExternalOverridabilityCondition.Result.UNKNOWN
            }
        } else {
            ExternalOverridabilityCondition.Result.UNKNOWN
        }
    }
}
