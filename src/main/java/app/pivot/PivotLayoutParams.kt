/*
 * RecyclerView layout parameters extended with span and position fields. Every constructor only
 * forwards to a superclass constructor, so even a copy from another PivotLayoutParams starts with
 * these fields at their defaults.
 */
package app.pivot

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Layout parameters used by the [PivotLayoutManager].
 */
class PivotLayoutParams : RecyclerView.LayoutParams {

	var spanIndex = 0

	var pivotOffsets: IntArray? = null

	var spanSize = 1

	@JvmField
	var viewPosition = -1

	var viewSpan = -1

	constructor(context: Context, attributeSet: AttributeSet) :
			super(context, attributeSet)

	constructor(width: Int, height: Int) :
			super(width, height)

	constructor(source: ViewGroup.MarginLayoutParams) :
			super(source)

	constructor(source: ViewGroup.LayoutParams) :
			super(source)

	constructor(source: RecyclerView.LayoutParams) :
			super(source)

	constructor(source: PivotLayoutParams) :
			super(source)

	companion object
}
