package settings

/**
 * previousSettings and nextSettings default to whatever parentSettings is passed, so setting only
 * the parent makes all three the same object.
 */
data class Settings2(
    val focusable: Boolean = true,

    val scrollable: Boolean = true,

    val wrapContent: Boolean = false,

    val clipToPadding: Boolean = false,

    val animated: Boolean = false,

    val parentSettings: Settings2? = null,

    val selected: Boolean = true,

    val previousSettings: Settings2? = parentSettings,

    val nextSettings: Settings2? = parentSettings,

    val recycle: Boolean = false
) {
    companion object {

        /**
         * Each preset that passes parentSettings = Settings2() gets its own default parent, which
         * also becomes its previous and next settings.
         */
        val DEFAULT = Settings2(focusable = false, scrollable = false, parentSettings = Settings2())

        val DEFAULT_RECYCLE = Settings2(focusable = false, scrollable = false, recycle = true, parentSettings = Settings2(recycle = true))

        val DEFAULT_LAYOUT = Settings2()

        val DEFAULT_LAYOUT_RECYCLE = Settings2(recycle = true)

        val SCROLLABLE = Settings2(scrollable = true)

        val DEFAULT_VERTICAL = Settings2(focusable = false, scrollable = true, parentSettings = Settings2())

        val WRAP_CONTENT = Settings2(focusable = false, scrollable = false, wrapContent = true, parentSettings = Settings2())

        val CLIP_PADDING = Settings2(clipToPadding = true, parentSettings = Settings2())

        /**
         * Same as CLIP_PADDING except that selected is false.
         */
        val CLIP_MENU = Settings2(clipToPadding = true, parentSettings = Settings2(), selected = false)
    }
}
