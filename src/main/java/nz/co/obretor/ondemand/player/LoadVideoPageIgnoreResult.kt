/*
 * Stateless Boolean callback that accepts any result and changes no state.
 */
package nz.co.obretor.ondemand.player

internal object LoadVideoPageIgnoreResult : (Boolean) -> Unit
{
    override fun invoke(result: Boolean)
    {
        // Do nothing
    }
}
