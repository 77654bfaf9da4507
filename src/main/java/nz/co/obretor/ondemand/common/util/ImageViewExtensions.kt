/*
 * Extension functions that load images into an ImageView, using Picasso for drawable resources and
 * remote paths and Coil for SVGs. The path-based loaders share pathToUrl, which makes a relative
 * path absolute by prepending the API base URL and may add a width query. Their Picasso callbacks
 * log the outcome, and most also forward it to an optional caller callback.
 */
package nz.co.obretor.ondemand.common.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import com.orhanobut.logger.Logger
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import nz.co.obretor.ondemand.common.BuildConfig

fun ImageView.load(@DrawableRes resId: Int) {
    Picasso.get().load(resId).into(this)
}

/**
 * Passes width 0, so no width parameter is added. No resize or crop is requested, so the view's
 * own scale type decides how the image fits. A caller-supplied callback replaces the logging one
 * rather than wrapping it.
 */
fun ImageView.loadAndUseScaleType(path: String?, callback: Callback? = null) {
    val url = pathToUrl(path, 0)
    if (url != null && !url.isBlank()) {
        (this).let {
            Picasso.get().load(url).into(this, callback ?: object : Callback {
                override fun onSuccess() {
                    Logger.d("Load $url succeed")
                }

                override fun onError(e: Exception) {
                    Logger.e(e, "Load $url failed. Path=$path")
                }
            })
        }
    }
}

fun ImageView.loadByUrl(urlOrPath: String?, callback: Callback? = null) {
    urlOrPath?.run {

        // Only a leading "/" gets the API base prepended, and no width query is added. Any other
        // value is used as given.
        val url = if (this.startsWith("/")) {
            BuildConfig.TVNZ_API_URL + this
        } else {
            this
        }

        // A blank value returns without calling the callback.
        if (url.isBlank()) {
            return
        }

        Picasso.get().load(url).into(this@loadByUrl, object : Callback {
            override fun onSuccess() {
                Logger.d("Load $url succeed")
                callback?.onSuccess()
            }

            override fun onError(e: Exception) {
                Logger.e(e, "Load $url failed.")
                callback?.onError(e)
            }
        })
    }
}

/**
 * A new SVG-capable ImageLoader is built on each call. Only positive resource ids are set as the
 * error drawable, so the default -1 sets none.
 */
fun ImageView.loadSvg(url: String, @DrawableRes onErrorResId: Int = -1) {
    val imageLoader = ImageLoader.Builder(this.context)
            .componentRegistry(ComponentRegistry.Builder().add(SvgDecoder(this.context)).build())
            .build()

    val request = ImageRequest.Builder(this.context)
            .data(url)
            .apply {
                if (onErrorResId > 0) {
                    error(onErrorResId)
                }
            }
            .target(ImageViewTarget(this))
            .build()

    imageLoader.enqueue(request)
}

// Relative paths get the API host prepended; unless max quality is requested, the width is added as a query.
private fun pathToUrl(
    path: String?,
    width: Int,
    maxAvailableQuality: Boolean = false
): String? {
    return if (path == null || path.isBlank()) {
        null
    } else {
        val url = StringBuilder(path)
        if (!path.startsWith("http", true)) {
            url.insert(0, BuildConfig.TVNZ_API_URL)
        }

        if (!maxAvailableQuality) {
            if (!path.contains('?')) {
                url.append("?")
            }
            if (width > 0) {
                url.append("&width=$width")
            }
        }

        url.toString()
    }
}

fun ImageView.load(path: String?, thumbnail: Boolean = false, maxAvailableQuality: Boolean = false, callback: Callback? = null) {

    // Requests the full screen width, or half of it for thumbnails: 1080 pixels gives 540. When
    // maxAvailableQuality is true, no query is added at all.
    val widthInPixels = this.context.resources.displayMetrics.widthPixels
    val url = pathToUrl(
            path,
            width = if (thumbnail) (widthInPixels / 2) else widthInPixels,
            maxAvailableQuality = maxAvailableQuality
    )
    if (url != null && !url.isBlank()) {
        Picasso.get().load(url).centerCrop().fit().into(this, object : Callback {
            override fun onSuccess() {
                Logger.d("Load $url succeed")
                callback?.onSuccess()
            }

            override fun onError(e: Exception) {
                Logger.e(e, "Load $url failed. Path=$path")
                callback?.onError(e)
            }
        })
    } else {
        // For a null or blank path, the caller's onError receives null instead of an exception.
        callback?.run {
            onError(null)
        }
    }
}

fun ImageView.load(path: String?, widthInPixels: Int, heightInPixels: Int) {
    val url = pathToUrl(path, widthInPixels)
    // For a null or blank path, this returns silently without a callback.
    if (url == null) {
        return
    } else if (url.isBlank()) {
        return
    } else {
        // Scales to fit within the given bounds without cropping. onlyScaleDown means images
        // smaller than the bounds are not enlarged.
        Picasso.get()
            .load(url)
            .resize(widthInPixels, heightInPixels)
            .centerInside()
            .onlyScaleDown()
            .into(this, object : Callback {
                override fun onSuccess() {
                    Logger.i("Load $url succeed")
                }

                override fun onError(e: Exception) {
                    Logger.e(e, "Load $url failed. Path=$path")
                }
            })
    }
}
