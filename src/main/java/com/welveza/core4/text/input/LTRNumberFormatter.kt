package com.welveza.core4.text.input

import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
import android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.NumberKeyListener
import android.widget.EditText
import com.welveza.core4.extensions.containsFlag
import com.welveza.core4.extensions.weak
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * A [TextWatcher] that restricts the view (string) to a standard
 * 'left-to-right' number formatting.
 *
 * # Instantiation
 * Please use [attach] to instantiate an [LTRNumberFormatter]
 * to ensure appropriate formatting is adhered to.
 */
class LTRNumberFormatter private constructor(
  private val editText: WeakReference<EditText>,
  private val prefix: String,
  private val maxDP: Int,
  private val maxNumber: BigDecimal?,
  private val decimalFormatSymbols: DecimalFormatSymbols,
) : TextWatcher {

    companion object {

        private const val CORE_PATTERN = "#,##0"

        private const val US_DECIMAL_SEPARATOR = '.'

        /**
         * Builds an [LTRNumberFormatter] and attaches it to the specified [EditText] handling all text
         * change events.
         *
         * @param editText The [EditText] to which this [LTRNumberFormatter] will be applied.
         * @param prefix An optional prefix (the default is "").
         * @param maxNumber [BigDecimal] representing the greatest number the user is allowed to specify. Any attempt to enter a larger values will result in the maximum remaining the same.
         * @param signed `true` will allow the user to enter a negative number, `false` will prevent them from doing so. Defaults to the [EditText]'s sign flag.
         * @param decimalPlaces The maximum number of decimal places to consider. Defaults to two (2) if the [EditText] has the decimal flag set, otherwise zero (0).
         * @param locale The [Locale] applicable to this formatter.
         * @param useCustomDigitsKeyListener `true` to use [DecimalDigitsInputFilter] as key listener; otherwise [DigitsKeyListener] is used on API 26+.
         * @param onNumberChanged an optional function to call when a number change has been detected. Functionally similar to a [TextWatcher] implementation.
         */
        fun attach(
            editText: EditText,
            prefix: String = "",
            maxNumber: BigDecimal? = null,
            signed: Boolean = editText.inputType.containsFlag(TYPE_NUMBER_FLAG_SIGNED),
            decimalPlaces: Int = if (editText.inputType.containsFlag(TYPE_NUMBER_FLAG_DECIMAL)) 2 else 0,
            locale: Locale = Locale.getDefault(),
            useCustomDigitsKeyListener: Boolean = true,
            onNumberChanged: ((BigDecimal?)->Unit)? = null
        ): LTRNumberFormatter {
            // A negative decimalPlaces throws IllegalArgumentException.
            require(decimalPlaces >= 0)
            val formatSymbols = DecimalFormatSymbols.getInstance(locale)
            // Update key listener
            if (useCustomDigitsKeyListener || Build.VERSION.SDK_INT < 26) {
                // Below API 26 the custom listener is always used, because the Locale overload of
                // DigitsKeyListener.getInstance exists only from 26.
                editText.keyListener = DecimalDigitsInputFilter(
                    locale = locale,
                    decimalFormatSymbols = formatSymbols,
                    signed = signed,
                    decimal = decimalPlaces > 0
                )
            } else {
                editText.keyListener =
                    DigitsKeyListener.getInstance(locale, signed, decimalPlaces > 0)
            }
            // Configure formatter
            val formatter = LTRNumberFormatter(
                editText = editText.weak(),
                prefix = prefix,
                maxDP = decimalPlaces,
                maxNumber = maxNumber,
                decimalFormatSymbols = formatSymbols
            ).also { it.onNumberChanged = onNumberChanged }
            // Add LengthFilter once
            if (maxNumber != null) {
                // The length cap is the formatted width of maxNumber, including the prefix and
                // decimalPlaces digits. For example, prefix "$", maxNumber 1000 and two decimal
                // places give "$1,000.00", a cap of 9 characters.
                val formattedLength = formatter.formatter(decimalPlaces).format(maxNumber).length
                val filters =
                    (editText.filters ?: emptyArray()).filter { it !is LengthFilter }.toMutableList()
                filters.add(LengthFilter(formattedLength))
                editText.filters = filters.toTypedArray()
                log { "Updated filters to ${editText.filters} (maxLength: $formattedLength)" }
            }
            // Format prefix once (setter does it all)
            if (prefix.isNotEmpty()) {
                log { "Initialising with prefix"}
                // This runs before the watcher is added, so writing the prefix here triggers no
                // formatting pass.
                formatter.value = null
            }
            // Attach watcher
            editText.addTextChangedListener(formatter)
            return formatter
        }

        /**
         * Logging hook; [message] is supplied lazily and currently discarded.
         */
        private fun log(throwable: Throwable? = null, message: () -> String) {}

    }

    /**
     * Optional callback that will be called after the [LTRNumberFormatter] has identified that a number has changed.
     */
    var onNumberChanged: ((BigDecimal?)->Unit)? = null

    /**
     * Caches the prior [BigDecimal] value, used as the fallback when
     * the current value exceeds [maxNumber] or fails to parse.
     */
    private var priorValue: BigDecimal? = null

    // Suppresses afterTextChanged while value is being set
    private var setting = false

    /**
     * Ensures that the provided [value] falls within the constraints of [maxNumber]
     * by falling back to [valueIfExceeds] if not.
     */
    private fun ensureMax(value: BigDecimal, valueIfExceeds: BigDecimal? = priorValue): BigDecimal {
        // Over the limit, the result falls back to valueIfExceeds and then to maxNumber. With max
        // 100 and prior 50, input 500 yields 50.
        val result = if (maxNumber != null && value > maxNumber)
            valueIfExceeds ?: maxNumber else value
        // Every accepted or substituted result becomes the fallback for the next parse.
        priorValue = result
        return result
    }

    private val decimalFormatters = HashMap<String, DecimalFormat>()

    /**
     * Value used to flag whether [EditText] maps to [TYPE_NUMBER_FLAG_SIGNED].
     */
    private val canBeSigned = editText.get().let {
        // This reads the input type at construction, after attach has set the key listener, so
        // it reflects the signed argument. If the view is already gone, it is false.
        it?.inputType?.containsFlag(TYPE_NUMBER_FLAG_SIGNED) == true
    }

    /**
     * The [decimalSeparator] value derived from [decimalFormatSymbols].
     */
    private val decimalSeparator = decimalFormatSymbols.decimalSeparator.toString()

    /**
     * The [minusSign] value derived from [decimalFormatSymbols].
     */
    private val minusSign = decimalFormatSymbols.minusSign.toString()

    /**
     * Takes a regex based on [decimalSeparator] and [canBeSigned] and compiles a [Regex]
     * for all non num chars.
     */
    private val nonNumericRegex = Regex(
        if (canBeSigned) "[^\\d\\${decimalSeparator}\\${minusSign}}}]"
        else "[^\\d\\${decimalSeparator}}]"
    )

    init {
        log { "init(prefix: \"${prefix}\", maxDP: ${maxDP}, maxNumber: ${maxNumber}, canBeSigned: ${canBeSigned}, decimalSeparator: \"${decimalSeparator}\", minusSign: \"${minusSign}\")" }
    }

    /**
     * Accepts a raw [String] from the user, cleans out irrelevant characters, and
     * formats to an appropriate [DecimalFormat] mapping.
     */
    private fun format(text: String): String {
        val sanitised = sanitise(text)
        // Exit early on '-'
        if (sanitised == minusSign) return "$minusSign$prefix"
        // Obtain value from view
        val value = parse(sanitised)
        // Evaluate
        val indexOfDecimal = sanitised.indexOf(decimalSeparator)
        return (
            if (indexOfDecimal >= 0) {
                // Only as many digits as were typed after the separator are shown, capped at
                // maxDP. "12.345" with maxDP 2 uses two places, so trailing zeros such as "1.0"
                // survive.
                val dp = (sanitised.length - indexOfDecimal - 1).coerceAtMost(maxDP)
                formatter(dp, true, true)
            } else {
                // With no separator typed, no fraction digits are shown.
                formatter(0, false, true)
            }
        ).format(value)
    }

    /**
     * Takes a pattern based on the number of [decimalPlaces], as well as whether or not
     * there is a [hasDecimalSeparator] of any kind, to generate an appropriate [DecimalFormat]
     * instance for formatting based on the [decimalFormatSymbols] provided in the constructor.
     */
    private fun formatter(decimalPlaces: Int, hasDecimalSeparator: Boolean = (decimalPlaces > 0), incPrefix: Boolean = true): DecimalFormat {
        // The prefix is quoted so that pattern characters inside it, such as '#' or '.', are
        // printed literally.
        val prefix = if (incPrefix && prefix.isNotEmpty()) "'$prefix'" else ""
        // A pattern ending in a bare separator ("#,##0.") always shows the separator, so a
        // trailing "1." the user just typed is kept.
        val pattern = if (decimalPlaces <= 0 && !hasDecimalSeparator) {
            "${prefix}$CORE_PATTERN"
        } else {
            "${prefix}$CORE_PATTERN.".run {
                // For example, prefix "$" with two places gives "'$'#,##0.00".
                padEnd(length + decimalPlaces.coerceAtMost(maxDP), '0')
            }
        }
        log { "formatter(decimalPlaces: ${decimalPlaces}, hasDecimalSeparator: ${hasDecimalSeparator}, incPrefix: ${incPrefix}) = ${pattern}" }
        // Formatters are cached per pattern string and reused on every keystroke.
        val formatter = decimalFormatters[pattern] ?: DecimalFormat(
            pattern,
            decimalFormatSymbols
        ).apply {
            // Extra digits are truncated, not rounded, so pasting "1.999" with maxDP 2 gives
            // "1.99" rather than "2.00".
            roundingMode = RoundingMode.DOWN
            // This makes parse return BigDecimal, which the cast in parse relies on, and avoids
            // double precision loss.
            isParseBigDecimal = true
            decimalFormatters[pattern] = this
        }
        return formatter
    }

    /**
     * Sanitises the provided [str] and attempts to obtain a value using an appropriate
     * [DecimalFormat] instance as used by [format], falling back to [priorValue] (or zero)
     * if parsing fails. [value] exposes the public entry point.
     */
    private fun parse(str: String): BigDecimal {
        val sanitised = sanitise(str)
        // Exit early on no value
        if (sanitised == decimalSeparator) return BigDecimal.ZERO
        return try {
            val indexOfDecimal = sanitised.indexOf(decimalSeparator)
            val c = (
                if (indexOfDecimal >= 0) {
                    val dp = (sanitised.length - indexOfDecimal - 1).coerceAtMost(maxDP)
                    // Sanitising has already removed grouping separators and any non-numeric
                    // prefix characters, so the pattern here omits the prefix.
                    formatter(dp, true, false)
                } else {
                    formatter(0, false, false)
                }
            ).parse(sanitised) as BigDecimal
            ensureMax(c)
        } catch (e: Exception) {
            // Unparseable input, including an empty string, yields the last accepted value or
            // zero.
            priorValue ?: BigDecimal.ZERO
        }
    }

    /**
     * Takes a raw [String] from the user and replaces irrelevant characters with a blank string.
     */
    private fun sanitise(text: String) = text
        .replace(nonNumericRegex, "")

    override fun afterTextChanged(editable: Editable) {
        editText.get()?.let {
            // Exit early if we're setting
            if (setting) return
            // Format the underlying text
            val raw = editable.toString()
            val rawCount = raw.count()
            // The caret is clamped to the current text length before it is used for substrings.
            val selectionStart = it.selectionStart.coerceAtMost(rawCount)
            val selectionEnd = it.selectionEnd.coerceAtMost(rawCount)
            // A caret at the end stays at the end after formatting, whatever grouping separators
            // were added.
            val isAtEnd = selectionStart == rawCount
            // The watcher is detached so that setText does not re-enter afterTextChanged; it is
            // re-added below.
            it.removeTextChangedListener(this)
            // Text no longer than the prefix resets to the prefix alone, so deleting into the
            // prefix restores it.
            it.setText(
                if (raw.length <= prefix.length) prefix else format(raw)
            )
            val newText = it.text.toString()
            val newCount = newText.length
            if (isAtEnd) {
                it.setSelection(newCount, newCount)
            } else {
                val rawPart = raw.substring(0, selectionStart)
                val newPart = newText.substring(0, newCount.coerceAtMost(selectionStart))
                // Count the non-numeric characters before the cursor, before and after formatting
                val rawCharsCount = rawPart.length - nonNumericRegex.replace(rawPart, "").length
                val newCharsCount = newPart.length - nonNumericRegex.replace(newPart, "").length
                // The caret shifts by the change in separator and prefix characters before it. For
                // "1234" with the caret after "12", the result "1,234" has one extra comma in
                // "1,", so the caret moves from 2 to 3.
                val diff = newCharsCount - rawCharsCount
                it.setSelection(
                    (selectionStart + diff).coerceAtMost(newCount),
                    (selectionEnd + diff).coerceAtMost(newCount),
                )
            }
            log { "\"$raw\"->\"$newText\"" }
            it.addTextChangedListener(this)
            // Null is reported when only the prefix remains; otherwise the value is parsed from
            // the formatted text.
            onNumberChanged?.invoke(
                if (raw.length > prefix.length) parse(it.text.toString()) else null
            )
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Optional; retrieves the current [BigDecimal] value provided by the view.
     * Will attempt to parse using the more relevant [parse] function, but falls
     * back to [priorValue] if parsing fails.
     */
    var value: BigDecimal?
        get() {
            // Reading the value goes through ensureMax and so also updates priorValue.
            val raw = editText.get()?.text?.toString() ?: ""
            return parse(raw)
        }
        set(v) {
            editText.get()?.let {
                // The watcher stays attached here, so this flag is what makes afterTextChanged
                // return early during setText.
                setting = true
                val formatted = v?.run {
                    // Set values always show maxDP places: 5 with maxDP 2 becomes "5.00". Values
                    // over the maximum are clamped to maxNumber rather than to the prior value.
                    formatter(maxDP).format(
                        ensureMax(v, maxNumber)
                    )
                } ?: prefix
                it.setText(formatted)
                it.setSelection(it.length())
                setting = false
            }
        }

    /**
     * The [DecimalDigitsInputFilter] class is used to generically handle the [InputFilter]
     * required to ensure the user only ends up inputting decimals where we want them to.
     *
     * This filter is also specifically used to apply format to a provided [InputFilter]
     * keyboard, taking signs, decimals, and the prescribed [Locale] into account.
     */
    class DecimalDigitsInputFilter(
        locale: Locale,
        decimalFormatSymbols: DecimalFormatSymbols,
        private val signed: Boolean,
        private val decimal: Boolean
    ) : NumberKeyListener() {

        val signChars = HashSet<Char>()
        val decimalPointChars = HashSet<Char>()
        /**
         * Without decimals, no separator is added to the accepted characters.
         */
        val decimalSeparator = if (decimal) decimalFormatSymbols.decimalSeparator.toString() else ""
        val decimalIsNonUS: Boolean
        val accepted: CharArray
        val inputMask: Int

        init {
            // Without sign support, no minus sign is added to the accepted characters.
            val minusSign = if (signed) decimalFormatSymbols.minusSign.toString() else ""
            val groupingSeparator = decimalFormatSymbols.groupingSeparator

            // Sign characters
            signChars.add('-')         // The typical minus sign
            signChars.add('\u2212')    // Minus sign. Sometimes showed by IMEs.
            signChars.add('\u2013')    // En dash. The biggest minus sign.

            // Decimal point characters
            if (groupingSeparator != '.') decimalPointChars.add('.') // The typical decimal point

            decimalPointChars.add(decimalFormatSymbols.decimalSeparator)

            // Add to non-US decimal flag for special handling
            decimalIsNonUS = decimalFormatSymbols.decimalSeparator != US_DECIMAL_SEPARATOR

            // Digits
            val digits: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val decimalFormatSymbolsICU =
                    android.icu.text.DecimalFormatSymbols.getInstance(locale)
                // The ICU minus sign for the locale is also recognised as a sign.
                signChars.add(decimalFormatSymbolsICU.minusSign)

                String(decimalFormatSymbolsICU.digits)
            } else {
                "0123456789"
            }

            // The accepted characters are the digits, the grouping separator, and the separator
            // and minus sign if enabled. A plain '.' is absent for non-'.' locales and gets
            // through only via the conversion in filter.
            val accepted = digits + groupingSeparator + decimalSeparator + minusSign
            this.accepted = accepted.toCharArray()
            log { "accepted characters: ${String(this.accepted)}" }

            @Suppress("LiftReturnOrAssignment")
            if (decimal) {
                if (signed) {
                    inputMask = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                } else {
                    inputMask = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
            } else {
                if (signed) {
                    inputMask = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                } else {
                    inputMask = InputType.TYPE_CLASS_NUMBER
                }
            }
        }

        private fun isDecimalPointChar(c: Char): Boolean {
            return decimalPointChars.contains(c)
        }

        private fun isSignChar(c: Char): Boolean {
            return signChars.contains(c)
        }

        override fun filter(
            sourceOrig: CharSequence,
            startOrig: Int,
            endOrig: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            var source = sourceOrig
            var start = startOrig
            var end = endOrig

            // Do common conversions
            var sourceReplacement: CharSequence? = null

            // Maintain filter chaining
            var replacement: CharSequence? = null
            // A typed '.' is converted to the locale separator, e.g. ',' for a comma locale,
            // before the base filter checks the accepted characters.
            if (decimal && decimalIsNonUS && source.toString() == US_DECIMAL_SEPARATOR.toString()) {
                // Replace the decimal point with "decimal separator character"
                source = decimalSeparator
                // This records the conversion, so the converted text is returned even when the
                // base filter reports no change.
                replacement = source
            }

            sourceReplacement = super.filter(source, start, end, dest, dstart, dend)

            // Set up logging
            log { "filter(source: \"${source}\", start: ${start}, end: ${end}, dest: \"${dest}\", dstart: ${dstart}, dend: ${dend}, out: \"${sourceReplacement}\")" }
            // Done; Maintain filter chaining
            if (!signed && !decimal) {
                // Without sign or decimal support, only the base character filtering applies.
                return sourceReplacement
            } // Shortcut
            var out = sourceReplacement

            // The sign and separator checks below run on the base filter's output when there is
            // one.
            if (out != null) {
                source = out
                start = 0
                end = out.length
            }

            val dlen = dest.length

            // Find out if the existing text has '-' or '.' characters.

            var sign = -1
            var dp = -1

            // This records any sign or separator already before the insertion point.
            for (i in 0 until dstart) {
                val c = dest[i]

                if (isSignChar(c)) {
                    sign = i
                } else if (isDecimalPointChar(c)) {
                    dp = i
                }
            }

            // A sign after the insertion point rejects the whole insertion.
            for (i in dend until dlen) {
                val c = dest[i]

                if (isSignChar(c)) {
                    return ""
                } // Nothing can be inserted in front of a '-'.
                else if (isDecimalPointChar(c)) {
                    dp = i
                }
            }

            // If it modifies the existing text, check whether it violates
            // 1) '-' has to be at the beginning.
            // 2) Anything can be inserted in front of an '.', except for another '.'.

            var stripBuf: SpannableStringBuilder? = null

            // The loop scans backwards so that deleting index i does not shift characters still to
            // be checked.
            for (i in end - 1 downTo start) {
                val c = source[i]
                var strip = false

                if (isSignChar(c)) {
                    // A sign is kept only as the first inserted character, at the start of the
                    // text, with no earlier sign.
                    if (!(dstart == 0 && i == start && sign < 0)) {
                        strip = true
                    } else {
                        sign = i // Keep the leading sign
                    }
                } else if (isDecimalPointChar(c)) {
                    if (dp < 0) {
                        dp = i // Keep the first decimal point
                    } else {
                        strip = true
                    }
                }

                if (strip) {
                    // A single rejected character yields an empty result, discarding the
                    // keystroke.
                    if (end == start + 1) {
                        return ""
                    } // Only characters were requested; return empty String.

                    if (stripBuf == null) {
                        stripBuf = SpannableStringBuilder(source, start, end)
                    }

                    // The buffer holds only start until end, so indices are offset by start.
                    stripBuf.delete(i - start, i + 1 - start)
                }
            }

            if (stripBuf != null) {
                out = stripBuf
            } else if (out == null) {
                if (replacement == null) {
                    // Null tells the framework to keep the source unchanged.
                    return null
                }
                out = source
            }

            return out
        }

        public override fun getAcceptedChars(): CharArray = accepted

        /**
         * This mask decides which soft keyboard is shown, and setting the key listener applies it
         * to the EditText.
         */
        override fun getInputType() = inputMask

    }

}
