package app.storage

import crypto.CipherStreams
import java.io.InputStream

/**
 * [input] read through the content cipher with [key] and the counter starting at [offset]
 * (see [CipherStreams]); mode is Cipher.DECRYPT_MODE (2) for stored page and index files.
 */
fun decryptStream(input: InputStream, mode: Int, key: String, offset: Long): InputStream =
    CipherStreams.create(input, mode, key, offset)
