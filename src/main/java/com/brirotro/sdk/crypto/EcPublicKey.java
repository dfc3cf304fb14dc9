/*
 * An elliptic-curve public key that exposes its curve parameters and its ECPoint.
 */
package com.brirotro.sdk.crypto;

import org.spongycastle.math.ec.ECPoint;

import java.security.PublicKey;

public interface EcPublicKey
    extends ParameterHolder, PublicKey
{
    ECPoint getPublicPoint();
}
