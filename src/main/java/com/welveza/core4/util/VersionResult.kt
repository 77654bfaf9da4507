/*
 * Four outcomes of a comparison, the last meaning no order applies.
 */
package com.welveza.core4.util

enum class VersionResult {
    BELOW,
    EQUAL,
    ABOVE,
    INCOMPARABLE
}
