/*
 * An InputFilter that drops every character that the subclass's isAllowed rejects. Two factory
 * methods build filters from a string of accepted characters or from a pattern that each single
 * character must fully match.
 */
package com.welveza.core4.text.input

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

abstract class CharacterFilter: InputFilter {

    companion object {
        fun createFilter(acceptedCharacters: String): CharacterFilter =
            object : CharacterFilter() {
                override fun isAllowed(c: Char): Boolean =
                    acceptedCharacters.contains(c.toString())
            }

        fun createFilter(legal: Pattern) : CharacterFilter =
            object : CharacterFilter() {
                override fun isAllowed(c: Char): Boolean =
                    legal.matcher(c.toString()).matches()
            }
    }

    abstract fun isAllowed(c: Char): Boolean

    /**
     * Returns null to accept the input unchanged, otherwise only the allowed characters.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val sb = StringBuilder(end - start)
        var allowed = true
        // Walks only the inserted range, start up to end exclusive, and keeps the accepted
        // characters in their order.
        for (i in start..end - 1) {
            val c = source[i]
            if (isAllowed(c)) {
                sb.append(c)
            }
            else {
                allowed = false
            }
        }
        return if (allowed)
            null
        else // return replacement string
            if (source is Spanned) {
                val sp = SpannableString(sb)
                TextUtils.copySpansFrom(source, start, start + sb.length, null, sp, 0)
                sp
            } else
                sb
    }

}
