@file:JvmName("EncryptionExtensions")

package com.welveza.security.util

import android.util.Base64
import androidx.annotation.Size
import com.welveza.security.PRNGFixes
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Locale
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

/**
 * NO_PADDING drops trailing '=' and NO_WRAP omits line breaks, so values stay on one line;
 * decoding must use the same flags.
 */
const val BASE64_FOR_SHARED_PREFS = Base64.NO_PADDING or Base64.NO_WRAP

/**
 * Exposes a [SecureRandom] object using [PRNGFixes] as a global instance. This is initialized in a thread-safe way by using the lazy delegator.
 */
private val RANDOM: SecureRandom by lazy {
    // The fixes are applied before the first SecureRandom is built, and only once, on first access
    // of RANDOM.
    PRNGFixes.apply()
    SecureRandom()
}

/**
 * Array of characters for conversion to hex.
 */
private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

/**
 * Converts Base64 [String] data into a [ByteArray] using [Base64].
 */
fun String.base64ToBytes(@Base64Flags flags: Int = BASE64_FOR_SHARED_PREFS)
        = Base64.decode(this, flags)

/**
 * Derivates a key using a specified salt of 16 bytes, a number of iterations, an output key length in bits and a key derivation algorithm.
 */
@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun String.derivateKey(salt: ByteArray,
                       iterations: Int,
                       outputKeyLength: Int,
                       @KeyDerivationAlgorithm keyDerivationAlgorithm: String): ByteArray
        = this.toCharArray().derivateKey(salt, iterations, outputKeyLength, keyDerivationAlgorithm)

/**
 * Very security-sensitive comparison of 2 strings to avoid breaking the algorithm by using a time sidechannel.
 * See also [equalsTimeConstant].
 */
fun String.equalsTimeConstant(other: String, charset: Charset = Charsets.UTF_8): Boolean
        = this.toByteArray(charset).equalsTimeConstant(other.toByteArray(charset))


/**
 * Generates a raw key with a specified algorithm and output key length in bits.
 */
@Throws(NoSuchAlgorithmException::class)
fun generateKey(@KeyGeneratorAlgorithm algorithm: String,
                outputKeyLength: Int): ByteArray
        = KeyGenerator.getInstance(algorithm).apply {
            // outputKeyLength is in bits; sizes the algorithm does not accept make init throw.
            init(outputKeyLength)
        }.generateKey().encoded

/**
 * Generates a [ByteArray] with cryptographically secure random byte data of a given [ByteArray] length.
 * If provided a length of all zeroes or less, will generate an empty [ByteArray] which is still allocated in memory.
 */
fun generateRandomData(@Size(min = 0) length: Int): ByteArray {
    // A negative length throws NegativeArraySizeException here.
    val result = ByteArray(length)

    // Zero length skips the random source, so RANDOM is not initialised for it.
    if (length > 0) {
        RANDOM.nextBytes(result)
    }

    return result
}

/**
 * Converts Hex data held in this [String] into [ByteArray]. Warning -> Does not validate hexadecimal character strings.
 */
fun String.hexToBytes(): ByteArray {
    val len = this.length

    // Two characters make one byte, so an odd length cannot be mapped; an empty string yields an
    // empty array.
    if (len % 2 != 0) {
        throw IllegalArgumentException("Odd number of characters")
    }

    val data = ByteArray(len / 2)
    var i = 0
    var j = 0

    while (i < len) {
        // The left nibble is read first, e.g. "7F" gives (7 shl 4) or 15 = 127, and "FF" gives
        // 255, stored as -1. A non-hex character throws NumberFormatException from parseInt.
        data[j++] = (((hexToInt(this[i++]) shl 4) or hexToInt(this[i++])) and 255).toByte()
    }

    return data
}

/**
 * Converts a [Char] which represents a hexadecimal string, into it's decimal valued (int) equivalent.
 */
private fun hexToInt(c: Char) = Integer.parseInt(c.toString(), 16)

/**
 * Converts a [ByteArray] into its [Base64] String representation. Base64 flags defaults to [BASE64_FOR_SHARED_PREFS].
 */
fun ByteArray.toBase64(@Base64Flags flags: Int = BASE64_FOR_SHARED_PREFS): String
        = Base64.encodeToString(this, flags)

/**
 * Hashes this string using a specific hashing [algorithm]. By default, uses UTF-8 as its charset.
 */
@Throws(NoSuchAlgorithmException::class)
fun String.toHash(@HashFunction algorithm: String, charset: Charset = Charsets.UTF_8): ByteArray
        = this.toByteArray(charset).toHash(algorithm)

/**
 * Converts a [ByteArray] into its [Hexadecimal] String representation. Will lowercase if [lowerCase] is true.
 */
fun ByteArray.toHex(lowerCase: Boolean = false): String {
    val hexChars = CharArray(this.size * 2)

    for (j in 0 until this.size) {
        // Masking with 0xFF keeps bytes of 0x80 and above from indexing negatively, e.g. -1
        // becomes 255.
        val v = this[j].toInt() and 0xFF
        // For 0xAB, v is 171: 171 ushr 4 = 10 gives 'A', and 171 and 15 = 11 gives 'B'.
        hexChars[j * 2] = HEX_ARRAY[v ushr 4]
        hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
    }

    // Locale.ENGLISH keeps the lowercasing independent of the device locale.
    return String(hexChars).let { str -> if (lowerCase) str.lowercase(Locale.ENGLISH) else str }
}

/**
 * Converts this String into a digital signature of the data using a security [key] and an [algorithm].
 */
@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
fun String.toSignature(key: ByteArray, @SigningFunction algorithm: String, charset: Charset = Charsets.UTF_8)
        = this.toByteArray(charset).toSignature(key, algorithm)

/**
 * Derivates a key using a specified salt of 16 bytes, a number of iterations, an output key length in bits and a key derivation algorithm.
 */
@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun CharArray.derivateKey(@Size(min = 16) salt: ByteArray,
                          iterations: Int,
                          outputKeyLength: Int,
                          @KeyDerivationAlgorithm keyDerivationAlgorithm: String): ByteArray
        = SecretKeyFactory.getInstance(keyDerivationAlgorithm)
            .generateSecret(PBEKeySpec(this, salt, iterations, outputKeyLength))
            .encoded


/**
 * Very security-sensitive comparison of 2 arrays to avoid breaking the algorithm by using a time sidechannel.
 */
fun ByteArray.equalsTimeConstant(other: ByteArray): Boolean {
    var result = 0

    // Unequal lengths return at once; equal lengths visit every byte with no early exit.
    if (this.size == other.size) {
        for (x in this.indices) {
            // Differences are ORed together, so the result stays zero only if every byte pair
            // matches.
            result = result or (this[x] xor other[x]).toInt()
        }

        return result == 0
    } else {
        return false
    }
}

/**
 * Hashes a byte array using a specific hashing [algorithm].
 */
@Throws(NoSuchAlgorithmException::class)
fun ByteArray.toHash(@HashFunction algorithm: String): ByteArray
        = MessageDigest.getInstance(algorithm).apply { this.update(this@toHash) }.digest()

/**
 * Converts this ByteArray into a digital signature of the data using a security [key] and an [algorithm].
 */
@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
fun ByteArray.toSignature(key: ByteArray, @SigningFunction algorithm: String): ByteArray
        = Mac.getInstance(algorithm).apply {
            // The key spec uses the same algorithm name as the Mac; an empty key makes
            // SecretKeySpec throw IllegalArgumentException.
            init(SecretKeySpec(key, algorithm))
        }.doFinal(this)
