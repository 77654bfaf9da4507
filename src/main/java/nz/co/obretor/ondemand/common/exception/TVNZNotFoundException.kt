/*
 * Open TVNZException subtype, so catching it also catches MissingVideoSourceException, which
 * extends it.
 */
package nz.co.obretor.ondemand.common.exception

open class TVNZNotFoundException : TVNZException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
