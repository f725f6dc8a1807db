package com.torvinor.support.base.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts rows kept on the device (AES/CBC, a random IV in front of the cipher text, Base64).
 */
object AESUtils {
    private const val SECRET_KEY = "YOUR_LOCAL_STORE_SECRET_KEY"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(SECRET_KEY.toByteArray()), "AES")

    fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
            .apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16)) }
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
