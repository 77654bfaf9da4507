package request

import android.graphics.drawable.Drawable

/**
 * A successful result from executing an [ImageRequest].
 */
data class SuccessResult(
    /** The [Drawable] result. */
    val drawable: Drawable,

    /** The request that created this result. */
    override val request: ImageRequest,

    /** Metadata about the result. */
    val metadata: ImageResult2.Metadata,
) : ImageResult2()
