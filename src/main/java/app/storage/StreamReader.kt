package app.storage

import java.io.InputStream

/**
 * Reads a whole stream as UTF-8 text.
 */
object StreamReader {

    /**
     * Reads [input] to its end, closes it and hands the text to [onContent].
     */
    fun read(input: InputStream, onContent: (content: String) -> Unit) {
        val content = input.bufferedReader(Charsets.UTF_8).use { it.readText() }
        onContent(content)
    }
}
