package com.brirotro.sdk.crypto;

import java.util.Enumeration;

import com.brirotro.sdk.asn.ObjectValue;

import org.spongycastle.asn1.vvk;

/**
 * Interface for a store which general attributes can be held.
 */
public interface AsnAttributeStore
{
    /**
     * @param key attribute identifier
     * @return an attribute value.
     */
    ObjectValue getValue(vvk key);

    /**
     * Add the attribute of the given key.
     *
     * @param key attribute identifier
     * @param value attribute value
     */
    void putValue(vvk key, ObjectValue value);

    /**
     * Enumerate the keys.
     * @return an enumeration of the keys.
     */
    Enumeration getKeys();
}
