package nz.co.obretor.ondemand.common.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Class to round the corners of images loaded into image views using Picasso
 */
class RoundedTransformation(
        /**
         * The radius in pixels for rounding the corners
         */
        private val radius: Int,
        /**
         * Margin in pixels between container and image edges
         */
        private var margin: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // The margin insets the rectangle on every side, and pixels outside it stay transparent.
        // For example, a 100x80 source with margin 5 draws from (5,5) to (95,75).
        canvas.drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), (source.width - margin).toFloat(), (source.height - margin).toFloat()), radius.toFloat(), radius.toFloat(), paint)

        // Picasso requires the source to be recycled when a different bitmap is returned. Here
        // output is always a new bitmap.
        if (source != output) {
            source.recycle()
        }

        return output
    }

    override fun key(): String {
        return "rounded"
    }
}
