/*
 * Supplies a single header row for a categories grid by inflating the header layout and showing
 * the module's title in it.
 */
package app.focus

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.github.chuross.recyclerviewadapters.BaseLocalAdapter

import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.tv.R

class CategoriesHeaderAdapter(context: Context, val module: Module) : BaseLocalAdapter<CategoryHeaderViewHolder>(
    context
) {
    /**
     * There is exactly one row, so the position is ignored when binding.
     */
    override fun getItemCount(): Int = 1
    override fun getAdapterId(): Int = 15
    override fun getItemViewType(position: Int): Int = 16

    override fun onBindViewHolder(holder: CategoryHeaderViewHolder, position: Int) {
        // titleView is nullable, so if the layout has no title view the text is not set.
        holder.titleView?.text = module.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHeaderViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.view_categories_grid_header, parent, false)
        return CategoryHeaderViewHolder(layout)
    }
}
