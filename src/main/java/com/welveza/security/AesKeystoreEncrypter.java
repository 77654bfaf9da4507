/*
 * Encrypts and decrypts with an AES key and a separate HMAC-SHA256 key, both held in the Android
 * keystore under an alias. createKey generates both keys; the base encrypt calls it whenever the
 * alias is absent. Encryption uses AES/CBC/PKCS7 with a provider-chosen IV and outputs the
 * signature, then the IV, then the ciphertext. Decryption checks the HMAC over IV plus ciphertext
 * in constant time and decrypts only if it matches. The signing key lives at the alias with "sig"
 * appended, and clear deletes it together with the AES key.
 */
package com.welveza.security;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.EncryptionExtensions;

import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;

@TargetApi(23)
public class AesKeystoreEncrypter extends AndroidKeystoreEncrypter<AesKeystoreEncrypter> {

    /**
     * This is the minimum API level the constructor accepts. It hides the base class's field of
     * the same name, which holds a lower level.
     */
    public static final int KEYSTORE_SDK = 23;
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
    private static final String SIGNING_ALGORITHM = "HmacSHA256";
    /**
     * This is the AES block size in bytes. doEncrypt rejects any other IV length, and doDecrypt
     * takes exactly this many IV bytes after the tag.
     */
    private static final int IV_LEN = 16;

    /**
     * Read only when createKey builds the key spec, so a change has no effect on keys that already
     * exist.
     */
    private int keyLength = 128;

    public AesKeystoreEncrypter(String alias) throws EncryptionException {
        super(alias);

        // The check runs after super, so the keystore is already loaded before an older device is
        // rejected.
        if (Build.VERSION.SDK_INT < KEYSTORE_SDK) {
            throw new IllegalStateException("Device not supported");
        }
    }

    private Mac getMac() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, InvalidKeyException {
        // Creates a fresh HMAC-SHA256 instance on each call and keys it with the signing key at
        // the sig alias; the null argument means no password.
        Mac mac = Mac.getInstance(SIGNING_ALGORITHM);
        //noinspection ConstantConditions
        mac.init(keyStore.getKey(getSignatureAlias(), null));
        return mac;
    }


    @Override
    public void createKey() throws EncryptionException {
        try {
            // Create AES key
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    PROVIDER);

            AlgorithmParameterSpec spec;
            // The key is fixed to CBC with PKCS7 padding to match CIPHER_ALGORITHM. The base
            // class's user-authentication settings are set into the key when it is generated, so
            // they apply only to keys created afterwards.
            spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(keyLength).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(userAuthenticationRequired)
                    .setUserAuthenticationValidityDurationSeconds(userValiditySeconds).build();

            keyGenerator.init(spec);
            keyGenerator.generateKey();

            // Create signing key
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, PROVIDER);
            // The HMAC key gets no authentication requirement, so only use of the AES key is gated
            // by user authentication.
            spec = new KeyGenParameterSpec.Builder(getSignatureAlias(), KeyProperties.PURPOSE_SIGN).build();
            keyGenerator.init(spec);
            keyGenerator.generateKey();

        } catch (Exception ex) {
            // A failure in either generation step is rethrown as EncryptionException carrying the
            // cause.
            throw new EncryptionException(ex);
        }
    }

    @Override
    public byte[] doDecrypt(@NonNull byte[] input) throws EncryptionException {
        try {
            // Initialize signing functions
            Mac mac = getMac();
            // HMAC-SHA256 gives 32 bytes, so the layout is tag bytes 0–31, IV bytes 32–47 and
            // ciphertext from byte 48 to the end.
            int macLength = mac.getMacLength();

            // Extract signature and data
            byte[] signature = new byte[macLength];
            // Input shorter than the tag makes this length negative; the resulting exception is
            // caught and wrapped as EncryptionException.
            byte[] data = new byte[input.length - macLength];
            System.arraycopy(input, 0, signature, 0, signature.length);
            // At this point data is IV plus ciphertext, the same bytes that doEncrypt signed.
            System.arraycopy(input, macLength, data, 0, data.length);

            // Verify signature
            if (!EncryptionExtensions.equalsTimeConstant(signature, mac.doFinal(data))) {
                // A mismatch surfaces as an InvalidKeyException wrapped in EncryptionException,
                // the same type callers get for other failures.
                throw new InvalidKeyException();
            }

            // Extract IV
            byte[] iv = new byte[IV_LEN];
            // Takes the IV from just after the tag; for example, a 64-byte input gives IV bytes
            // 32–47 and 16 bytes of ciphertext.
            System.arraycopy(input, macLength, iv, 0, IV_LEN);

            // Extract encrypted data
            data = new byte[input.length - macLength - IV_LEN];
            System.arraycopy(input, macLength + IV_LEN, data, 0, data.length);

            // Decrypt data
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV must be passed in explicitly here, whereas during encryption the cipher
            // chooses it.
            cipher.init(Cipher.DECRYPT_MODE,
                    keyStore.getKey(alias, null),
                    new IvParameterSpec(iv));

            return cipher.doFinal(data);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    @Override
    public byte[] doEncrypt(@NonNull byte[] input) throws EncryptionException {
        // Encrypt data
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // No IV is supplied, so the cipher chooses one, and getIV below retrieves it for the
            // output.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(alias, null));
            // PKCS7 pads to whole 16-byte blocks, so a 20-byte input gives 32 bytes of ciphertext.
            byte[] data = cipher.doFinal(input);
            byte[] iv = cipher.getIV();
            // Guards the fixed IV length that doDecrypt's offsets depend on.
            if (iv.length != IV_LEN) {
                throw new IllegalStateException(String.format(Locale.ENGLISH,
                        "iv len miss-match (%s, %s)", iv.length, IV_LEN));
            }

            // Prepend IV to data and sign
            byte[] signData = new byte[iv.length + data.length];
            // The MAC covers IV and ciphertext together (encrypt-then-MAC), so altering either one
            // makes decryption fail verification.
            System.arraycopy(iv, 0, signData, 0, iv.length);
            System.arraycopy(data, 0, signData, iv.length, data.length);

            Mac mac = getMac();
            byte[] signature = mac.doFinal(signData);
            int macLength = mac.getMacLength();

            // Assemble return
            byte[] result = new byte[macLength + iv.length + data.length];
            System.arraycopy(signature, 0, result, 0, macLength);
            System.arraycopy(iv, 0, result, macLength, iv.length);
            System.arraycopy(data, 0, result, macLength + iv.length, data.length);

            return result;

        } catch (Exception ex) {
            // Every checked or runtime exception, including a failed key lookup, is rethrown as
            // EncryptionException carrying the cause.
            throw new EncryptionException(ex);
        }
    }

    @VisibleForTesting
    public String getSignatureAlias() {
        return getSignatureAlias(alias);
    }

    public AesKeystoreEncrypter withKeyLength(@AesEncrypter.KeyLength int keyLength) {
        // No check happens here; the value is used only when createKey builds the AES key spec.
        this.keyLength = keyLength;
        return this;
    }

    /**
     * Returns the signature alias for hmac key based on original alias.
     * @param alias the original alias
     * @return signature alias
     */
    @VisibleForTesting
    public static String getSignatureAlias(String alias) {
        // For example, an alias of "notes" gives "notessig".
        return alias + "sig";
    }

    /**
     * Removes the encryption key and signature key from secure hardware.
     */
    @Override
    public AesKeystoreEncrypter clear() {
        // Delete signature
        AndroidKeystoreEncrypter.deleteAlias(getSignatureAlias());
        // The base clear deletes the AES key under alias. deleteAlias returns false instead of
        // throwing and both results are ignored, so clear reports no failure.
        return super.clear();
    }
}
