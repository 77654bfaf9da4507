package com.welveza.security;

import com.welveza.security.util.TrustManagementUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Basic SSL Certificate Trust manager that supports extra customized ssl trust
 */
public class ExtendedTrustManager implements X509TrustManager {

    private X509TrustManager defaultTrustManager;
    private X509TrustManager localTrustManager;
    private X509Certificate[] acceptedIssuers;

    /**
     * @param localTrustManager A customized certificate trust manager.
     */
    public ExtendedTrustManager(X509TrustManager localTrustManager) {

        try {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm()
            );
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            defaultTrustManager = TrustManagementUtil.findX509TrustManager(factory);

            if (defaultTrustManager == null) {
                throw new IllegalStateException("Couldn't find default X509TrustManager");
            }

            // Sets reference to trust manager with extra trust
            this.localTrustManager = localTrustManager;

            // Combines the accepted issuers list
            List<X509Certificate> acceptedIssuersList = new ArrayList<>();

            // Issuers are combined once, at construction: defaults first, then local ones, with
            // duplicates kept.
            for (X509Certificate certificate : defaultTrustManager.getAcceptedIssuers()) {
                acceptedIssuersList.add(certificate);
            }

            for (X509Certificate certificate : localTrustManager.getAcceptedIssuers()) {
                acceptedIssuersList.add(certificate);
            }

            acceptedIssuers = acceptedIssuersList.toArray(new X509Certificate[acceptedIssuersList.size()]);

        } catch (Exception ex) {
            // Any failure, including a missing default manager, surfaces as an unchecked
            // RuntimeException from the constructor.
            throw new RuntimeException(ex);
        }

    }

    /**
     * Creates a trust manager object from a key store.
     *
     * @param keyStore The key store to use.
     * @return A trust manager object.
     * @throws KeyStoreException        Thrown key store errors.
     * @throws NoSuchAlgorithmException Thrown if algorithm is not found.
     */
    public static ExtendedTrustManager createFromKeyStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
        );
        factory.init(keyStore);
        // The key store's certificates become the local trust, consulted only after the platform
        // defaults reject a chain.
        return new ExtendedTrustManager(TrustManagementUtil.findX509TrustManager(factory));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // The local manager is tried only when the default throws CertificateException. The
            // default's exception is then discarded and the local one propagates. Other exceptions
            // skip the local check.
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            localTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            localTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the internal array itself, so changes by a caller affect later calls.
        return this.acceptedIssuers;
    }
}
