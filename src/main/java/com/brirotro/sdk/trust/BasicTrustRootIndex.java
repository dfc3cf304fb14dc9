/*
 * Finds the CA certificate that signed a given certificate from a fixed set supplied at
 * construction. The constructor groups the CAs by subject name. findTrustedCertificate looks up
 * the group matching the certificate's issuer name, then tries each CA's public key in insertion
 * order and returns the first one whose verification succeeds.
 */
package com.brirotro.sdk.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public final class BasicTrustRootIndex implements TrustRootIndex {

    private final Map<X500Principal, List<X509Certificate>> certsBySubject = new LinkedHashMap<>();

    public BasicTrustRootIndex(X509Certificate... caCerts) {
        for (X509Certificate caCert : caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();
            List<X509Certificate> subjectCerts = certsBySubject.get(subject);
            // A list is kept per subject because several CAs can share one subject name with
            // different keys.
            if (subjectCerts == null) {
                subjectCerts = new ArrayList<>(1);
                certsBySubject.put(subject, subjectCerts);
            }
            subjectCerts.add(caCert);
        }
    }

    @Override
    public X509Certificate findTrustedCertificate(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        List<X509Certificate> subjectCerts = certsBySubject.get(issuer);
        // No CA has a subject matching the issuer, so the signature is never checked.
        if (subjectCerts == null) return null;

        for (X509Certificate caCert : subjectCerts) {
            PublicKey publicKey = caCert.getPublicKey();
            try {
                cert.verify(publicKey);
                return caCert;
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
