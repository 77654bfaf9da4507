/*
 * Turns a File into an Android Uri via its java.net.URI string.
 */
package com.welveza.core4.extensions

import android.net.Uri
import java.io.File

fun File.toUri(): Uri = Uri.parse(this.toURI().toString())
