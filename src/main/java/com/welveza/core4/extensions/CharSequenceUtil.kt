@file:JvmName("CharSequenceUtil")

package com.welveza.core4.extensions

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE
import android.text.style.BulletSpan
import android.text.style.CharacterStyle
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.welveza.core4.text.span.CustomFontSpan

/**
 * Returns this [CharSequence] if it is not null and not blank, otherwise
 * returns [alternative].
 * @param alternative: the object to return if the receiver has no contents.
 * @see [CharSequence.isBlank]
 */
fun <T : CharSequence> T?.elseIfBlank(alternative: T): T = if (this == null || isBlank()) alternative else this

/**
 * Unlike elseIfBlank, whitespace-only text is kept.
 */
fun <T : CharSequence> T?.elseIfEmpty(alternative: T): T = if (this == null || this.isEmpty()) alternative else this

/**
 * Returns true if the [CharSequence] IS NOT null or blank.
 */
fun CharSequence?.isNotNullOrBlank() = if (this == null || this.isBlank()) false else true

/**
 * Returns true if the [CharSequence] IS NOT null or EMPTY.
 */
fun CharSequence?.isNotNullOrEmpty() = if (this == null || this.isEmpty()) false else true

/**
 *  Allows for replacing all spans in a [CharSequence] of a given type with a new span.
 *
 *  @receiver the text to search.
 *  @param ofType: the type of spans to search for in the text (defaults to [Any]).
 *  @param replaceFn: returns the new span to replace the old, or null to keep the old.
 *  @return the text with the new spans replacing the old.
 */
fun CharSequence.replaceSpans(ofType: Class<out Any> = Any::class.java,
                              replaceFn: (span: Any) -> Any?): SpannableStringBuilder {

    // A SpannableStringBuilder receiver is changed in place and returned; other text is copied
    // first, leaving the receiver untouched.
    val wrappedText: SpannableStringBuilder = (this as? SpannableStringBuilder) ?: SpannableStringBuilder(this)

    for (span in wrappedText.getSpans(0, wrappedText.length, ofType)) {
        replaceFn(span)?.let {
            // Start and end are read from the old span before removeSpan; after removal they would
            // be -1.
            wrappedText.setSpan(it,
                    wrappedText.getSpanStart(span),
                    wrappedText.getSpanEnd(span),
                    SPAN_EXCLUSIVE_INCLUSIVE)
            wrappedText.removeSpan(span)
        }
    }
    return wrappedText
}

/**
 * @receiver The block of text to search
 * @param text the [CharSequence] we're searching for.
 * @param ignoreCase
 */
fun CharSequence?.search(text: CharSequence, ignoreCase: Boolean = false): IntArray {
    // A null receiver gives an empty array.
    if (this == null) {
        return intArrayOf()
    }

    val resultPositions = mutableListOf<Int>()
    text.toString().let { term ->

        var currentSearchIndex = -1
        while (currentSearchIndex < this.length) {
            // Each search starts one past the previous hit, so matches may overlap: "aaa" searched
            // for "aa" gives [0, 1].
            currentSearchIndex++
            currentSearchIndex = indexOf(term, currentSearchIndex, ignoreCase)
            if (currentSearchIndex == -1) {
                break
            }
            else {
                resultPositions += currentSearchIndex
            }
        }
        return resultPositions.toIntArray()
    }
}

/**
 * Spans the text of [findTextResId] found in the receiver with [spanStyle], ignoring case.
 * @param findTextResId
 * @see [spanWith]
 */
fun CharSequence.spanWith(context: Context, @StringRes findTextResId: Int, spanStyle: CharacterStyle): CharSequence {
    // Matching here always ignores case.
    return spanWith(spanStyle, context.getString(findTextResId), true)
}

/**
 * Createds a [CharSequence] based on the receiver and spans the [findText] usint the [spanStyle].
 * @receiver a [CharSequence] to search for [findText].
 * @param spanStyle the style to bet set on the result of the search.
 * @param findText the text to search for in the receiver.
 * @param ignoreCase
 * @return a [CharSequence] with the search results styled with [spanStyle]
 * @see [search]
 */
fun CharSequence.spanWith(spanStyle: CharacterStyle, findText: CharSequence = this, ignoreCase: Boolean = false): CharSequence {
    // A SpannableStringBuilder receiver is styled in place; other text is copied.
    val wrappedText: SpannableStringBuilder = (this as? SpannableStringBuilder) ?: SpannableStringBuilder(this)

    // Display search results
    var isFirst = false
    // The first match gets spanStyle itself and every later match a CharacterStyle.wrap copy,
    // because one span object holds only one range and setting it again would move it. isFirst
    // turns true after the first match.
    this.toString().search(findText, ignoreCase).forEach { resultStart ->
        wrappedText.setSpan(
                if (isFirst) CharacterStyle.wrap(spanStyle) else spanStyle, resultStart, resultStart + findText.length, SPAN_INCLUSIVE_INCLUSIVE
        )
        isFirst = true
    }
    return wrappedText
}

/**
 * Applies a styleText span to the [CharSequence] receiver.
 *
 * @param context a [Context] from which to grab the assets.
 * @param styleResId the style resource to apply with the new span.
 * @receiver would be a String to receive the new span.
 * @return the an [SpannableStringBuilder] with the [CustomFontSpan] applied.
 */
fun CharSequence.styleText(context: Context, @StyleRes styleResId: Int): CharSequence {
    val styledText: SpannableStringBuilder = (this as? SpannableStringBuilder) ?: SpannableStringBuilder(this)
    // SPAN_INCLUSIVE_INCLUSIVE means text inserted at either end of the span also takes the style.
    styledText.setSpan(CustomFontSpan(context, styleResId), 0, styledText.length, SPAN_INCLUSIVE_INCLUSIVE)
    return styledText
}

fun <T : CharSequence> Iterable<T>.toBulletSpans(indent: Int = 0) : CharSequence {
    val sb : SpannableStringBuilder = SpannableStringBuilder()
    this.map {
        // Each item gets its own BulletSpan; items are separated by a line break so each is its own paragraph.
        SpannableString(it).also {t -> t.setSpan(BulletSpan(indent), 0, t.length, SPAN_INCLUSIVE_EXCLUSIVE) }
    }.forEachIndexed { i, item ->
        if (i > 0) sb.append("\n")
        sb.append(item)
    }
    return sb
}
