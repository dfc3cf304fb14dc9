package com.brirotro.sdk.resolution

import com.brirotro.sdk.descriptors.Descriptor
import com.brirotro.sdk.descriptors.PropertyDescriptor
import com.brirotro.sdk.javainterop.isJavaField
import kotlin.reflect.jvm.internal.impl.resolve.vvc

class OverridabilityChecker : vvc {

    override fun vvb(): vvc.vva {
        return vvc.vva.BOTH
    }

    override fun vva(
        superDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.vva,
        subDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.vva,
        member: Descriptor?
    ): vvc.vvb {
        // Only two properties with equal names get a verdict. Every other pair yields UNKNOWN.
        return if (subDescriptor is PropertyDescriptor && superDescriptor is PropertyDescriptor) {
            if (subDescriptor.name != superDescriptor.name) return vvc.vvb.UNKNOWN

            // a Java field may only override another Java field
            if (subDescriptor.isJavaField && superDescriptor.isJavaField) {
                vvc.vvb.OVERRIDABLE
            } else if (subDescriptor.isJavaField || superDescriptor.isJavaField) {
                vvc.vvb.INCOMPATIBLE
            } else {
                // Two non-field properties get no verdict here.
                vvc.vvb.UNKNOWN
            }
        } else {
            vvc.vvb.UNKNOWN
        }
    }
}
