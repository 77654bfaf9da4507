package com.welveza.security;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.EncryptionExtensions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;

/**
 * Abstract base for symmetric encryption. Handles key derivation.
 * @param <T> Child type for builder methods
 */
@SuppressWarnings({"unchecked", "SameParameterValue", "unused"})
public abstract class SymmetricEncrypter<T extends SymmetricEncrypter>
        extends Encrypter<Encrypter.EncryptionResult,
                          Encrypter.DecryptionResult> {

    /**
     * Basic block modes.
     */
    public static final String BLOCK_MODE_ECB = "ECB";
    public static final String BLOCK_MODE_CBC = "CBC";
    public static final String BLOCK_MODE_CTR = "CTR";
    public static final String BLOCK_MODE_GCM = "GCM";

    /**
     * Modes for computing an HMAC over the encrypted data. See {@link javax.crypto.Mac} for a full
     * list of available hashing algorithms (passed under whatever name is reported there).
     */
    public static final String SIGNING_MODE_HMAC_SHA1   = "HmacSHA1";
    public static final String SIGNING_MODE_HMAC_SHA224 = "HmacSHA224";
    public static final String SIGNING_MODE_HMAC_SHA256 = "HmacSHA256";
    public static final String SIGNING_MODE_HMAC_SHA384 = "HmacSHA384";
    public static final String SIGNING_MODE_HMAC_SHA512 = "HmacSHA512";
    /** @exclude */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SigningMode {}

    // Derivation by default
    /** @exclude */
    @Nullable private String keyDerivationAlgorithm = "PBKDF2WithHmacSHA1";
    /** @exclude */
    private int keyDerivationIterations = 10_000;

    /** @exclude */
    @Nullable private String  signingAlgorithm;
    /** @exclude */
    @Nullable private Key     signingKey;

    /** @exclude */
    @Nullable private byte[] iv;

    /** @exclude */
    private int saltLength = -1;
    /** @exclude */
    @Nullable private byte[] keySalt;

    /** @exclude */
    private byte[] keyBytes;
    /** @exclude */
    private Charset keyCharset;
    /** @exclude */
    private SecretKey secretKey;

    public SymmetricEncrypter(@NonNull String password) {
        this(password, StandardCharsets.UTF_8);
    }

    public SymmetricEncrypter(@NonNull String password, @NonNull Charset keyCharset) {
        // The same charset is stored and used again to decode these bytes during derivation, so
        // both sides must agree on it.
        this(password.getBytes(keyCharset), keyCharset);
    }

    public SymmetricEncrypter(@NonNull byte[] passwordBytes, @NonNull Charset keyCharset) {
        this.keyBytes = passwordBytes;
        this.keyCharset = keyCharset;
        secretKey = null;
    }

    public SymmetricEncrypter(SecretKey unencodedKey) {
        this.secretKey = unencodedKey;
        keyBytes = null;
        keyCharset = null;

        // Derivation is inherently incompatible with secret keys
        withoutDerivation();
    }

    /**
     * Disables key derivation.
     * @return Builder
     */
    public T withoutDerivation() {
        // A null algorithm turns derivation off and makes getSaltGenLength() return 0.
        return withDerivation(null);
    }

    /**
     * Specify the derivation algorithm to use with this request. Encryption and decryption with
     * different algorithms will yield undefined results.
     * @param algorithm See {@link javax.crypto.SecretKeyFactory SecretKeyFactories} for valid inputs
     * @return Builder
     */
    public T withDerivation(@Nullable String algorithm) {
        this.keyDerivationAlgorithm = algorithm;
        return (T)this;
    }

    /**
     * Specify the number of iterations to use with the key derivation. Higher numbers mean a slower
     * derivation. This can increase strength when performed in a reasonable time frame. Encryption
     * and decryption with differing values will yield undefined results.
     * @param iterations Number of iterations. Minimum 1000.
     * @return Builder
     */
    public T withDerivationIterations(@Size(min = 1_000) int iterations) {
        // @Size is only a lint hint; values below 1000 are not rejected at run time.
        keyDerivationIterations = iterations;
        return (T)this;
    }

    /**
     * Set the PBKDF salt to use. Needs to be the same for decryption.
     * @param salt Raw data for use as salt
     * @return Builder
     */
    public T withDerivationSalt(@NonNull byte[] salt) {
        // A preset salt and a salt length are mutually exclusive, whichever is set first.
        if (saltLength != -1) {
            throw new IllegalStateException("Can only set a salt OR a salt length");
        }
        this.keySalt = salt;
        return (T)this;
    }

    /**
     * Set the PBKDF salt length rather than using a pre-set salt. The salt is generated randomly
     * and stored after the MAC at the start of the encrypted data. Note that value is in bytes.
     * Cannot be combined with {@link #withDerivationSalt(byte[])}
     * @param saltLength Salt length in bytes
     * @return Builder
     */
    public T withDerivationSaltLength(int saltLength) {
        if (keySalt != null) {
            throw new IllegalStateException("Can only set a salt OR a salt length");
        }
        this.saltLength = saltLength;
        return (T)this;
    }

    /**
     * Set the IV used to seed the cipher. Two identical messages will encrypt to the same output if
     * they use the same IV. This is fine for public broadcasts but unsecure for private messages,
     * as the IV is the same between encryptions.
     * @param iv Raw data for use as IV
     * @return Builder
     */
    public T withIv(byte[] iv) {
        this.iv = iv;
        return (T)this;
    }

    /**
     * Set the key used for HMAC signing. In practice, you should use a different key for signing
     * than for encrypting, however this is not enforced.
     * @param signingKey Raw key data and algorithm
     * @return Builder
     */
    public T withSigning(@NonNull SecretKey signingKey) {
        this.signingKey = signingKey;
        // The key's algorithm becomes the Mac algorithm name, so it must be a Mac name such as
        // HmacSHA256.
        this.signingAlgorithm = signingKey.getAlgorithm();
        return (T)this;
    }

    /**
     * Set the raw HMAC key used for signing. This is a convenience overload which wraps {@link
     * #withSigning(SecretKey)}.
     * @param signingKey Raw key data
     * @param signingAlgorithm Algorithm
     * @return Builder
     */
    public T withSigning(@NonNull byte[] signingKey, @NonNull @SigningMode String signingAlgorithm) {
        return withSigning(new SecretKeySpec(signingKey, signingAlgorithm));
    }

    /**
     * Get the algorithm name used for the secret key.
     * @return Algorithm
     */
    public abstract String getAlgorithm();

    /**
     * Get the length in bytes of the initialization vector. 0 means no IV.
     * @return Length in bytes
     */
    public abstract int getIvLength();

    /**
     * Get the derived key length, as passed to {@link PBEKeySpec}.
     * @return key length
     */
    public abstract int getKeyLength();

    /** @exclude */
    public int getSaltGenLength() {
        // When deriving with no length set, a 64-byte salt is generated. Without derivation this
        // is 0, so no salt appears in the output.
        return (keyDerivationAlgorithm != null) ? 
                ((saltLength == -1) ? 64: saltLength) :
                0;
    }

    /** @exclude */
    @Nullable
    private Mac getMac() throws NoSuchAlgorithmException, InvalidKeyException {
        if (signingAlgorithm == null) {
            return null;
        }

        // A fresh Mac is created on each call, so encrypt and decrypt never share Mac state.
        Mac mac = Mac.getInstance(signingAlgorithm);
        mac.init(signingKey);
        return mac;
    }

    /** @exclude */
    public SecretKeySpec getSecretKey(@NonNull byte[] salt)
            throws EncryptionException {
        // A supplied SecretKey is used directly, wrapped as a SecretKeySpec if needed
        if (secretKey != null) {
            // A supplied key skips derivation and ignores the salt. Keys that are not a
            // SecretKeySpec are rebuilt from their encoded bytes and algorithm.
            return (secretKey instanceof SecretKeySpec) ?
                    (SecretKeySpec)secretKey :
                    new SecretKeySpec(secretKey.getEncoded(), 
                            secretKey.getAlgorithm());
        }

        // An empty or absent password is rejected whether or not derivation is on.
        if (keyBytes == null || keyBytes.length == 0) {
            throw new IllegalArgumentException("Key not supplied");
        }
        
        // If derivation is required, derive it
        byte[] rawKeyBytes = keyBytes;
        if (keyDerivationAlgorithm != null) {
            try {
                // Derive the key from a PBKDF algorithm
                SecretKeyFactory factory = SecretKeyFactory.getInstance(keyDerivationAlgorithm);

                // PBEKeySpec takes chars, so the password bytes are decoded with the same charset
                // used to encode them. The key length is in bits, as PBEKeySpec expects.
                PBEKeySpec keySpec = new PBEKeySpec(new String(keyBytes, keyCharset).toCharArray(),
                        salt,
                        keyDerivationIterations,
                        getKeyLength());
                rawKeyBytes = factory.generateSecret(keySpec).getEncoded();
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
                throw new EncryptionException(e);
            }
        }
        
        // Without derivation the raw password bytes are the key, so their length must suit
        // getAlgorithm().
        return new SecretKeySpec(rawKeyBytes, getAlgorithm());
    }

    /** @exclude */
    public abstract Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException;

    /** @exclude */
    @Override
    public String toString() {
        // Preset salt and IV lengths are shown when set, otherwise the lengths that would be
        // generated.
        return String.format(
                Locale.ENGLISH,
                "KDF: %s (%d), Salt len: %d, IV len: %d, Signing: %s",
                (keyDerivationAlgorithm != null) ? keyDerivationAlgorithm : "none",
                (keyDerivationAlgorithm != null) ? keyDerivationIterations : 0,
                (keySalt != null) ? keySalt.length : getSaltGenLength(),
                (iv != null) ? iv.length : getIvLength(),
                (signingAlgorithm != null) ? signingAlgorithm : "none"
        );
    }

    /** @exclude */
    @Override
    public DecryptionResult decrypt(@NonNull byte[] data) throws EncryptionException {
        try {
            // If available, use an HMAC to verify the data
            Mac mac = getMac();
            // A length of 0 means unsigned data has no MAC prefix.
            int macLength = (mac != null) ? mac.getMacLength() : 0;

            // If using an HMAC, is the data authentic?
            if (mac != null) {
                // Input layout is MAC, then generated salt, then generated IV, then ciphertext.
                // Data shorter than the MAC length gives a negative array size, which throws
                // NegativeArraySizeException; that exception is not wrapped by the catch below.
                byte[] checkedData = new byte[data.length - macLength];
                byte[] macBytes = new byte[macLength];
                System.arraycopy(data, 0, macBytes, 0, macLength);
                System.arraycopy(data, macLength, checkedData, 0, checkedData.length);

                // The comparison takes constant time, so timing does not show how many leading
                // bytes matched. A mismatch is raised as InvalidKeyException, which reaches the
                // caller as EncryptionException before any decryption is tried.
                if (!EncryptionExtensions.equalsTimeConstant(macBytes, mac.doFinal(checkedData))) {
                    throw new InvalidKeyException();
                }
            }
            
            // Salt
            byte[] saltBytes = keySalt;
            int saltOffset = 0;
            // The salt is read from the data only when none was preset. With derivation disabled
            // the generated length is 0, so no bytes are consumed.
            if (saltBytes == null) {
                int saltGenLength = getSaltGenLength();
                saltBytes = new byte[saltGenLength];
                System.arraycopy(data, macLength, saltBytes, 0, saltGenLength);
                saltOffset = saltGenLength;
            }
            
            // IV
            byte[] ivBytes = iv;
            int ivOffset = 0;
            // The IV is read from the data only when none was preset. An IV length of 0 gives an
            // empty array, and the cipher is then initialised without parameters.
            if (ivBytes == null) {
                int ivGenLength = getIvLength();
                ivBytes = new byte[ivGenLength];
                System.arraycopy(data, macLength + saltOffset, ivBytes, 0, ivGenLength);
                ivOffset = ivGenLength;
            }
            
            // Init cipher
            Cipher cipher = getCipher();
            SecretKeySpec key = getSecretKey(saltBytes);
            if (ivBytes.length > 0) {
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }
            
            // Decrypt
            byte[] encryptedData = new byte[data.length - (macLength + saltOffset + ivOffset)];
            System.arraycopy(data, macLength + saltOffset + ivOffset, encryptedData, 0, encryptedData.length);
            
            byte[] decryptedData = cipher.doFinal(encryptedData);
            
            // Return
            return new DecryptionResult(decryptedData);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException |
                BadPaddingException | InvalidAlgorithmParameterException |
                NoSuchPaddingException e) {
            throw new EncryptionException(e);
        }
    }

    /** @exclude */
    @Override
    public EncryptionResult encrypt(@NonNull byte[] data) throws EncryptionException {
        try {
            // Salt
            byte[] saltBytes = keySalt;
            int saltOffset = 0;
            if (saltBytes == null) {
                saltOffset = getSaltGenLength();
                saltBytes = EncryptionExtensions.generateRandomData(saltOffset);
            }
            
            // IV
            byte[] ivBytes = iv;
            int ivOffset = 0;
            if (ivBytes == null) {
                ivOffset = getIvLength();
                ivBytes = EncryptionExtensions.generateRandomData(ivOffset);
            }
            
            // Init cipher
            Cipher cipher = getCipher();
            // A supplied SecretKey goes to the cipher as is. Otherwise the key is derived from
            // this salt, which must be the one written out so decryption derives the same key.
            SecretKey key = (secretKey != null) ? secretKey : getSecretKey(saltBytes);
            if (ivBytes.length > 0) {
                AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivBytes);
                cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            
            // Encrypt
            byte[] encryptedData = cipher.doFinal(data);
            int encryptedLength = encryptedData.length;
            
            // Output array is MAC + generated salt + generated IV + encrypted data
            byte[] outputData;

            // If we intend to sign the data, do it
            Mac mac = getMac();
            int macLength = (mac != null) ? mac.getMacLength() : 0;
            byte[] macBytes = null;
            if (mac != null) {
                // Sign the data by Signature(Salt, IV, EncData)
                byte[] hashData = new byte[saltOffset + ivOffset + encryptedLength];
                System.arraycopy(saltBytes, 0, hashData, 0, saltOffset);
                System.arraycopy(ivBytes, 0, hashData, saltOffset, ivOffset);
                System.arraycopy(encryptedData, 0, hashData, saltOffset + ivOffset, encryptedLength);

                macBytes = mac.doFinal(hashData);
            }

            // Union
            outputData = new byte[macLength + saltOffset + ivOffset + encryptedLength];
            if (macLength > 0) {
                System.arraycopy(macBytes, 0, outputData, 0, macLength);
            }
            if (saltOffset > 0) {
                System.arraycopy(saltBytes, 0, outputData, macLength, saltOffset);
            }
            if (ivOffset > 0) {
                System.arraycopy(ivBytes, 0, outputData, macLength + saltOffset, ivOffset);
            }
            System.arraycopy(encryptedData, 0, outputData, macLength + saltOffset + ivOffset, encryptedLength);

            // Return
            return new EncryptionResult(outputData);
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidKeyException | NoSuchPaddingException |
                InvalidAlgorithmParameterException e) {
            throw new EncryptionException(e);
        }
    }
}
