/*
 * Finds the CA certificate that issued a certificate by calling the trust manager's own
 * findTrustAnchorByIssuerAndSignature method through reflection. create returns null when that
 * method is not declared, which signals that this index cannot be used for the given trust
 * manager. Each lookup invokes the cached Method and unwraps the returned TrustAnchor.
 */
package com.brirotro.sdk.trust;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class ReflectiveTrustRootIndex implements TrustRootIndex {
    private final Method findMethod;
    private final X509TrustManager trustManager;

    public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
        this.findMethod = findByIssuerAndSignatureMethod;
        this.trustManager = trustManager;
    }

    public static TrustRootIndex create(X509TrustManager trustManager) {
        try {
            // getDeclaredMethod only searches the trust manager's runtime class, not its
            // superclasses, so a method inherited from a parent class is not found.
            Method findByIssuerAndSignatureMethod = trustManager.getClass().getDeclaredMethod(
                    "findTrustAnchorByIssuerAndSignature", X509Certificate.class);
            // Making the method accessible lets a non-public declaration be invoked.
            findByIssuerAndSignatureMethod.setAccessible(true);
            return new ReflectiveTrustRootIndex(trustManager, findByIssuerAndSignatureMethod);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public X509Certificate findTrustedCertificate(X509Certificate cert) {
        try {
            TrustAnchor trustAnchor = (TrustAnchor) findMethod.invoke(trustManager, cert);
            return trustAnchor != null
                    ? trustAnchor.getTrustedCert()
                    : null;
        } catch (IllegalAccessException e) {
            // Accessibility was granted in create, so this branch is treated as impossible.
            throw new AssertionError();
        } catch (InvocationTargetException e) {
            // An exception thrown inside the invoked method is reported as no trusted certificate
            // found.
            return null;
        }
    }
}
