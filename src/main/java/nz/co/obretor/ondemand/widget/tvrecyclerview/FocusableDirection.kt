package nz.co.obretor.ondemand.widget.tvrecyclerview

/**
 * Represents the direction for tv recycler view children to be focusable.
 */
enum class FocusableDirection {
    STANDARD,
    CIRCULAR,
    CONTINUOUS
}
