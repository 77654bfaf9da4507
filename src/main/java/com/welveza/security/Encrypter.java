/*
 * Defines a common encrypt and decrypt contract. Subclasses implement the byte[] forms, and the
 * overloads convert strings, Base64 or hex into bytes before calling them. Result objects hold the
 * raw bytes and render them as Base64, hex or text. Base64 uses no wrapping and no padding unless
 * other flags are given.
 */
package com.welveza.security;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.util.Base64Flags;
import com.welveza.security.util.EncryptionExtensions;

import java.nio.charset.Charset;

import java.nio.charset.StandardCharsets;

public abstract class Encrypter<E extends Encrypter.EncryptionResult, D extends Encrypter.DecryptionResult> {

	@Base64Flags
	public static final int BASE_64_DEFAULT_FLAGS = Base64.NO_WRAP| Base64.NO_PADDING;

	public abstract E encrypt(@NonNull byte[] plainText) throws EncryptionException;

	public E encrypt(@NonNull String plainText) throws EncryptionException {
		// Strings default to UTF-8, matching DecryptionResult.asString().
		return encrypt(plainText, StandardCharsets.UTF_8);
	}

	public E encrypt(@NonNull String plainText, @NonNull Charset charset) throws EncryptionException {
		return encrypt(plainText.getBytes(charset));
	}

	public abstract D decrypt(@NonNull byte[] base64Cipher) throws EncryptionException;

	public D decryptBase64(@NonNull byte[] base64Cipher) throws EncryptionException {
		return decryptBase64(base64Cipher, BASE_64_DEFAULT_FLAGS);
	}

	public D decryptBase64(@NonNull byte[] base64Cipher, @Base64Flags int flags) throws EncryptionException {
		return decrypt(Base64.decode(base64Cipher, flags));
	}

	/**
	 * The string is decoded as Base64 with the default flags; decryptHex is the method that takes
	 * hex.
	 */
	public D decrypt(@NonNull String hexCipher) throws EncryptionException {
		return decrypt(hexCipher, BASE_64_DEFAULT_FLAGS);
	}

	public D decrypt(@NonNull String hexCipher, @Base64Flags int flags) throws EncryptionException {
		return decrypt(Base64.decode(hexCipher, flags));
	}

	public D decryptHex(@NonNull String hexCipher) throws EncryptionException {
		return decrypt(EncryptionExtensions.hexToBytes(hexCipher));
	}

	public static class EncryptionResult {
		@NonNull
		private final byte[] cipherText;
		/**
		 * Keeps the given array without copying, and asBytes returns that same array, so any
		 * change to it alters the result.
		 */
		public EncryptionResult(@NonNull byte[] cipherText) {
			this.cipherText = cipherText;
		}
		@NonNull
		public byte[] asBytes() {
			return cipherText;
		}
		@NonNull
		public byte[] asBytesBase64() {
			return asBytesBase64(BASE_64_DEFAULT_FLAGS);
		}
		@NonNull
		public byte[] asBytesBase64(@Base64Flags int flags) {
			return Base64.encode(cipherText, flags);
		}
		@NonNull
		public String asHex() {
			return asHex(false);
		}
		@NonNull
		public String asHex(boolean upperCase) {
			return EncryptionExtensions.toHex(cipherText, upperCase);
		}
		@NonNull
		public String asString() {
			return asString(BASE_64_DEFAULT_FLAGS);
		}
		@NonNull
		public String asString(@Base64Flags int base64Flags) {
			return Base64.encodeToString(cipherText, base64Flags);
		}
	}

	public static class DecryptionResult {
		@NonNull
		private final byte[] plainText;
		public DecryptionResult(@NonNull byte[] plainText) {
			// Same as EncryptionResult: the array is held and returned as is, without copying.
			this.plainText = plainText;
		}
		@NonNull
		public byte[] asBytes() {
			return plainText;
		}
		@NonNull
		public String asString() {
			return asString(StandardCharsets.UTF_8);
		}
		@NonNull
		public String asString(@NonNull Charset charset) {
			return new String(plainText, charset);
		}
	}
}
