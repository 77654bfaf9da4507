/*
 * Inflates a filter layout into this ConstraintLayout, then writes a label and a capped result
 * count into its text views.
 */
package nz.co.obretor.ondemand.search

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import nz.co.obretor.ondemand.tv.R

class SearchFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs){
    init {
        LayoutInflater.from(context).inflate(R.layout.view_tv_search_filter, this)

        findViewById<ImageView>(R.id.search_filter_background)
    }

    /**
     * These lookups run after the layout is inflated because Kotlin runs init blocks and property
     * initializers in declaration order. They are nullable because findViewById returns null for
     * an id missing from the layout.
     */
    private val labelView : TextView? = findViewById(R.id.search_filter_label)
    private val countView : TextView? = findViewById(R.id.search_filter_count)

    fun setLabel(label:String){
        labelView?.text = label
    }

    @SuppressLint("SetTextI18n")
    fun setResultCount(results:Int){
        // Counts above 99 show as "99+": 150 gives "| 99+" and 7 gives "| 7".
        countView?.text = "| ".plus(if(results > 99) "99+" else results.toString())
    }
}
