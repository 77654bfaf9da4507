/*
 * Once a scroll settles, focuses the tile at position 0 and shows it in the hero; the listener
 * removes itself on its first scroll-state change, whatever that state is.
 */
package app.home.hero2

import androidx.recyclerview.widget.RecyclerView

class BeltScrollListener(private val hero: HomeHeroAdapter): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val view = recyclerView.layoutManager?.findViewByPosition(0)
            val requestFocus = view?.requestFocus() == true
            if (requestFocus) {
                hero.showItem(HomeHeroAdapter.FIRST_POSITION)
            }
        }
        recyclerView.removeOnScrollListener(this)
    }
}
