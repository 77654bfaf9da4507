package nz.co.obretor.ondemand.common.model

/** Outcome of a login, read from the status code and the "userLogin" response header. */
enum class LoginResult { ALLOWED, EXPIRED, UNAUTHORIZED, SERVER_UNAVAILABLE }
