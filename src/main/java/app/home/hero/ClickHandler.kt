/*
 * A single click listener type that serves two adapters. The public constructors fix kind 0 for a
 * channel belt and kind 1 for a season list, so the casts in onClick match what was stored. Kind 0
 * forwards to onChannelClick. Kind 1 behaves as a single choice: clicking the already checked row
 * does nothing; otherwise the checked position and value change, both rows are redrawn, and the
 * adapter's onClick receives the value.
 */
package app.home.hero

import android.view.View
import com.github.chuross.recyclerviewadapters.ItemAdapter
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.home.ChannelBeltAdapter
import app.show.click.SeasonAdapter

class ClickHandler private constructor(private val kind: Int, private val position: Int, private val owner: ItemAdapter<*, *>, private val payload: Serializable) : View.OnClickListener {

    constructor(owner: ChannelBeltAdapter, position: Int, payload: Channel) : this(0, position, owner, payload)

    constructor(position: Int, owner: SeasonAdapter, payload: String) : this(1, position, owner, payload)


    override fun onClick(view: View) {
        when (kind) {
            0 -> (owner as ChannelBeltAdapter).onChannelClick(position, payload as Channel)
            else -> {
                val owner = owner as SeasonAdapter
                val payload = payload as String
                val oldPosition = owner.checkedPosition
                // For example, with row 2 checked, a click on row 5 sets checkedPosition to 5 and
                // rebinds rows 2 and 5.
                if (position != oldPosition) {
                    owner.checkedPosition = position
                    owner.selectedValue = payload
                    owner.notifyItemChanged(oldPosition)
                    owner.notifyItemChanged(position)
                    owner.onClick(payload)
                }
            }
        }
    }
}
