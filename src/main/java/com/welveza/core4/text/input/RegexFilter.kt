/*
 * Tests each edit against the full text it would produce, with the inserted characters spliced
 * into dest between dstart and dend; a rejected edit returns an empty string.
 */
package com.welveza.core4.text.input

import android.text.Spanned
import java.util.regex.Pattern

class RegexFilter(private val pattern: Pattern) : CharacterFilter() {

    constructor(patternStr: String) : this(Pattern.compile(patternStr))

    override fun isAllowed(c: Char): Boolean =
        false

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        return with(StringBuilder().append(dest.subSequence(0, dstart).toString())
                .append(source.subSequence(start, end))
                .append(dest.subSequence(dend, dest.length)).toString()) {
            val matcher = pattern.matcher(this)
            // hitEnd admits prefixes of a match: with the pattern \d{3}, the text "12" fails
            // matches but reaches the end of the input, so it is kept.
            if (matcher.matches() || matcher.hitEnd())
                null
            else
                ""
        }
    }
}
