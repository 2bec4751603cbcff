/*
 * Wraps the platform's default X509 trust manager, built from a given key store, and passes client
 * checks and accepted issuers straight to it. For server checks it first reorders a chain of two
 * or more certificates in place, so that each certificate is followed by its issuer as matched by
 * distinguished name. It then hands the reordered array to the default manager.
 */
package com.mivaro.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertChainTrustManager implements X509TrustManager
{
    /**
     * Set once by the constructor to the first manager the factory returns; every check goes
     * through it.
     */
    private X509TrustManager defaultTrustManager = null;

    public CertChainTrustManager (KeyStore rootCacertsKey)
                                  throws KeyStoreException, NoSuchAlgorithmException
    {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance (TrustManagerFactory.getDefaultAlgorithm());
        // A null key store here makes the factory use the platform's default trust store.
        trustManagerFactory.init (rootCacertsKey);
        TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException ("no trust manager found");
        }
        defaultTrustManager = (X509TrustManager)trustManagers[0];
    }

    @Override
    public void checkClientTrusted (X509Certificate[] chain, String authType)
                                    throws CertificateException
    {
        defaultTrustManager.checkClientTrusted (chain, authType);
    }

    @Override
    public void checkServerTrusted (X509Certificate[] certs, String authType)
                                    throws CertificateException
    {
        // Reordering only matters with two or more certificates; the caller's array is rewritten
        // in place, so the default manager sees the sorted order.
        if (certs.length > 1) {
            /*
             * The certs may arrive in any order, so sort the chain
             * child->parent->superparent before checking it.
             */
            int i = 0;
// Each pass looks past position i for the certificate whose subject matches i's issuer and swaps
// it into i+1. For example, [leaf, root, intermediate] becomes [leaf, intermediate, root], and the
// loop ends once a certificate's issuer is not found later in the array.
out:        while (i < certs.length) {
                for (int t = i + 1; t < certs.length; t++) {
                    if (certs[i].getIssuerDN().equals (certs[t].getSubjectDN())) {
                        //Found it swap it to be right after i
                        if (t != (i + 1)) {
                            X509Certificate tmp = certs[t];
                            certs[t] = certs[i + 1];
                            certs[i + 1] = tmp;
                        }
                        i++;
                        continue out;
                    }
                }
                //Didn't find it
                break;
            }

            // When the loop breaks, i indexes the last linked certificate, so after this increment
            // certs[i - 1] is that same certificate.
            i++; //Last element in chain
            X509Certificate last = certs[i - 1];
            Date d = new Date();

            // A subject equal to its issuer marks the end of the chain as self-signed.
            if (last.getSubjectDN().equals (last.getIssuerDN())) {
                //self-signed
                d.after(last.getNotAfter());
            }
        }
        //validate the chain against the trusted CA store
        if (certs.length > 0) {
            // Only reached with at least one certificate; an empty array returns without any
            // check.
            defaultTrustManager.checkServerTrusted (certs, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
