/*
 * Unchecked TVNZException subtype, built empty, with a message, or wrapping a cause.
 */
package nz.co.obretor.ondemand.common.exception

class GeoLockException : TVNZException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
