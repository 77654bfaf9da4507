/*
 * Extension properties on View that load bundled fonts. Each access creates a new Typeface from
 * assets, with no caching.
 */
package nz.co.obretor.ondemand.common.util

import android.graphics.Typeface
import android.view.View

val View.blacksans_bold: Typeface
    get() = Typeface.createFromAsset(this.context.assets, "fonts/blacksans-bold.ttf")

val View.blacksans_regular: Typeface
    get() = Typeface.createFromAsset(this.context.assets, "fonts/blacksans-regular.ttf")

val View.blacksans_semibold: Typeface
    get() = Typeface.createFromAsset(this.context.assets, "fonts/blacksans-semibold.ttf")
