/*
 * Turns ISO 8601 date-time strings from JSON into Date values for Gson, handling strings with
 * seconds, without seconds, and with fractional seconds. The string's length picks which of three
 * prebuilt formatters is tried first, and the other two are tried in turn if parsing fails. A
 * string that none of them can parse yields null instead of an exception.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.orhanobut.logger.Logger
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Iso8601DateGsonAdapter : JsonDeserializer<Date> {

    companion object {
        private const val DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
        private const val DATE_TIME_FORMATX = "yyyy-MM-dd'T'HH:mm:ssX"
        private const val DATE_TIME_FORMAT_NOS = "yyyy-MM-dd'T'HH:mmZ"
        private const val DATE_TIME_FORMAT_NOSX = "yyyy-MM-dd'T'HH:mmX"
        private const val DATE_ALTERNATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        private const val DATE_ALTERNATE_TIME_FORMATX = "yyyy-MM-dd'T'HH:mm:ss.SSSX"
    }

    /**
     * The X pattern letter parses ISO 8601 offsets, including a literal Z. If the platform rejects
     * X, constructing the formatter throws and the Z pattern is used instead. The two formatters
     * below follow the same fallback.
     */
    private val formatter = try {
        SimpleDateFormat(DATE_TIME_FORMATX, Locale.getDefault())
    } catch (e: Exception) {
        SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault())
    }

    private val formatterNoSeconds = try {
        SimpleDateFormat(DATE_TIME_FORMAT_NOSX, Locale.getDefault())
    } catch (e: Exception) {
        SimpleDateFormat(DATE_TIME_FORMAT_NOS, Locale.getDefault())
    }

    private val altFormatter = try {
        SimpleDateFormat(DATE_ALTERNATE_TIME_FORMATX, Locale.getDefault())
    } catch (e: Exception) {
        SimpleDateFormat(DATE_ALTERNATE_TIME_FORMAT, Locale.getDefault())
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        val dateFormats: Triple<SimpleDateFormat, SimpleDateFormat, SimpleDateFormat>
        var dateString = json.asString
        // With a +hh:mm offset, a string with seconds is 25 characters long, one with milliseconds
        // 29, and one without seconds 22. So a length over 25 means fractional seconds, 24 or 25
        // means seconds, and 23 or fewer means no seconds or a short offset. A trailing Z with
        // seconds gives 20 characters, which lands in the last branch and then falls back to the
        // seconds formatter.
        if (dateString.length > 25) {
            // trim the fractional seconds to milliseconds
            val start = dateString.indexOf(".")
            val end = dateString.indexOf("+")
            // For .1234567+hh:mm the + sits eight characters after the dot, so the fraction is cut
            // to .123 and the offset appended. A three-digit fraction leaves end - start at 4 and
            // the string unchanged.
            if (end - start > 4) {
                val correctDate = "${dateString.substring(0, start)}${dateString.substring(start, start + 4)}${dateString.substring(end)}"
                dateString = correctDate
            }
            dateFormats = Triple(altFormatter, formatter, formatterNoSeconds)
        } else if (dateString.length > 23) {
            dateFormats = Triple(formatter, formatterNoSeconds, altFormatter)
        } else {
            dateFormats = Triple(formatterNoSeconds, formatter, altFormatter)
        }

        // Only a failure of the first formatter is logged, and the second and third are tried
        // silently. If all three fail, null is returned, so the Date field ends up null rather
        // than the whole response failing.
        return try {
            dateFormats.first.parse(dateString)
        } catch (e: Exception) {
            Logger.e("Can't parse string=$dateString")
            try {
                dateFormats.second.parse(dateString)
            } catch (e: Exception) {
                try {
                    dateFormats.third.parse(dateString)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }
        }

    }
}
