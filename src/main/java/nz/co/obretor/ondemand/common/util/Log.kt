package nz.co.obretor.ondemand.common.util

import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import nz.co.obretor.ondemand.common.BuildConfig

// The logger output stream
val loggerCache: Subject<String> = ReplaySubject.create<String>().toSerialized()

/**
 * Determine a human readable log tag
 */
fun Any.determineLogTag(): String {
    val simpleName = this.javaClass.simpleName
    // Classes without a simple name, such as anonymous ones, get their full name with the package
    // prefix removed. For example, "a.b.Foo$1" becomes "Foo$1".
    val tag = if (simpleName.isBlank()) {

        // classes without a simple name (e.g. anonymous classes) use the full class name
        // with the package prefix removed

        var fullClassName = this.javaClass.name
        // The package can be null, and then the full class name is used unchanged.
        val packageName = this.javaClass.`package`?.name

        if (packageName != null && !packageName.isBlank()) {
            val unwrapper = "$packageName."

            val unwrapperIndex = fullClassName.indexOf(unwrapper)
            if (unwrapperIndex >= 0) {
                fullClassName = fullClassName.replaceRange(unwrapperIndex, unwrapperIndex + unwrapper.length, "")
            }
        }
        fullClassName

    } else {
        this.javaClass.simpleName
    }

    return tag
}



/**
 * Log a debug message to the stream
 */
inline fun Any.log(ex: Throwable?, crossinline message: () -> String) {
    // In non-debug builds the message lambda is never evaluated and nothing is emitted.
    if(BuildConfig.DEBUG) {

        val fullMessage = "\nd::" + this.determineLogTag() + " - " + message()

        // ReplaySubject keeps every message and replays them all to each new subscriber.
        loggerCache.onNext(fullMessage)

        this.determineLogTag()
        message()
    }

}

/**
 * Log a debug message to the stream
 */
inline fun Any.log(crossinline message: () -> String) {
    log(null, message)
}


/**
 * Log a error message to the stream
 */
inline fun Any.logE(ex: Throwable?, crossinline message: () -> String) {
    if(BuildConfig.DEBUG) {

        val fullMessage = "\ne::" + this.determineLogTag() + " - " + message() +
                (ex?.let { val sw = java.io.StringWriter(); it.printStackTrace(java.io.PrintWriter(sw)); "\n" + sw } ?: "")

        loggerCache.onNext(fullMessage)

        this.determineLogTag()
        message()
    }

}

/**
 * Log a error message to the stream
 */
inline fun Any.logE(crossinline message: () -> String) {
    logE(null, message)
}


/**
 * Log a info message to the stream
 */
inline fun Any.logI(ex: Throwable?, crossinline message: () -> String) {
    if(BuildConfig.DEBUG) {

        val fullMessage = "\ni::" + this.determineLogTag() + " - " + message()

        loggerCache.onNext(fullMessage)

        this.determineLogTag()
        message()
    }

}

/**
 * Log a info message to the stream
 */
inline fun Any.logI(crossinline message: () -> String) {
    logI(null, message)
}

/**
 * Run the command and return its result
 */
inline fun <T> Any.logTimed(crossinline message: () -> String, crossinline command: () -> T) : T {
    val start = System.currentTimeMillis()
    // The command always runs and its result is always returned, whatever the build type.
    val retValue = command()
    if(BuildConfig.DEBUG) {
        this.determineLogTag()
        message()
        System.currentTimeMillis() - start
    }
    return retValue
}


/**
 * Log a warning message to the stream
 */
inline fun Any.logW(ex: Throwable?, crossinline message: () -> String) {
    if(BuildConfig.DEBUG) {

        val fullMessage = "\nw::" + this.determineLogTag() + " - " + message()

        loggerCache.onNext(fullMessage)

        this.determineLogTag()
        message()
    }
}

/**
 * Log a warning message to the stream
 */
inline fun Any.logW(crossinline message: () -> String) {
    logW(null, message)
}
