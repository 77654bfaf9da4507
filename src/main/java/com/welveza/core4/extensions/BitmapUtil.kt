/*
 * Bitmap helpers for cropping, scaling, EXIF-based reorientation, trimming transparent borders,
 * visiting every pixel and copying decode options. Most return a new Bitmap built with
 * Bitmap.createBitmap or ThumbnailUtils. exifRotate recycles its source by default, and trim does
 * so only when asked, so callers must stop using a recycled receiver. exifRotate builds one Matrix
 * from the orientation and applies it, with any crop, in a single createBitmap call.
 */
package com.welveza.core4.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.os.Build

/**
 * ThumbnailUtils scales the bitmap to cover width by height and cuts away the overflow around the
 * centre.
 */
fun Bitmap.centreCrop(width: Int, height: Int): Bitmap = ThumbnailUtils.extractThumbnail(this, width, height)

fun BitmapFactory.Options.copy(): BitmapFactory.Options {

    // Builds a fresh Options and copies each field across; reference fields such as inBitmap and
    // inTempStorage end up shared with the source, not duplicated.
    fun assign(source: BitmapFactory.Options): BitmapFactory.Options {
        with(source) {
            val chainOptions = BitmapFactory.Options()
            chainOptions.inPremultiplied = inPremultiplied
            // These three fields are copied only below API 24.
            if (Build.VERSION.SDK_INT < 24) {
                chainOptions.inDither = inDither
                chainOptions.inPreferQualityOverSpeed = inPreferQualityOverSpeed
                chainOptions.mCancel = mCancel
            }
            chainOptions.inDensity = inDensity
            chainOptions.inPreferredConfig = inPreferredConfig
            chainOptions.inSampleSize = inSampleSize
            chainOptions.inScaled = inScaled
            chainOptions.inScreenDensity = inScreenDensity
            chainOptions.inTargetDensity = inTargetDensity
            chainOptions.inTempStorage = inTempStorage
            chainOptions.inBitmap = inBitmap
            chainOptions.inJustDecodeBounds = inJustDecodeBounds
            chainOptions.inMutable = inMutable
            chainOptions.outHeight = outHeight
            chainOptions.outMimeType = outMimeType
            chainOptions.outWidth = outWidth
            return chainOptions
        }
    }

    return assign(this)
}

fun Bitmap.crop(cropRect: Rect): Bitmap = crop(cropRect.left, cropRect.top, cropRect.width(), cropRect.height())

fun Bitmap.crop(x: Int, y: Int, width: Int, height: Int): Bitmap = Bitmap.createBitmap(this, x, y, width, height)

fun Bitmap.exifRotate(exifOrientation: Int, cropArea: Rect? = null, recycleSrc: Boolean = true): Bitmap {
    val matrix = Matrix()
    // Each orientation becomes a matrix; the flip, transpose and transverse cases rotate first and
    // then mirror horizontally with postScale.
    when (exifOrientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            matrix.setRotate(180f)
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSPOSE -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSVERSE -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        else -> {
            // If there's no crop area defined, just return the source bitmap
            // Otherwise, continue to flip the image to be the right way.
            if (cropArea == null) {
                return this
            }
        }
    }

    // A normal or unknown orientation that reaches this point with a crop area leaves the matrix
    // as identity, so the call only crops.
    val image = if (cropArea == null) {
        Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    } else {
        Bitmap.createBitmap(this, cropArea.left, cropArea.top, cropArea.width(), cropArea.height(), matrix, true)
    }

    // With the default, the receiver is recycled here, unless it is itself the result, and must not be read or drawn again.
    if (recycleSrc && image != this) this.recycle()

    return image
}

/**
 * Columns form the outer loop, so the order is (0,0), (0,1) and so on down the first column before
 * moving to x = 1.
 */
fun Bitmap.forEachPixel(operator: (x: Int, y: Int) -> Unit) {
    (0 until this.width).forEach { x ->
        (0 until this.height).forEach { y ->
            operator(x, y)
        }
    }
}

/**
 * New dimensions are truncated by toInt; for example, a width of 101 scaled by 0.5 gives 50
 * pixels.
 */
fun Bitmap.scale(multiplier: Float): Bitmap = Bitmap.createScaledBitmap(this, (this.width * multiplier).toInt(), (this.height * multiplier).toInt(), true)

/**
 * Finds the bounds by scanning inward from each edge with getPixel; for example, a 10-wide image
 * whose visible pixels sit in columns 3 to 6 gives firstX 3, lastX 6 and a width of 4.
 */
fun Bitmap.trim(recycleSrc: Boolean = false): Bitmap {
    var firstX = 0
    var lastX = 0
    var firstY = 0
    // Every bound starts at 0, so a fully transparent bitmap yields a 1 by 1 crop of its top-left
    // pixel.
    var lastY = 0
    // Leftmost column holding a non-transparent pixel
    loop@ for (x in 0 until this.width) {
        for (y in 0 until this.height) {
            if (this.getPixel(x, y) != Color.TRANSPARENT) {
                firstX = x
                break@loop
            }
        }
    }
    // Rightmost column holding a non-transparent pixel
    loop@ for (x in this.width - 1 downTo 0) {
        for (y in 0 until this.height) {
            if (this.getPixel(x, y) != Color.TRANSPARENT) {
                lastX = x
                break@loop
            }
        }
    }
    // Topmost row holding a non-transparent pixel
    loop@ for (y in 0 until this.height) {
        for (x in 0 until this.width) {
            if (this.getPixel(x, y) != Color.TRANSPARENT) {
                firstY = y
                break@loop
            }
        }
    }
    // Bottommost row holding a non-transparent pixel
    loop@ for (y in this.height - 1 downTo 0) {
        for (x in 0 until this.width) {
            if (this.getPixel(x, y) != Color.TRANSPARENT) {
                lastY = y
                break@loop
            }
        }
    }
    return Bitmap.createBitmap(this, firstX, firstY, lastX - firstX + 1, lastY - firstY + 1).also { if (recycleSrc && it != this) this.recycle() }
}
