package com.brirotro.sdk.descriptors

/**
 * A target that [com.brirotro.sdk.resolution.TargetWrapper] holds.
 */
interface TargetDescriptor
