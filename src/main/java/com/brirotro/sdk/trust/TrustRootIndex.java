package com.brirotro.sdk.trust;

import java.security.cert.X509Certificate;

/**
 * Finds the CA that issued a certificate, from a fixed set or from a trust manager.
 */
public interface TrustRootIndex {

    /**
     * Returns the trusted CA certificate that issued {@code cert}, or null if this CA doesn't issue
     * that certificate.
     */
    X509Certificate findTrustedCertificate(X509Certificate cert);
}
