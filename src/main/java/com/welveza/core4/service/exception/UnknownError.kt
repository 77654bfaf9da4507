/*
 * A TypedError with no enum type, so isType and isOneOf stay false.
 */
package com.welveza.core4.service.exception

class UnknownError(
    cause: Throwable? = null,
    message: String? = cause?.message,
    messageIsFriendly: Boolean = false,
    title: String? = null,
    errorResponse: Any? = null
) : TypedError(cause, message, messageIsFriendly, title, errorResponse)
