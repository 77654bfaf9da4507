/*
 * Image view that starts the loading_rotate_image animation as soon as it is constructed, so it
 * spins without any call from its user.
 */
package nz.co.obretor.ondemand.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import nz.co.obretor.ondemand.tv.R

class SpinningImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attributeSet, defStyleAttr) {

    init {
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_rotate_image))
    }
}
