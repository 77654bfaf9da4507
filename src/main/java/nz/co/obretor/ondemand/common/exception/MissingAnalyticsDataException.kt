/*
 * Unchecked TVNZException subtype whose empty, message and cause constructors pass straight to the
 * base.
 */
package nz.co.obretor.ondemand.common.exception

class MissingAnalyticsDataException : TVNZException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
