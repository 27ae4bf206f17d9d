// Stand-in for the publisher's server (the LookUp backend can't be had): the files it sends out,
// i.e. the content encryption, page PDFs, cover PNGs and zips.
package server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's content scheme: AES/CTR/NoPadding, key = the first 16 bytes of SHA-256(secret as
 * UTF-8), IV = the offset as a 16-byte big-endian counter block. Page files use the page id as
 * offset, the version index the version id, statistics 0; the secret is the installation's
 * device id (the app's access token).
 */
object ServerCrypto {

    fun crypt(mode: Int, data: ByteArray, secret: String, offset: Long): ByteArray {
        val key = MessageDigest.getInstance("SHA-256").digest(secret.toByteArray(Charsets.UTF_8)).copyOf(16)
        val iv = ByteBuffer.allocate(16).putLong(if (offset < 0) -1L else 0L).putLong(offset).array()
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        return cipher.doFinal(data)
    }

    fun encrypt(data: ByteArray, secret: String, offset: Long): ByteArray = crypt(Cipher.ENCRYPT_MODE, data, secret, offset)

    fun decrypt(data: ByteArray, secret: String, offset: Long): ByteArray = crypt(Cipher.DECRYPT_MODE, data, secret, offset)
}

/**
 * Small real files built from the seed: a one-page PDF holding the page text, a plain-colour PNG
 * and zips.
 */
object ServerFiles {

    /**
     * A minimal valid PDF 1.4 with one page of [width] x [height] points and [text] set in
     * Helvetica, one line per text line (long lines are wrapped at 90 characters).
     */
    fun pdf(text: String, width: Float, height: Float): ByteArray {
        val lines = text.lines().flatMap { it.chunked(90).ifEmpty { listOf("") } }
        val content = buildString {
            append("BT /F1 12 Tf 14 TL 50 ").append(height.toInt() - 60).append(" Td\n")
            lines.forEach { append('(').append(pdfString(it)).append(") Tj T*\n") }
            append("ET\n")
        }
        val contentBytes = content.toByteArray(Charsets.ISO_8859_1)
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${width.toInt()} ${height.toInt()}] " +
                "/Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length ${contentBytes.size} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        val out = ByteArrayOutputStream()
        out.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".toByteArray(Charsets.ISO_8859_1))
        val offsets = objects.mapIndexed { i, body ->
            val offset = out.size()
            out.write("${i + 1} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1))
            offset
        }
        val xref = out.size()
        val trailer = buildString {
            append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { append(String.format("%010d 00000 n \n", it)) }
            append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        }
        out.write(trailer.toByteArray(Charsets.ISO_8859_1))
        return out.toByteArray()
    }

    private fun pdfString(s: String): String = buildString {
        for (c in s) {
            when {
                c == '(' || c == ')' || c == '\\' -> append('\\').append(c)
                c.code in 32..255 -> append(c)
                else -> append('?')
            }
        }
    }

    /**
     * An 8-bit RGB PNG of [width] x [height] filled with one colour derived from [seed].
     */
    fun png(width: Int, height: Int, seed: Long): ByteArray {
        val rgb = intArrayOf(
            (60 + (seed * 53) % 160).toInt(),
            (60 + (seed * 97) % 160).toInt(),
            (60 + (seed * 31) % 160).toInt(),
        )
        val raw = ByteArrayOutputStream()
        repeat(height) {
            raw.write(0)
            repeat(width) { rgb.forEach { c -> raw.write(c) } }
        }
        val deflater = Deflater()
        deflater.setInput(raw.toByteArray())
        deflater.finish()
        val compressed = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf))
        }
        deflater.end()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteBuffer.allocate(13).putInt(width).putInt(height)
            .put(8).put(2).put(0).put(0).put(0).array()
        pngChunk(out, "IHDR", header)
        pngChunk(out, "IDAT", compressed.toByteArray())
        pngChunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun pngChunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(typeBytes)
        out.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }

    /**
     * A zip of [entries] (entry name to bytes), in the given order.
     */
    fun zip(entries: List<Pair<String, ByteArray>>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (name, bytes) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }
}
