/*
 * Immutable set of layout flags with optional parent, previous and next links, plus shared presets
 * built once in the companion. Previous and next default to whatever parent is passed, so a preset
 * that only gives parentSettings links all three to the same object.
 */
package settings

data class Settings(
    val focusable: Boolean = true,

    val scrollable: Boolean = true,

    val wrapContent: Boolean = false,

    val clipToPadding: Boolean = false,

    val animated: Boolean = false,

    val parentSettings: Settings? = null,

    val selected: Boolean = true,

    val previousSettings: Settings? = parentSettings,

    val nextSettings: Settings? = parentSettings,

    val recycle: Boolean = false
) {
    companion object {

        /**
         * Each preset that passes parentSettings = Settings() gets its own default parent, which
         * also becomes its previous and next settings.
         */
        val DEFAULT = Settings(focusable = false, scrollable = false, parentSettings = Settings())

        /**
         * Both the preset and its parent have recycle set, so its previous and next settings
         * recycle too.
         */
        val DEFAULT_RECYCLE = Settings(focusable = false, scrollable = false, recycle = true, parentSettings = Settings(recycle = true))

        val DEFAULT_LAYOUT = Settings()

        val DEFAULT_LAYOUT_RECYCLE = Settings(recycle = true)

        /**
         * Passing true for scrollable repeats its default, so this equals DEFAULT_LAYOUT in every
         * field.
         */
        val SCROLLABLE = Settings(scrollable = true)

        /**
         * Differs from DEFAULT only in keeping scrollable true.
         */
        val DEFAULT_VERTICAL = Settings(focusable = false, scrollable = true, parentSettings = Settings())

        val WRAP_CONTENT = Settings(focusable = false, scrollable = false, wrapContent = true, parentSettings = Settings())

        val CLIP_PADDING = Settings(clipToPadding = true, parentSettings = Settings())

        /**
         * Matches CLIP_PADDING except that selected is false; named arguments let selected follow
         * parentSettings.
         */
        val CLIP_MENU = Settings(clipToPadding = true, parentSettings = Settings(), selected = false)
    }
}
