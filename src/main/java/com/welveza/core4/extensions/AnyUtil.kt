package com.welveza.core4.extensions

import java.lang.ref.WeakReference

/**
 * Attempt to cast an instance to supplied [T].
 * @param from The instance to cast.
 * @param to The class to cast the instance [into].
 * @return The instance cast to [T] or null if the cast fails or the instance is null.
 */
fun <T> castIfAssignableFrom(from: Any?, to: Class<T>): T? = from?.let { to.takeIf { to.isAssignableFrom(from.javaClass) } }?.cast(from)

/**
 * Creates a [WeakReference] to the calling [T].
 * @return a [WeakReference] to whatever [T] the call is made on.
 */
fun <T : Any?> T.weak(): WeakReference<T> = WeakReference(this)
