/*
 * Extracts every entry of a zip archive into a destination directory and creates folders as
 * needed. Before each entry is written, its canonical path is checked against the destination. An
 * entry that resolves outside it stops the extraction with an IOException, and entries already
 * written stay on disk.
 */
package app.storage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

object ZipExtractor {

	@Throws(IOException::class)
	fun unzip(zipFile: File, destDirectory: String) {
		val destDir = File(destDirectory)
		if (!destDir.exists()) {
			destDir.mkdirs()
		}

		val basePath = File(destDirectory + File.separator).canonicalPath
		// The trailing separator keeps a sibling such as /data/out2 from passing a prefix test for
		// /data/out.
		val basePrefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator

		ZipFile(zipFile).use { zip ->
			val zipEntries = zip.entries().asSequence()
			// Process each entry
			zipEntries.forEach { zipEntry ->
				zip.getInputStream(zipEntry).use { inputStream ->
					val zipEntryPath = destDirectory + File.separator + zipEntry.name
					val destFile = File(zipEntryPath)
					val destPath = destFile.canonicalPath
					// An entry that resolves to the destination itself is accepted. Every other
					// entry must lie under basePrefix.
					if (destPath != basePath && !destPath.startsWith(basePrefix)) {
						throw IOException("Zip entry is outside of the target directory: ${zipEntry.name}")
					}
					if (zipEntry.isDirectory) {
						destFile.mkdirs()
					} else {
						// Create parent directories if needed
						if (destFile.parentFile != null && !destFile.parentFile.exists()) {
							destFile.parentFile?.mkdirs()
						}
						// An existing file at this path is truncated and overwritten.
						FileOutputStream(destFile).use { outputStream ->
							inputStream.copyTo(outputStream)
						}
					}
				}
			}
		}
	}
}
