package com.welveza.security;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveza.security.exception.EncryptionException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Secure hardware based encrypter which will store encryption key in a secure container using
 * native platform-supported hardware storage if available.
 */
public abstract class AndroidKeystoreEncrypter<T extends AndroidKeystoreEncrypter>
        extends Encrypter<Encrypter.EncryptionResult, Encrypter.DecryptionResult> {

    /**
     * This is API 18; subclasses may hide it with a higher level.
     */
    public static final int KEYSTORE_SDK = Build.VERSION_CODES.JELLY_BEAN_MR2;

    protected static final String PROVIDER = "AndroidKeyStore";

    protected final String alias;

    protected boolean userAuthenticationRequired;
    /**
     * -1 is the default, which the setter below describes as asking for authentication every time.
     */
    protected int userValiditySeconds = -1;
    /**
     * Opened once in the constructor; the static helpers each open their own instance.
     */
    protected KeyStore keyStore;

    @TargetApi(KEYSTORE_SDK)
    public AndroidKeystoreEncrypter(String alias) throws EncryptionException {
        this.alias = alias;
        // Construction fails with an EncryptionException if the platform keystore cannot be
        // opened.
        this.keyStore = getKeyStore();

    }

    /**
     * Abstract method used to generate or re-generate the keys used by the decrypter.
     * @throws EncryptionException
     */
    public abstract void createKey() throws EncryptionException;

    /**
     * Returns true, if keystore and alias is valid.
     * @return true, if keystore and alias is valid
     */
    public static boolean containsAlias(String alias) {
        try {
            // Any failure to open the keystore reads as the alias being absent.
            return containsAlias(getKeyStore(), alias);
        } catch (EncryptionException ex) {
            return false;
        }
    }

    /**
     * Delete keystore key for given alias, if exists
     * @return false, if invalid params or key did not exist
     */
    public static boolean deleteAlias(String alias) {
        try {
            KeyStore keyStore = getKeyStore();
            //noinspection ConstantConditions
            if (keyStore != null) {
                // Any exception while opening the keystore or deleting the entry yields false
                // instead of propagating.
                keyStore.deleteEntry(alias);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    @Nullable
    private static KeyStore getKeyStore() throws EncryptionException {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // Loading with a null parameter initializes the platform keystore without a stream or
            // password.
            keyStore.load(null);
            return keyStore;

        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Returns true, if keystore exists and contains the given alias.
     * @return true, if keystore and alias is valid.
     */
    private static boolean containsAlias(KeyStore keyStore, String alias) {
        try {
            // A null keystore or any lookup error counts as not containing the alias.
            return keyStore != null && keyStore.containsAlias(alias);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Clears alias from secure hardware.
     */
    public T clear() {
        // The delete result is ignored, and this instance is returned either way.
        deleteAlias(alias);
        //noinspection unchecked
        return (T)this;
    }

    /**
     * Decrypts a message after verifying its MAC tag.
     *
     * @throws EncryptionException
     */
    public abstract byte[] doDecrypt(@NonNull byte[] input) throws EncryptionException;

    @Override
    public DecryptionResult decrypt(@NonNull byte[] input) throws EncryptionException {
        return new DecryptionResult(doDecrypt(input));
    }

    /**
     * Encrypts and calculates MAC tag using shared key.
     *
     * @throws EncryptionException
     */
    public abstract byte[] doEncrypt(@NonNull byte[] input) throws EncryptionException;

    /**
     * Final, so subclasses cannot skip the key check; they customize encryption through doEncrypt.
     */
    @Override
    final public EncryptionResult encrypt(@NonNull byte[] input) throws EncryptionException {
        // Keys are created lazily on the first encrypt, and decrypt never creates them. Only the
        // main alias is checked, not any signing alias.
        if (!containsAlias(keyStore, alias)) {
            createKey();
        }
        return new EncryptionResult(doEncrypt(input));
    }

    /**
     * Require user authentication to be validated before in order to initialize crypto.
     */
    public T withUserAuthenticationRequired() {
        // Only stored here; it takes effect when createKey next generates keys.
        this.userAuthenticationRequired = true;
        //noinspection unchecked
        return (T)this;
    }

    /**
     * Re-configures validity duration which default = -1 (asks for authentication every time)
     * @param userValiditySeconds if the user has been authenticated within the last given length
     *                            of seconds
     * @return this
     */
    @TargetApi(23)
    public T withUserValidityDuration(int userValiditySeconds) {
        // Keys generated earlier keep the duration they were created with.
        this.userValiditySeconds = userValiditySeconds;
        //noinspection unchecked
        return (T)this;
    }
}
