/*
 * Abstract unchecked base whose empty, message and cause constructors forward to RuntimeException
 * unchanged.
 */
package nz.co.obretor.ondemand.common.exception

abstract class TVNZException : RuntimeException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
