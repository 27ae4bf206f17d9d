package de.peltetro.lookup.ui.util

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

/**
 * Blurs an image for the cover's background where Modifier.blur has no effect (up to API 30): the
 * image is scaled down by [radius] and back up with filtering.
 */
class BlurTransformation(private val radius: Float) : Transformation {

    override val cacheKey: String = "${BlurTransformation::class.java.name}-$radius"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val factor = radius.coerceAtLeast(1f)
        val small = Bitmap.createScaledBitmap(
            input,
            (input.width / factor).toInt().coerceAtLeast(1),
            (input.height / factor).toInt().coerceAtLeast(1),
            true
        )
        return Bitmap.createScaledBitmap(small, input.width, input.height, true)
    }
}
