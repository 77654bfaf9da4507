package listener

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * The title line under a tile in TV belts, grids and search results (TileViewHolder adds it below
 * the tile and styles it with the SearchTitle style).
 */
class SearchTitleView(context: Context) : AppCompatTextView(context)
