package com.elberex.core.services

import android.content.Context
import android.util.Base64
import com.elberex.screens.android.di.AppContext
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Encrypts what the app stores about its user (AES-GCM). The key is made on first use and kept in
 * the app's private preferences. Encrypted values are Base64 text: the IV, then the cipher text.
 */
@Singleton
class CipherService @Inject constructor(@AppContext context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private val key: SecretKey by lazy {
        val stored = preferences.getString(KEY, null)
        if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM)
        } else {
            KeyGenerator.getInstance(ALGORITHM).apply { init(256) }.generateKey().also {
                preferences.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
            }
        }
    }

    /** Null when the value cannot be encrypted. */
    fun encrypt(value: ByteArray): String? = try {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        }
        Base64.encodeToString(iv + cipher.doFinal(value), Base64.NO_WRAP)
    } catch (e: GeneralSecurityException) {
        e.printStackTrace()
        null
    }

    /** Null for null or empty text and for text this service did not encrypt. */
    fun decrypt(value: String?): ByteArray? {
        if (value.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(value, Base64.NO_WRAP)
            if (bytes.size <= IV_SIZE) return null
            val cipher = Cipher.getInstance(TRANSFORMATION).apply {
                init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            }
            cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE)
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    private companion object {
        const val PREFERENCES = "cipher_service"
        const val KEY = "key"
        const val ALGORITHM = "AES"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
