package com.brirotro.sdk.crypto;

import java.util.Enumeration;

import org.spongycastle.asn1.ASN1Encodable;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface for a store which general attributes can be held.
 */
public interface AsnAttributeStore
{
    /**
     * @param key attribute identifier
     * @return an attribute value.
     */
    ASN1Encodable getValue(ASN1ObjectIdentifier key);

    /**
     * Add the attribute of the given key.
     *
     * @param key attribute identifier
     * @param value attribute value
     */
    void putValue(ASN1ObjectIdentifier key, ASN1Encodable value);

    /**
     * Enumerate the keys.
     * @return an enumeration of the keys.
     */
    Enumeration getKeys();
}
