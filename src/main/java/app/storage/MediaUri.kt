package app.storage

import android.net.Uri

object MediaUri {
	fun parseMediaId(uriString: String?): Long? {
		// use media://mediaId format
		if (uriString != null && isMediaUri(uriString)) {
			val uri = Uri.parse(uriString)
			return try {
				uri.host?.toLong()
			} catch (e: NumberFormatException) {
				e.printStackTrace()
				null
			}
		}
		return null
	}
	fun isMediaUri(uriString: String?): Boolean {
		return uriString != null && Uri.parse(uriString).scheme == "media"
	}
}
