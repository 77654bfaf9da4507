/*
 * Builds trust managers from certificates stored as Android raw resources, either from a
 * password-protected BKS keystore or from a file of X.509 certificates, by loading a KeyStore and
 * initialising a TrustManagerFactory that uses the platform default algorithm. Other helpers pick
 * an X509TrustManager from a factory and reorder a certificate chain so its root comes last,
 * matching certificates by subject and issuer names. All methods are static and share no state.
 */
package com.welveza.security.util;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagementUtil {

    public static TrustManager[] initialiseFromBKS(@NonNull Resources resources,
                                                   int bksResId,
                                                   @NonNull char[] bksPass)
            throws CertificateException {
        // Any failure, including a wrong password or a missing resource, is rethrown as
        // CertificateException, so callers handle one checked type.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(loadFromBks(resources, bksResId, bksPass));
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    public static TrustManager[] initialiseFromDER(@NonNull Resources resources, int rootResId) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(loadFromDER(resources, rootResId));
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    public static KeyStore loadFromBks(@NonNull Resources resources, int bksResId, char[] bksPass)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // try-with-resources closes the raw resource stream even when load fails.
        try (InputStream inputStream = resources.openRawResource(bksResId)) {
            keyStore.load(inputStream, bksPass);
        }
        return keyStore;
    }

    public static KeyStore loadFromDER(@NonNull Resources resources, int rootResId)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        try (InputStream rootInput = new BufferedInputStream(resources.openRawResource(rootResId))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(rootInput);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input initialises an empty KeyStore; setCertificateEntry needs an
            // initialised store.
            keyStore.load(null, null);
            for (Certificate c : certificates) {
                // Each alias is the subject DN string, so two certificates with the same subject
                // leave only the later one in the store.
                X509Certificate x509Certificate = (X509Certificate) c;
                keyStore.setCertificateEntry(x509Certificate.getSubjectDN().toString(), x509Certificate);
            }
            return keyStore;
        }
    }

    public static X509Certificate[] reorderCertificateChain(X509Certificate[] chain) {
        // Fills the array from the end: the root goes in the last slot, and each certificate
        // issued by the previous one goes one slot lower. Example: [leaf, root, intermediate]
        // gives root at 2, intermediate at 1 and leaf at 0. Slots never reached stay null.
        X509Certificate[] ordered = new X509Certificate[chain.length];
        List<X509Certificate> certificates = Arrays.asList(chain);
        int i = chain.length - 1;
        X509Certificate cert = TrustManagementUtil.findRootCert(certificates);
        ordered[i] = cert;
        // The loop ends when no certificate names the current one as its issuer or when slot 0 has
        // been filled.
        while ((cert = TrustManagementUtil.findSignedCert(cert, certificates)) != null && i > 0) {
            ordered[--i] = cert;
        }
        return ordered;
    }

    @Nullable
    public static X509TrustManager findX509TrustManager(TrustManagerFactory trustManagerFactory) {
        // Returns the first match in factory order, or null; the factory must already be
        // initialised.
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    @Nullable
    public static X509Certificate findRootCert(List<X509Certificate> certificates) {
        for (X509Certificate cert : certificates) {
            // A certificate is taken as the root when no certificate in the list has its issuer as
            // subject, or when its signer is itself.
            X509Certificate signer = findSigner(cert, certificates);
            if (signer == null || signer.equals(cert)) {
                return cert;
            }
        }
        return null;
    }

    @Nullable
    public static X509Certificate findSignedCert(X509Certificate cert, List<X509Certificate> nearCerts) {
        for (X509Certificate possible : nearCerts) {
            Principal subject = cert.getSubjectDN();
            Principal issuer = possible.getIssuerDN();
            // Matching uses only distinguished names, not signatures. Excluding cert itself keeps
            // a self-issued root from matching itself.
            if (issuer.equals(subject) && !possible.equals(cert))
                return possible;
        }
        return null;
    }

    @Nullable
    public static X509Certificate findSigner(X509Certificate cert, List<X509Certificate> possibleSigners) {
        // Can return cert itself when its subject equals its issuer, which is how findRootCert
        // spots self-issued roots.
        for (X509Certificate possible : possibleSigners)
            if (possible.getSubjectDN().equals(cert.getIssuerDN()))
                return possible;
        return null;
    }

    /**
     * The private constructor stops this static-only class from being instantiated.
     */
    private TrustManagementUtil() {
    }

}
