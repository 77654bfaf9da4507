package nz.co.obretor.ondemand.common.exception

/**
 * Exception thrown when no valid video urls have been found
 */
class MissingVideoSourceException : TVNZNotFoundException {
    /**
     * Anything catching TVNZNotFoundException also receives this, since it extends that type.
     */
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
