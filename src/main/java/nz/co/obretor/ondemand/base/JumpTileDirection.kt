/*
 * Names the two sides, left and right, of a tile jump.
 */
package nz.co.obretor.ondemand.base

enum class JumpTileDirection {
    LEFT,
    RIGHT
}
