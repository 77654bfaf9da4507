package com.welveza.security

import com.welveza.security.exception.EncryptionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AesEncrypterTest {

    // The settings the user context file is stored with.
    private fun encrypter(deviceId: String) = AesEncrypter(deviceId)
        .withDerivationSaltLength(8)
        .withKeyLength(256)
        .withDerivationIterations(1000) as AesEncrypter

    @Test
    fun storedBytesDecryptWithTheSameDeviceId() {
        val cipher = encrypter("device-0123456789").encrypt("{\"user\":1}").asBytes()

        assertNotEquals("{\"user\":1}", String(cipher, Charsets.UTF_8))
        assertEquals("{\"user\":1}", encrypter("device-0123456789").decrypt(cipher).asString())
    }

    @Test
    fun anotherDeviceIdCannotDecrypt() {
        val cipher = encrypter("device-0123456789").encrypt("{\"user\":1}").asBytes()
        // Mostly a padding failure; a wrong key that happens to end in valid padding gives other text.
        val result = try {
            encrypter("device-9876543210").decrypt(cipher).asString()
        } catch (e: EncryptionException) {
            null
        }
        assertNotEquals("{\"user\":1}", result)
    }

    @Test
    fun signedMessageWithAPresetIvDecrypts() {
        // As the app secret is held: a raw key and a preset IV, here also signed.
        fun signed() = AesEncrypter(SecretKeySpec(ByteArray(16) { 1 }, "AES"))
            .withIv(ByteArray(16) { 2 })
            .withSigning(ByteArray(32) { 3 }, SymmetricEncrypter.SIGNING_MODE_HMAC_SHA256) as AesEncrypter

        val cipher = signed().encrypt("{\"user\":1}").asBytes()
        assertEquals("{\"user\":1}", signed().decrypt(cipher).asString())
    }
}
