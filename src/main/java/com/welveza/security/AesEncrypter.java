/*
 * Configures AES encryption for the SymmetricEncrypter base by supplying a cipher transformation,
 * a key length and an IV length. Block mode, key length and padding are mutable fields with fluent
 * setters. getCipher reads these fields on every call, so set them before asking for a cipher.
 * Choosing GCM also switches padding to NoPadding.
 */
package com.welveza.security;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * AES symmetric encryption using pure Java APIs.
 */
public class AesEncrypter extends SymmetricEncrypter<AesEncrypter> {

    public static final String ALGORITHM = "AES";
    public static final int KEY_LENGTH_128 = 128;
    public static final int KEY_LENGTH_192 = 192;
    public static final int KEY_LENGTH_256 = 256;
    public static final String PADDING_MODE_NONE = "NoPadding";
    public static final String PADDING_MODE_PKCS = "PKCS7Padding";

    /**
     * These are source-only marker annotations that document what the setters expect; they list no
     * allowed values and enforce nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyLength {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlockMode {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface PaddingMode {}

    protected String blockMode = "CBC";
    protected int keyLength = KEY_LENGTH_128;
    protected String paddingMode = PADDING_MODE_PKCS;


    public AesEncrypter(@NonNull String keyBase64) {
        super(keyBase64);
    }

    public AesEncrypter(@NonNull String keyBase64, @NonNull Charset charset) {
        super(keyBase64, charset);
    }

    public AesEncrypter(@NonNull byte[] key, @NonNull Charset charset) {
        super(key, charset);
    }

    public AesEncrypter(SecretKey key) {
        super(key);
    }

    /**
     * Returns an AES Cipher based on the previous configuration.
     * @return Cipher
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */
    @Override
    public Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Builds the transformation string from the current fields, which with the defaults is
        // AES/CBC/PKCS7Padding; Cipher.getInstance throws if the platform lacks that combination.
        return Cipher.getInstance(
                getAlgorithm() + "/" + blockMode + "/" + paddingMode);
    }

    @Override
    public int getKeyLength() {
        return keyLength;
    }

    @Override
    public int getIvLength() {
        // ECB takes no IV, so the length is 0; every other mode gets 16 bytes, the AES block size.
        return "ECB".equals(blockMode) ? 0 : 16;
    }

    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    public String toString() {
        // With the defaults this gives AES-128/CBC/PKCS7Padding, followed by the base class's
        // description.
        return String.format(Locale.ENGLISH,"%s-%s/%s/%s, %s",
                getAlgorithm(), keyLength, blockMode, paddingMode, super.toString());
    }

    public AesEncrypter withBlockMode(@BlockMode String blockMode) {
        this.blockMode = blockMode;
        // Patch padding mode for GCM
        if ("GCM".equals(blockMode)) {
            // Goes through withPadding so the method still returns this. A later withPadding call
            // would override the change, so call withBlockMode before withPadding.
            return withPadding(PADDING_MODE_NONE);
        }
        return this;
    }

    public AesEncrypter withKeyLength(@KeyLength int keyLength) {
        // Any int is stored, because the KeyLength annotation does nothing at run time; only 128,
        // 192 and 256 exist as constants.
        this.keyLength = keyLength;
        return this;
    }

    public AesEncrypter withPadding(@PaddingMode String paddingMode) {
        this.paddingMode = paddingMode;
        return this;
    }
}
