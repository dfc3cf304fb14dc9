package com.brirotro.sdk.resolution

/**
 * Base of the wrappers that hold a value as a constant ([DescriptorValue], [ObjectValue]).
 */
abstract class ConstantValue
