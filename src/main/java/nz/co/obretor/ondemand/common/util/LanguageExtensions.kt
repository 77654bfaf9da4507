/*
 * Each ifLet overload runs its block only when all of its two to five arguments are non-null,
 * passing them as non-null types. Otherwise it returns null. A block may itself return null, so a
 * null result does not show which case happened. The otherwise function just runs its block, so
 * `ifLet(...) ?: otherwise { }` reads as an else branch.
 */
package nz.co.obretor.ondemand.common.util

fun <T1 : Any, T2 : Any, R : Any> ifLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

fun <T: Any> otherwise(block: () -> T?) : T? {
    return block()
}

//Three
fun <T1 : Any, T2 : Any, T3 : Any, R : Any> ifLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

//Four
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> ifLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
}

//Five
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, R : Any> ifLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null
}
