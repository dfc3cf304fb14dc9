/*
 * Extends the standard DHKey so that a key also exposes its DhDomainParameters.
 */
package com.brirotro.sdk.crypto;

import com.brirotro.sdk.spec.DhDomainParameters;

import javax.crypto.interfaces.DHKey;

public interface DhKeyWithParameters extends DHKey
{
    DhDomainParameters getParameters();
}
