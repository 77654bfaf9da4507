/*
 * Stream helpers: reading a whole stream into a String, and closing anything Closeable while
 * swallowing IOException.
 */
@file:JvmName("InputStreamUtil")

package com.welveza.core4.extensions

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.nio.charset.Charset

/**
 * Reads in 8192-char chunks until read returns -1; use closes the reader and with it this stream,
 * even on failure.
 */
fun InputStream.readToString(charset: Charset = Charsets.UTF_8): String =
    InputStreamReader(this, charset).buffered(8192).use { input ->
        val output = StringWriter()
        val buffer = CharArray(8192)
        var n = input.read(buffer)
        while (n >= 0) {
            output.write(buffer, 0, n)
            n = input.read(buffer)
        }
        output.toString()
    }

/**
 * Closes this stream, if there is one, ignoring a failure to close.
 */
fun Closeable?.closeSilently() {
    try {
        this?.close()
    } catch (e: IOException) {
    }
}
