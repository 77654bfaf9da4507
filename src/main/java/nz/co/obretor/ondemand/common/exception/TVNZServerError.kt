/*
 * Despite the Error suffix, this is an unchecked TVNZException, not a java.lang.Error.
 */
package nz.co.obretor.ondemand.common.exception

class TVNZServerError : TVNZException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
