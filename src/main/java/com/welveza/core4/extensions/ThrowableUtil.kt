@file:JvmName("ThrowableUtil")

package com.welveza.core4.extensions

import java.io.PrintWriter
import java.io.StringWriter

/**
 * @see printStackTrace
 * @return The stackTrace generated from [Throwable.printStackTrace]
 */
fun Throwable.stackTrace(): String {
    val sw = StringWriter()
    printStackTrace(PrintWriter(sw))
    return sw.toString()
}

/**
 * A summary of the given throwable and its exception chain using the first few lines of their stack trace
 *
 * @param lines How many lines of the stack trace should be used
 */
fun Throwable.summariseChain(lines: Int = 3): String {
    val sb = StringBuilder()
    var e = this
    // Walks this throwable and each cause in turn, appending the first lines of each trace,
    // comma-joined, with no separator between links.
    loopchain@ do {
        sb.append(
            e.stackTrace()
                .split("\n")
                .take(lines)
                .joinToString())
        // Ends when a throwable has no cause.
        e = e.cause ?: break@loopchain
    } while (true)
    return sb.toString()
}
