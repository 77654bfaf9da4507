/*
 * Base runtime exception that pairs a message with a friendliness flag, an optional title and an
 * error payload; subclasses override the type checks, which here always report no match.
 */
package com.welveza.core4.service.exception

import android.content.res.Resources

abstract class TypedError(
    cause: Throwable? = null,
    message: String? = cause?.message,
    val messageIsFriendly: Boolean = false,
    val title: String? = null,
    open val errorResponse: Any? = null
) : RuntimeException(message, cause) {

    open fun getFriendlyMessage(resources: Resources): String? =
        message?.takeIf { messageIsFriendly }

    open fun getFriendlyTitle(resources: Resources) = title

    open fun isType(knownErrorType: Enum<*>) =
        false

    open fun isOneOf(vararg errorTypes: Enum<*>) =
        false

}
