/*
 * Reads the utm_ query parameters of a URI string into a Segment AnalyticsContext.Campaign. Each
 * key is renamed through UTM_PROPERTY_MAPPER, and plus signs become spaces. Null or empty input
 * gives null, while input without exactly one question mark gives an empty campaign.
 */
package nz.co.obretor.ondemand.common.util

import androidx.annotation.VisibleForTesting
import com.segment.analytics.AnalyticsContext

object UtmUriParser {

    private const val UTM_SOURCE = "utm_source"
    private const val UTM_MEDIUM = "utm_medium"
    private const val UTM_TERM = "utm_term"
    private const val UTM_CONTENT = "utm_content"
    private const val UTM_NAME = "utm_campaign"

    private const val NAME = "name"

    @VisibleForTesting
    val SOURCE = "source"

    @VisibleForTesting
    val MEDIUM = "medium"

    @VisibleForTesting
    val TERM = "term"

    @VisibleForTesting
    val CONTENT = "content"

    private const val QUESTION_MARK = "?"
    private const val AMPERSAND = "&"
    private const val EQUALS = "="

    private val UTM_PROPERTY_MAPPER: Map<String, String> = mapOf(
        UTM_NAME to NAME,
        UTM_SOURCE to SOURCE,
        UTM_MEDIUM to MEDIUM,
        UTM_TERM to TERM,
        UTM_CONTENT to CONTENT
    )

    private const val PLUS = "\\+"
    private const val SPACE = " "

    fun getUtmProperties(uri: String?): AnalyticsContext.Campaign? {
        if (uri == null) {
            return null
        }

        val campaign = AnalyticsContext.Campaign()
        if (uri.isEmpty()) {
            return null
        }
        val questionMarkSplit = uri.split(QUESTION_MARK)
        // A URI with no question mark and one like a?b?c both split into something other than two
        // parts.
        if (questionMarkSplit.size != 2) {
            return campaign
        }

        val propertiesString = questionMarkSplit[1]
        val properties = propertiesString.split(AMPERSAND)
        for (property: String in properties) {
            val parts = property.split(EQUALS)
            // Each pair must split into exactly two parts, so utm_term=a=b is skipped.
            // utm_source=tv+app is stored as source "tv app", with no other URL decoding.
            if (parts.size == 2 && UTM_PROPERTY_MAPPER.containsKey(parts[0])) {
                campaign.put(UTM_PROPERTY_MAPPER[parts[0]], parts[1].replace(PLUS.toRegex(), SPACE))
            }
        }

        return campaign
    }
}
