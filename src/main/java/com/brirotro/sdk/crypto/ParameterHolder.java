/*
 * Gives a key access to the Spongy Castle ECParameterSpec that describes its curve.
 */
package com.brirotro.sdk.crypto;

import org.spongycastle.jce.spec.ECParameterSpec;

public interface ParameterHolder
{
    ECParameterSpec getParameters();
}
