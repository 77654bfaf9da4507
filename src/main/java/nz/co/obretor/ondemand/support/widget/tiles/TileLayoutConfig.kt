/*
 * Holds tile sizes in static fields that tile views read while they lay themselves out.
 * computeTileSizes fills the sizes from dimension resources and the real screen size, so it must
 * run before any tile reads them, because until then the widths and heights are 0.
 * computedTileWidth and featuredTileWidth come from the screen's shorter side minus the side
 * navigation padding.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class TileLayoutConfig {
    companion object Companion {
        @JvmField
        var tileHeight: Int = 0
        @JvmField
        var tileWidth: Int = 0
        @JvmField
        val aspectRatio: Float = 9f / 16f
        @JvmField
        val dimenTenDp: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics)
        @JvmField
        var extraSpacing: Int = 50
        @JvmField
        val featuredScale: Float = 1.5F
        @JvmField
        var featuredTileWidth: Int = 0
        @JvmField
        var computedTileWidth: Int = 0

        fun computeTileSizes() {
            val windowManager = OnDemandApp.shared.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay

            var screenSize = Point()
            display.getRealSize(screenSize)

            // Swaps the sides so that x is always the shorter side, whatever the current
            // orientation.
            if (screenSize.x > screenSize.y) {
                // go back to portrait
                var temp: Int = screenSize.x
                screenSize.x = screenSize.y
                screenSize.y = temp
            }

            val layoutAvailableSize = Point(screenSize.x, screenSize.y)

            layoutAvailableSize.x -= OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.side_navigation_bvod_multibelt_left_padding)

            val innerPadding = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.padding_small)
            val outerPadding = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.padding_more)
            tileWidth = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.small_landscape_tile_width)
            tileHeight = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.small_landscape_tile_height)
            extraSpacing = OnDemandApp.shared.getResources().getDimensionPixelSize(R.dimen.small_extra_spacing)

            // Width of one tile when 7.6 tiles and their padding fill the available width
            val tileCount = 7.6f
            // Example: a 1080 px short side with a 100 px left padding and a 10 px innerPadding
            // gives (980 − 8.6 × 10) / 7.6 ≈ 117.6, which truncates to 117.
            val scrollableBelt = (layoutAvailableSize.x - ((tileCount + 1) * innerPadding)) / tileCount
            computedTileWidth = (scrollableBelt).toInt()
            // The featured width scales the already truncated width, so 117 × 1.5 = 175.5 becomes
            // 175.
            featuredTileWidth = (computedTileWidth * featuredScale).toInt()
        }
    }
}
