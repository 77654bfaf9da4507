/*
 * Joins values with a delimiter, trimming one delimiter from each end of every piece so joins are
 * not doubled.
 */
package nz.co.obretor.ondemand.common.util

object StringUtil {

    fun <O> joinSmart(delimiter: String, ignoreEmpty: Boolean, keepLastDelim: Boolean, vararg args: O): String {
        val str = StringBuilder()
        run {
            var i = 0
            val n = args.size
            while (i < n) {
                // A null argument becomes "", which is skipped when ignoreEmpty is true.
                var xs = args[i]?.toString() ?: ""
                if (!ignoreEmpty || xs.length != 0) {
                    if (xs.startsWith(delimiter)) { //remove from beginning
                        xs = xs.substring(delimiter.length)
                    }

                    if (xs.endsWith(delimiter)) { //remove from end
                        // Only the final argument may keep its trailing delimiter. For example,
                        // ("/", true, false, "a/", "", "/b") gives "a/b".
                        val isLast = i >= args.size - 1
                        if (!keepLastDelim || !isLast) {
                            xs = xs.substring(0, xs.length - delimiter.length)
                        }
                    }
                    // No delimiter is added before the first appended piece.
                    if (str.isNotEmpty()) {
                        if (!str.toString().endsWith(delimiter)) str.append(delimiter)
                    }
                    str.append(xs)
                }
                i++
            }
        }
        return str.toString()
    }

}
