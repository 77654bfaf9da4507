package request

/**
 * An immutable collection of key value pairs.
 *
 * @see ParametersBuilder
 */
@kotlin.ConsistentCopyVisibility
data class Parameters private constructor(
    val map: Map<String, Entry>,
) : Iterable<Pair<String, Parameters.Entry>> {

    /**
     * Creates a Parameters with no entries, like EMPTY.
     */
    constructor() : this(emptyMap())

    /** The cache keys of all entries that have one, by parameter key. */
    val cacheKeys: Map<String, String>
        get() = if (map.isEmpty()) emptyMap() else buildMap {
            // The map is rebuilt on every read, so callers that use it repeatedly should keep the
            // result.
            for ((key, entry) in map.entries) {
                // Entries with a null cache key are left out.
                entry.cacheKey?.let { put(key, it) }
            }
        }

    override fun iterator(): Iterator<Pair<String, Entry>> {
        // Pairs are copied into a new list on each call.
        return map.map { it.key to it.value }.iterator()
    }

    /** A parameter value and its optional cache key. */
    data class Entry(val value: Any?, val cacheKey: String?)

    class ParametersBuilder {
        val map: MutableMap<String, Entry>
        constructor() {
            map = mutableMapOf()
        }

        constructor(parameters: Parameters) {
            // The builder works on its own copy, so edits never reach the source Parameters.
            map = parameters.map.toMutableMap()
        }
    }

    companion object {

        /**
         * A [Parameters] that contains zero entries.
         */
        val EMPTY = Parameters()
    }
}
