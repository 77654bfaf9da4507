/*
 * Wraps data with an RSA key pair stored under the given alias in AndroidKeyStore. createKey
 * generates the pair with a self-signed certificate valid for 30 years, using KeyGenParameterSpec
 * on M and later and KeyPairGeneratorSpec before that. doEncrypt uses the certificate's public key
 * and doDecrypt uses the private key, and each builds a fresh cipher per call. The keyStore field
 * and the user-authentication settings come from the base class.
 */
package com.welveza.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import com.welveza.security.exception.EncryptionException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RsaKeystoreEncrypter extends AndroidKeystoreEncrypter {
	private static final String KEY_ALGORITHM = "RSA";
	private static final String BLOCK_MODE = "ECB";
	private static final String PADDING_MODE = "PKCS1Padding";
	/**
	 * Common name of the certificate subject; the package name is placed in the OU.
	 */
	private static final String SUBJECT_ALIAS = "Android Self Signed Certificate";

	private final Context context;
	private final String alias;

	public RsaKeystoreEncrypter(Context context, String alias) throws EncryptionException {
		super(alias);
		this.context = context;
		this.alias = alias;
	}

	private Cipher createCipher(boolean encrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnrecoverableEntryException, KeyStoreException {
		// Resolves to RSA/ECB/PKCS1Padding; Locale.ENGLISH keeps the formatting independent of the
		// device locale.
		Cipher cipher = Cipher.getInstance(String.format(Locale.ENGLISH, "%s/%s/%s", KEY_ALGORITHM, BLOCK_MODE, PADDING_MODE));
		// Reads the entry with no protection parameter. A missing alias or a non-private-key entry
		// fails here, and doEncrypt or doDecrypt wraps that error in EncryptionException.
		KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
		// Encrypting needs only the public key from the certificate; decrypting needs the private
		// key.
		if (encrypt) cipher.init(Cipher.ENCRYPT_MODE, pke.getCertificate());
		else cipher.init(Cipher.DECRYPT_MODE, pke.getPrivateKey());
		return cipher;
	}

	@Override
	public void createKey() throws EncryptionException {
		try {
			X500Principal dn = new X500Principal("CN=" + SUBJECT_ALIAS + ", OU=" + context.getPackageName());
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			// The certificate is valid from now for 30 years.
			end.add(Calendar.YEAR, 30);
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, "AndroidKeyStore");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On M and later, the spec limits the key to this block mode and padding and
				// carries over the base class's user-authentication settings.
				kpg.initialize(
						new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
								.setBlockModes(BLOCK_MODE)
								.setEncryptionPaddings(PADDING_MODE)
								.setCertificateNotBefore(start.getTime())
								.setCertificateNotAfter(end.getTime())
								.setCertificateSubject(dn)
								.setUserAuthenticationRequired(userAuthenticationRequired)
								.setUserAuthenticationValidityDurationSeconds(userValiditySeconds)
								.build()
				);
			} else {
				KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
						.setAlias(alias)
						.setSubject(dn)
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime());
				// The pre-M spec has no setting for how long authentication lasts; requiring
				// authentication maps to setEncryptionRequired instead.
				if (userAuthenticationRequired)
					builder.setEncryptionRequired();
				kpg.initialize(builder.build());
			}
			// The pair is stored in AndroidKeyStore under the alias, so the returned pair is not
			// kept.
			kpg.generateKeyPair();
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	@Override
	public byte[] doDecrypt(@NonNull byte[] cipherText) throws EncryptionException {
		try {
			Cipher cipher = createCipher(false);
			// A single doFinal processes the whole input, so the input must fit in one RSA block.
			// A wrapped AES key is small enough to fit.
			return cipher.doFinal(cipherText);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	@Override
	public byte[] doEncrypt(@NonNull byte[] plainText) throws EncryptionException {
		try {
			Cipher cipher = createCipher(true);
			return cipher.doFinal(plainText);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

}
