package nz.co.obretor.ondemand.common.model

/** The search filters; key is the API's search category name, label the filter's text. */
enum class SearchCategory(val key: String, val label: String) {
    ALL("all", "All"),
    SHOWS("shows", "Shows"),
    MOVIES("movies", "Movies"),
    NEWS("news", "News"),
    SPORT("sport", "Sport");

    companion object {
        /** The category of an API key, ignoring case; null for ALL's key or an unknown one. */
        @JvmStatic
        fun fromStringKey(key: String?): SearchCategory? =
            values().firstOrNull { it != ALL && it.key.equals(key, ignoreCase = true) }
    }
}
