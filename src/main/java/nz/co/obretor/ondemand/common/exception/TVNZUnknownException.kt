package nz.co.obretor.ondemand.common.exception

/**
 * Generic exception - indicator something has gone wrong
 */
class TVNZUnknownException : TVNZException {
    /**
     * There is no message-only form: either wrap a cause or throw bare.
     */
    constructor() : super()

    constructor(throwable: Throwable) : super(throwable)
}
