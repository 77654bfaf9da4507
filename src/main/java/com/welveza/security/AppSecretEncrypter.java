/*
 * Provides app-wide AES encryption with a 128-bit key and a 16-byte IV that are created once and
 * kept in SharedPreferences, where the key is stored only in wrapped form. Construction first
 * finds the highest usable wrap level (2 = Keystore AES, 1 = Keystore RSA, 0 = a random password
 * kept in the same preferences). It then either generates and stores a new key or unwraps the
 * stored one, and passes every encrypt and decrypt call to an AesEncrypter built from that key and
 * IV. If wrapping a new key fails, it retries one level lower. If unwrapping a stored key fails,
 * the key, IV and legacy fallback flag are removed and the error is rethrown.
 */
package com.welveza.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.welveza.security.exception.EncryptionException;
import com.welveza.security.exception.EncryptionUnsupported;
import com.welveza.security.util.EncryptionExtensions;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;

public class AppSecretEncrypter extends Encrypter<Encrypter.EncryptionResult, Encrypter.DecryptionResult> {

	/**
	 * Built once in the constructor; every public encrypt and decrypt call is forwarded to it.
	 */
	private final AesEncrypter delegate;
	/**
	 * True when the level the key is actually stored at is above 0; it is set as the last step of
	 * initEncrypter.
	 */
	private boolean isKeystoreBacked;

	@SuppressWarnings("unused")
	public AppSecretEncrypter(@NonNull Context context, @NonNull SharedPreferences sharedPreferences, @NonNull FallbackOption fallbackOption) throws EncryptionException {
		// Uses the running device's API level; the other constructor lets tests pass one in.
		this.delegate = initEncrypter(context, sharedPreferences, fallbackOption, Build.VERSION.SDK_INT);
	}

	@VisibleForTesting
	public AppSecretEncrypter(@NonNull Context context, @NonNull SharedPreferences sharedPreferences, @NonNull FallbackOption fallbackOption, int apiLevel)
	throws EncryptionException {
		this.delegate = initEncrypter(context, sharedPreferences, fallbackOption, apiLevel);
	}

	@SuppressLint("CommitPrefEdits")
	private @NonNull AesEncrypter initEncrypter(@NonNull Context context, @NonNull SharedPreferences sharedPreferences, @NonNull FallbackOption fallbackOption, int apiLevel) throws EncryptionException {
		PRNGFixes.apply();
		// Computes the ceiling level. With FORCE it is always 0; otherwise it is 2 on M and later,
		// 1 on JB MR2 to L, and 0 below that. For example, API 21 with ALLOW gives 1.
		return initEncrypter(context, sharedPreferences, fallbackOption, getLevelForSdk(apiLevel, fallbackOption == FallbackOption.FORCE), apiLevel);
	}

	@Override
	public DecryptionResult decrypt(@NonNull byte[] base64Cipher) throws EncryptionException {
		return delegate.decrypt(base64Cipher);
	}

	@Override
	public EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
		return delegate.encrypt(plainText);
	}

	@VisibleForTesting
	public static String getKeyName(String packageName) {
		// Base64 of the UTF-8 package name, with no wrapping or padding. It serves as the
		// preferences key for the wrapped AES key, as the prefix of every other entry, and as the
		// Keystore alias.
		return Base64.encodeToString(packageName.getBytes(StandardCharsets.UTF_8), BASE_64_DEFAULT_FLAGS);
	}

	private KeyEncrypter getEncrypter(Context context, SharedPreferences preferences, int encryptLevel) throws EncryptionException {
		String pkgName = context.getPackageName();
		String keyName = getKeyName(pkgName);

		KeyEncrypter encrypter;
		// Level 0 keeps its wrapping secret in preferences, level 1 wraps with a Keystore RSA
		// pair, and level 2 wraps with a Keystore AES key. Any other value throws
		// IllegalArgumentException.
		switch (encryptLevel) {
			case 0:
				encrypter = new FallbackEncrypter(preferences, keyName);
				break;
			case 1:
				encrypter = new KeystoreKeyEncrypter(preferences, keyName, new RsaKeystoreEncrypter(context, keyName));
				break;
			case 2:
				encrypter = new KeystoreKeyEncrypter(preferences, keyName, new AesKeystoreEncrypter(keyName));
				break;
			default:
				throw new IllegalArgumentException("Not implemented: " + encryptLevel);
		}
		return encrypter;
	}

	@SuppressLint("CommitPrefEdits")
	private AesEncrypter initEncrypter(Context context, SharedPreferences sharedPreferences, FallbackOption fallbackOption, int maxEncryptLevel, int apiLevel) throws EncryptionException {
		// Only FORCE counts as a forced fallback; ALLOW and DISALLOW both let the API level
		// decide.
		final boolean useFallback = fallbackOption == FallbackOption.FORCE;

		// If the encryption level requires spoofing, and spoofing is not allowed, bail
		if (maxEncryptLevel == 0 && fallbackOption == FallbackOption.DISALLOW) {
			throw new EncryptionUnsupported("Use of " + FallbackEncrypter.class.getSimpleName() + " not allowed");
		}

		String pkgName = context.getPackageName();
		String keyName = getKeyName(pkgName);
		String encryptLevelName = keyName + "el";
		String spoofName = keyName + "fr";
		String ivName = keyName + "iv";
		String sdkName = keyName + "sdk";
		String useFallbackName = keyName + "fd";
		String existentKey = sharedPreferences.getString(keyName, null);

		SecretKey key;
		byte[] iv;
		int actualLevel = maxEncryptLevel;
		// A missing or empty entry means no key is stored yet, so a new one is generated and
		// wrapped at the current ceiling level.
		if (existentKey == null || "".equals(existentKey)) {
			int encryptLevel = maxEncryptLevel;

			try {
				// Generate a key
				SecretKey secretKey;
				try {
					KeyGenerator kgen = KeyGenerator.getInstance("AES");
					// A 128-bit AES key; the IV generated below is 16 bytes, one AES block.
					kgen.init(128);
					secretKey = kgen.generateKey();
				} catch (NoSuchAlgorithmException e) {
					// Not possible on most devices, but if something is horribly broken, this will catch it
					throw new EncryptionUnsupported(e);
				}

				// Generate an IV
				byte[] initialVector = EncryptionExtensions.generateRandomData(16);

				// Encrypt the key and store it
				Encrypter encrypter = getEncrypter(context, sharedPreferences, encryptLevel);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Only the wrapped key is stored, as Base64. The level, API level and
				// forced-fallback flag are stored with it, so later starts unwrap at the same
				// level and can detect changes.
				editor.putString(keyName, encrypter.encrypt(secretKey.getEncoded()).asString());
				editor.putString(ivName, Base64.encodeToString(initialVector, BASE_64_DEFAULT_FLAGS));
				editor.putInt(encryptLevelName, encryptLevel);
				editor.putInt(sdkName, apiLevel);
				editor.putBoolean(useFallbackName, useFallback);
				// apply() writes in the background; the key and IV are returned from memory, so
				// this start does not read them back.
				editor.apply();

				key = secretKey;
				iv = initialVector;
			} catch (EncryptionException e) {
				// If encryption failed, retry with the next lower level; re-throw once level 0 has failed too.
				if (encryptLevel > 0) return initEncrypter(context, sharedPreferences, fallbackOption, encryptLevel - 1, apiLevel);
				else throw e;
			}
		} else {
			// A value of -1 marks data stored before the level entry existed. The level is then
			// derived from the old fallback flag and whether the alias exists, capped at 1. For
			// example, API 24 with the alias present and no flag gives min(1, 2) = 1.
			int encryptLevel = sharedPreferences.getInt(encryptLevelName, -1);
			if (encryptLevel == -1) {
				boolean preExistingIsFallback = sharedPreferences.getBoolean(spoofName, false);
				encryptLevel = Math.min(1, getLevelForSdk(apiLevel, preExistingIsFallback || !AndroidKeystoreEncrypter.containsAlias(keyName)));
			}
			KeyEncrypter encrypter = null;
			SecretKeySpec decryptedKey;
			try {
				encrypter = getEncrypter(context, sharedPreferences, encryptLevel);
				// Unwraps the stored Base64 string; the resulting raw bytes become the AES key
				// directly.
				decryptedKey = new SecretKeySpec(encrypter.decrypt(existentKey).asBytes(), "AES");
				key = decryptedKey;
				actualLevel = encryptLevel;

				iv = Base64.decode(sharedPreferences.getString(ivName, null), BASE_64_DEFAULT_FLAGS);
			} catch (Exception e) {
				// Reset the stored key data and clear the key encrypter before failing.
				reset(sharedPreferences, keyName, ivName, spoofName);
				// encrypter is still null only when getEncrypter itself threw, so there is nothing
				// to clear.
				if (encrypter != null) encrypter.clear();

				// Other failures, such as an IllegalArgumentException from building the key spec,
				// are wrapped so that callers only see EncryptionException.
				if (e instanceof EncryptionException) throw e;
				else throw new EncryptionException(e);
			}

			// An upgrade of the wrap level is attempted only when fallback is not forced.
			if (!useFallback) {
				int previousApiLevel = sharedPreferences.getInt(sdkName, -1);
				boolean previouslyForcedFallback = sharedPreferences.getBoolean(useFallbackName, false);
				// Upgrades when the stored level is below the current ceiling and either the
				// recorded API level or the forced flag differs. For example, a key stored at
				// level 1 on API 22 and now running on API 23 has a ceiling of 2 and is rewrapped.
				if (encryptLevel < maxEncryptLevel && (apiLevel != previousApiLevel || useFallback != previouslyForcedFallback)) {
					// Try to re-encrypt to a more stringent level
					SharedPreferences.Editor editor = sharedPreferences.edit();
					try {
						Encrypter betterEncrypter = getEncrypter(context, sharedPreferences, maxEncryptLevel);
						editor.putString(keyName, betterEncrypter.encrypt(decryptedKey.getEncoded()).asString());
						editor.putInt(encryptLevelName, maxEncryptLevel);
						// Tracks the level actually written, so isKeystoreBacked reports the
						// stored level and not just the ceiling.
						actualLevel = maxEncryptLevel;
					} catch (EncryptionException e) {
						// The shared alias may already be cleared, so rewrap at the stored level
						try {
							editor.putString(keyName, encrypter.encrypt(decryptedKey.getEncoded()).asString());
							editor.putInt(encryptLevelName, encryptLevel);
						} catch (EncryptionException ignored) {
							// Ignore failure
						}
					} finally {
						// Written even when rewrapping fails, so a failed upgrade is not retried
						// until the API level changes again. On failure the key is rewrapped at
						// the stored level.
						editor.putInt(sdkName, apiLevel);
						// commit() writes synchronously, unlike the apply() used when storing a
						// new key.
						editor.commit();
					}
				}
			}
		}

		// For an existing key this is the level the key is actually stored at.
		isKeystoreBacked = actualLevel > 0;

		// The stored IV is passed in through withIv, so the same IV is used on every start until a
		// reset.
		return new AesEncrypter(key).withIv(iv);
	}

	@SuppressWarnings("unused")
	public boolean isKeystoreBacked() {
		return isKeystoreBacked;
	}

	@SuppressLint("CommitPrefEdits")
	public void reset(SharedPreferences sharedPreferences, String keyName, String ivName, String spoofName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(keyName);
		editor.remove(ivName);
		editor.remove(spoofName);
		editor.commit();
	}

	private int getLevelForSdk(int sdkInt, boolean preferSpoof) {
		// Unless spoofing is preferred: Keystore AES on M+, Keystore RSA on JB MR2+, otherwise the fallback
		return !preferSpoof && sdkInt >= Build.VERSION_CODES.M
				? 2
				: !preferSpoof && sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? 1
				: 0;
	}

	/**
	 * FORCE always wraps at level 0. ALLOW follows the API level and can drop to 0 after failures.
	 * DISALLOW throws whenever the level to use would be 0, including when a retry drops to it.
	 */
	public enum FallbackOption {
		FORCE,
		ALLOW,
		DISALLOW,
	}

	/**
	 * Wraps the app's AES key; clear() discards the wrapper's own secret so that a failed unwrap
	 * can start over.
	 */
	public static abstract class KeyEncrypter extends Encrypter<EncryptionResult, DecryptionResult> {
		protected final SharedPreferences preferenceStore;
		protected final String keyName;

		public KeyEncrypter(SharedPreferences preferenceStore, String keyName) throws EncryptionException {
			this.preferenceStore = preferenceStore;
			this.keyName = keyName;
		}

		public abstract void clear();
	}

	public static class FallbackEncrypter extends KeyEncrypter {

		public FallbackEncrypter(SharedPreferences preferenceStore, String keyName) throws EncryptionException {
			super(preferenceStore, keyName);
		}

		private AesEncrypter createEncrypter(String secret) {
			// Derives a 256-bit key from the secret string using an 8-byte salt and 1000
			// iterations.
			return new AesEncrypter(secret).withKeyLength(256).withDerivationSaltLength(8).withDerivationIterations(1000);
		}

		private String getPrefName() {
			// The secret entry is the key name plus "fb", kept in the same preferences as the
			// wrapped key.
			return keyName + "fb";
		}

		@Override
		public void clear() {
			preferenceStore.edit().remove(getPrefName()).commit();
		}

		@Override
		public DecryptionResult decrypt(@NonNull byte[] base64Cipher) throws EncryptionException {
			// Rebuilds the encrypter from the stored secret, so decryption works only after
			// encrypt has stored one.
			return createEncrypter(preferenceStore.getString(getPrefName(), null)).decrypt(base64Cipher);
		}

		@Override
		public EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
			// Each wrap creates a new random UUID secret and commits it before encrypting, so any
			// value wrapped earlier can no longer be decrypted.
			String newSecret = UUID.randomUUID().toString();
			preferenceStore.edit().putString(getPrefName(), newSecret).commit();
			return createEncrypter(newSecret).encrypt(plainText);
		}
	}

	public static class KeystoreKeyEncrypter extends KeyEncrypter {
		private final AndroidKeystoreEncrypter<?> delegate;

		public KeystoreKeyEncrypter(SharedPreferences preferenceStore, String keyName, AndroidKeystoreEncrypter<?> delegate) throws EncryptionException {
			super(preferenceStore, keyName);
			this.delegate = delegate;
		}

		@Override
		public void clear() {
			delegate.clear();
		}

		@Override
		public DecryptionResult decrypt(@NonNull byte[] base64Cipher) throws EncryptionException {
			return delegate.decrypt(base64Cipher);
		}

		@Override
		public EncryptionResult encrypt(@NonNull byte[] plainText) throws EncryptionException {
			// clear() runs before every wrap, so each wrap starts from a cleared Keystore entry
			// under this alias.
			clear();
			return delegate.encrypt(plainText);
		}
	}
}
