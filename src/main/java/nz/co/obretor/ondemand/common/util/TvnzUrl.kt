/*
 * Builds sized image URLs for UI tiles and rewrites legacy show deep-link paths into the
 * /shows/.../episodes/... form. Both tileImage overloads run the same steps. Each picks a width
 * and height query from CommonGlobal.isTV() and the orientation, then prefixes the API host when
 * the source is not already an absolute http(s) URL.
 */
package nz.co.obretor.ondemand.common.util

import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.play.model.embedded.Image

object TvnzUrl {

    /**
     * Tests if the image can be used
     */
    fun isValid(image: Image?): Boolean {
        return image?.src != null
    }

    /**
     * Returns the image url specifically sized for use in the ui tiles
     */
    fun tileImage(
        image: Image?,
        isPortrait: Boolean = false
    ): String? {
        // The result is null when the image or its src is null, which is the same condition
        // isValid checks.
        return image?.src?.run {
            val tvn = CommonGlobal.isTV()
            var parameters: String? = null
            if (tvn) {
                // Portrait tiles are 400x600 on every device; only the landscape size differs,
                // 408x234 on TV and 300x200 otherwise.
                parameters = if (isPortrait) "?width=400&height=600" else "?width=408&height=234"
            } else {
                parameters = if (isPortrait) "?width=400&height=600" else "?width=300&height=200"
            }
            // The case-insensitive http test also matches https. A relative src such as /a.jpg on
            // a phone in landscape becomes the host plus /a.jpg?width=300&height=200.
            if (this.lowercase().startsWith("http")) {
                return@run this + parameters!!
            } else {
                return@run "https://apis-public-prod.tech.obretor.co.nz" + this + parameters!!
            }
        }
    }

    /**
     * Returns the image url specifically sized for use in the ui tiles
     */
    fun tileImage(
        imageUrl: String?,
        isPortrait: Boolean = false
    ): String? {
        return imageUrl?.run {
            val tvn = CommonGlobal.isTV()
            var parameters: String? = null
            if (tvn) {
                parameters = if (isPortrait) "?width=400&height=600" else "?width=408&height=234"
            } else {
                parameters = if (isPortrait) "?width=400&height=600" else "?width=300&height=200"
            }
            if (this.lowercase().startsWith("http")) {
                return@run this + parameters!!
            } else {
                return@run "https://apis-public-prod.tech.obretor.co.nz" + this + parameters!!
            }
        }
    }

    /**
     * Paths without /content/tvnz are returned unchanged. Traced:
     * /content/tvnz/ondemand/shows/Xfoo/bar/baz becomes Xfoo/bar/baz once the prefix is removed.
     * Dropping its first character gives foo/bar/baz, joining at the first slash gives
     * foo-bar/baz, and the result is /shows/foo-bar/episodes/baz.
     */
    fun translateLegacyDeeplink(path: String): String {
        if (path.contains("/content/tvnz")) {
            val indexOfFirstDash = path.indexOf("-")
            val indexOfFirstSlash = path.indexOf("/")
            // Cuts the path at its first dash only when that dash comes after the first slash;
            // otherwise the whole path is kept.
            val position = if (indexOfFirstDash > indexOfFirstSlash) indexOfFirstDash else path.length
            val endPoint = path.substring(0, position)

            val noPrefix = if (path.startsWith("/video"))
                endPoint.replace("/video/content/tvnz/ondemand/shows/", "")
            else endPoint.replace("/content/tvnz/ondemand/shows/", "")

            val ibmsRemoved = noPrefix.substring(1)

            // ibms show or contentTitle URNs are kept whole; other paths have their first slash
            // turned into a dash.
            val showUrn =
                if (ibmsRemoved.contains("ibms+show") || ibmsRemoved.contains("ibms+contentTitle")) {
                    ibmsRemoved
                } else {
                    val firstSash = ibmsRemoved.indexOf("/")
                    ibmsRemoved.substring(0, firstSash) + "-" + ibmsRemoved.substring(
                        firstSash + 1
                    )
                }

            // The remaining text must still contain a slash, or substring gets a negative end and
            // throws.
            val location = showUrn.indexOf("/")
            val showTitle = showUrn.substring(0, location)
            val episodeUrn = showUrn.substring(location + 1)
            return "/shows/$showTitle/episodes/$episodeUrn"
        }
        return path
    }
}
