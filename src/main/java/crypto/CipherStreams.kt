package crypto

import java.io.InputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The content cipher shared with the server: AES/CTR/NoPadding, the key is the first 16 bytes of
 * SHA-256 of the secret key (UTF-8), the IV is the initial offset as a 16-byte big-endian counter
 * block. The same call encrypts (Cipher.ENCRYPT_MODE) or decrypts (Cipher.DECRYPT_MODE).
 */
object CipherStreams {

    /**
     * [input] read through the cipher in [mode]; closing the result closes [input].
     */
    fun create(input: InputStream, mode: Int, secretKey: String, initialOffset: Long): InputStream {
        val key = MessageDigest.getInstance("SHA-256")
            .digest(secretKey.toByteArray(Charsets.UTF_8))
            .copyOf(16)
        // The offset fills the low 8 bytes; the high 8 bytes carry its sign.
        val iv = ByteBuffer.allocate(16)
            .putLong(if (initialOffset < 0) -1L else 0L)
            .putLong(initialOffset)
            .array()
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return CipherInputStream(input, cipher)
    }
}
