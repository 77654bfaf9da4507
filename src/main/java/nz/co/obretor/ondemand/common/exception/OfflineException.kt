package nz.co.obretor.ondemand.common.exception

/**
 * Exception indicator the device is offline
 */
class OfflineException : TVNZException()
