/*
 * Unchecked TVNZException subtype that can only be built with a message.
 */
package nz.co.obretor.ondemand.common.exception

class InvalidAccountException(message: String) : TVNZException(message)
