/*
 * Renders a custom View through drawToBitmap with native graphics and checks that the result is
 * scaled down to fit maxSize. It also checks that the bitmap shows the scrolled region rather than
 * the content from its origin.
 */
package com.welveza.core4.extensions

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewUtilTest {

    @Test
    fun drawToBitmapScaledDownShowsTheScrolledRegion() {
        // Content is 200 px tall: red on top, blue below. The 100 px view is scrolled onto the blue half.
        val view = object : View(RuntimeEnvironment.getApplication()) {
            override fun onDraw(canvas: Canvas) {
                canvas.drawRect(0f, 0f, 100f, 100f, Paint().apply { color = Color.RED })
                canvas.drawRect(0f, 100f, 100f, 200f, Paint().apply { color = Color.BLUE })
            }
        }
        // Without layout the view would measure 0×0. Here it is 100×100.
        view.layout(0, 0, 100, 100)
        // The visible region becomes y 100..200, the blue half.
        view.scrollTo(0, 100)

        // 100×100 into 50×50 halves each side, so the bitmap is 50 px tall.
        val bitmap = view.drawToBitmap(maxSize = Point(50, 50))

        assertEquals(50, bitmap.height)
        // Both the top (y 5) and bottom (y 45) are blue. If the scroll were ignored, y 5 would
        // show red.
        assertEquals(Color.BLUE, bitmap.getPixel(25, 5))
        assertEquals(Color.BLUE, bitmap.getPixel(25, 45))
    }
}
