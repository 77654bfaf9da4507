package types.approximation

/**
 * The pair (lower, upper) that represents the bounds of an approximation.
 */
data class ApproximationBounds<T>(val lower: T, val upper: T)
