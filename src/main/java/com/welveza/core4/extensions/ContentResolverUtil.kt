package com.welveza.core4.extensions

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Returns the size of the content identified by the given [uri] in bytes.
 * Otherwise [notFoundValue].
 */
fun ContentResolver.getFileSize(uri: Uri?, notFoundValue: Long = 0L): Long {
    if (uri == null) return notFoundValue

    // A file URI whose file is missing falls through to the provider query.
    if (ContentResolver.SCHEME_FILE == uri.scheme) {
        val path = uri.path!!
        val file = File(path)
        if (file.exists()) return file.length()
    }

    return try {
        query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)
            // On an empty cursor moveToFirst fails and the read below throws; the catch turns that
            // into notFoundValue.
            cursor.moveToFirst()
            cursor.getLong(columnIndex)
        } ?: notFoundValue
    } catch (e: Exception) {
        notFoundValue
    }
}
/**
 * Returns the MIME type of the content identified by the given [uri].
 * It tries in order to determine the MIME type through [ContentResolver.getType],
 * [MimeTypeMap] and [ContentResolver.query].
 */
fun ContentResolver.getMimeType(uri: Uri?): String? {
    if (uri == null) return null

    // The resolver's type wins; the other lookups run only when it returns null.
    getType(uri)?.let { return it }

    if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.path?.substringAfterLast('.', ""))
                ?.let { return it }
    }

    // final way to query the mime type
    val mimeType = try {
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        }
    } catch (e: Exception) {
        null
    }
    // An empty column value counts as unknown, giving null.
    return mimeType?.takeIf { it.isNotEmpty() }
}
