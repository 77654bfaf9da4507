/*
 * Event keeping a nullable id and a hidden flag that defaults to false.
 */
package app.player

class IdFlagEvent (val id: String?, val hidden: Boolean = false) : IdEvent(id ?: "") {
}
