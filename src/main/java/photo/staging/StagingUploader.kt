/*
 * Builds, without sending, a POST Graph request that uploads an image to me/staging_resources for
 * the given access token. uploadImage chooses by Uri scheme: a file Uri with a path goes to
 * uploadFile, a content Uri is attached directly, and anything else throws.
 */
package photo.staging

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException

internal object StagingUploader {
  @JvmStatic
  @Throws(FileNotFoundException::class)
  fun uploadImage(session: AccessToken?, imageUri: Uri, callback: GraphRequest.Callback?): GraphRequest {
    val path = imageUri.path
    // A file Uri without a path falls through to the content check and, failing that, to the
    // exception.
    if (Utility.isFileUri(imageUri) && path != null) {
      return uploadFile(session, File(path), callback)
    } else if (Utility.isContentUri(imageUri)) {
      val attachment = GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
      val parameters = Bundle(1).apply {
        putParcelable("file", attachment)
      }
      return GraphRequest(session, "me/staging_resources", parameters, HttpMethod.POST, callback)
    } else {
      throw FacebookException("The image Uri must be either a file:// or content:// Uri")
    }
  }

  @JvmStatic
  @Throws(FileNotFoundException::class)
  fun uploadFile(session: AccessToken?, file: File, callback: GraphRequest.Callback?): GraphRequest {
    // open throws FileNotFoundException when the file cannot be opened; the descriptor then
    // becomes the upload body, labelled image/png.
    val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    val attachment = GraphRequest.ParcelableResourceWithMimeType(descriptor, "image/png")
    val parameters = Bundle(1).apply {
      putParcelable("file", attachment)
    }

    return GraphRequest(session, "me/staging_resources", parameters, HttpMethod.POST, callback)
  }
}
