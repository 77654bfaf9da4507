package nz.co.obretor.ondemand.play.ui.base.presenters

/**
 * A custom state that can be used with tiles to denote certain states
 *
 */
enum class TileCustomState { CURRENTLY_PLAYING, UP_NEXT }
