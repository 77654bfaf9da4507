/*
 * Extension functions for reading images and other data behind a Uri. openInputStream is the
 * source of bytes for every other function here. getImageExifOrientation finds the image's
 * rotation, getImageDimensions reads its size as displayed, and loadBitmap uses both to choose a
 * sample size, decode and rotate. findImageFaces combines loadBitmap with
 * android.media.FaceDetector. Each step opens its own stream, so one call may read the source
 * several times.
 */
package com.welveza.core4.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.media.FaceDetector
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import com.welveza.core4.util.calculateInSampleSize
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.Locale

/**
 * Decodes the image in RGB_565, downsampled toward the display size and rotated upright, then runs
 * face detection. The result has maxFaces slots, and slots past the faces found stay null. Throws
 * IOException when no bitmap is decoded.
 */
fun Uri.findImageFaces(context: Context, maxFaces: Int = 10, desiredImageSize: Point = context.getDisplaySize(false)): Array<FaceDetector.Face?> {
    val options = BitmapFactory.Options()
    options.inPreferredConfig = Bitmap.Config.RGB_565

    var bitmap = loadBitmap(context, options, desiredImageSize, getImageExifOrientation(context)) ?: throw IOException("Failed to load image")
    // Crop to an even width before face detection
    if (bitmap.width % 2 != 0) {
        val bmp = bitmap.crop(Rect(0, 0, bitmap.width - 1, bitmap.height))
        bitmap.recycle()
        bitmap = bmp
    }
    val faces = arrayOfNulls<FaceDetector.Face>(maxFaces)
    FaceDetector(bitmap.width, bitmap.height, maxFaces).findFaces(bitmap, faces)
    bitmap.recycle()
    return faces.toList().toTypedArray()
}

/**
 * Decodes only the header. For rotate-90, rotate-270, transpose and transverse orientations the
 * axes are swapped, so a stored 4000x3000 image with ROTATE_90 returns Point(3000, 4000).
 */
fun Uri.getImageDimensions(context: Context, exifOrientation: Int = getImageExifOrientation(context)): Point {
    var options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    openInputStream(context)?.use { BitmapFactory.decodeStream(it, null, options) }
    return if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ||
        exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ||
        exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
        exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE ) {
        Point(options.outHeight, options.outWidth)
    }
    else Point(options.outWidth, options.outHeight)
}

/**
 * Tries EXIF first. If reading EXIF throws, or the value is ORIENTATION_UNDEFINED, it falls back
 * to the MediaStore orientation column.
 */
fun Uri.getImageExifOrientation(context: Context): Int {
    var orientation: Int? = try {
        openInputStream(context)?.use {inputStream ->
            ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        }
    } catch (e: Exception) { null }

    if (orientation != null && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
        return orientation
    }

    orientation = try {
        context.contentResolver.query(this, arrayOf(MediaStore.Images.ImageColumns.ORIENTATION), null, null, null)?.use {
            // The column is in degrees, and only a single matching row is used. Only 90, 180 and
            // 270 map to constants, so 0 or any other value ends as ORIENTATION_NORMAL.
            if (it.count != 1) {
                return@use null
            }
            it.moveToFirst()
            when (it.getInt(0)) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> null
            }
        }
    } catch (e: Exception) {
        return ExifInterface.ORIENTATION_NORMAL
    }

    return orientation ?: ExifInterface.ORIENTATION_NORMAL
}

/**
 * BitmapFactory sets outWidth and outHeight to -1 when it cannot decode the header, and that
 * result is treated as not an image.
 */
fun Uri.isImage(context: Context): Boolean {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    openInputStream(context)?.use { BitmapFactory.decodeStream(it, null, options) }
    if (options.outWidth == -1 || options.outHeight == -1) {
        return false
    }
    return true
}

/**
 * Returns null when decoding fails or an IOException is thrown. If exifOrientation is null, the
 * dimensions are taken as stored and the bitmap is not rotated.
 */
fun Uri.loadBitmap(context: Context, sourceOptions: BitmapFactory.Options? = null, areaSize: Point? = null, exifOrientation: Int? = null, scalePercent: Float? = null): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val imageDimensions = getImageDimensions(context, exifOrientation ?: ExifInterface.ORIENTATION_NORMAL)
        val options = sourceOptions?.copy() ?: BitmapFactory.Options()

        // Without areaSize the image is decoded at full size. Otherwise the target is areaSize
        // scaled by scalePercent, which defaults to 1.
        options.inSampleSize = if (areaSize != null) calculateInSampleSize(imageDimensions, areaSize * (scalePercent ?: 1f)) else 1
        bitmap = openInputStream(context)?.use { BitmapFactory.decodeStream(it, null, options) }

        if (bitmap != null && exifOrientation != null && exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
            val rotatedBitmap = bitmap.exifRotate(exifOrientation)
            bitmap = rotatedBitmap
        }
    } catch (e: IOException) {}
    return bitmap
}

/**
 * Opens an input stream for this Uri, handling file paths under android_asset / android_res,
 * asset and drawable resource schemes, contact photos and (optionally) http(s) URLs.
 * Anything else is opened through the content resolver.
 */
fun Uri.openInputStream(context: Context, openHttpStream: Boolean = false): InputStream? {
    val scheme = scheme?.lowercase(Locale.getDefault())
    val path: String = path?.let { if (it.startsWith("/")) it.substring(1) else it } ?: ""

    when {
        "file" == scheme -> when {
            path.startsWith(WEB_FILE_ASSET) -> return context.assets.open(path.substring(WEB_FILE_ASSET.length).removePrefix("/"))
            path.startsWith(WEB_FILE_RESOURCE) -> return context.assets.open(path.substring(WEB_FILE_RESOURCE.length).removePrefix("/"))
        }
        "asset" == scheme -> return context.assets.open(path)
        "resource" == scheme || "drawable" == scheme -> {
            val resId = context.resources.getIdentifier(path, "drawable", context.packageName)
            return if(resId != 0) context.resources.openRawResource(resId) else null
        }
        "android.resource" == scheme && authority.isNullOrEmpty() -> {
            val resId = context.resources.getIdentifier(path, "drawable", context.packageName)
            return if(resId != 0) context.resources.openRawResource(resId) else null
        }
        toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()) -> {
            return ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, this)
        }
        // http(s) is opened only when openHttpStream is true. The connection is wrapped by
        // Firebase Performance so the request is traced.
        openHttpStream && ("http" == scheme || "https" == scheme) -> {
            return (FirebasePerfUrlConnection.instrument(URL(toString()).openConnection()) as URLConnection).inputStream
        }
    }

    return context.contentResolver.openInputStream(this)
}

private const val WEB_FILE_ASSET = "android_asset"
private const val WEB_FILE_RESOURCE = "android_res"
