/*
 * Context extension helpers: typed system-service getters, resource lookups, device-state checks,
 * intent builders and launchers, and a cached device ID. getDeviceId and clearMemoryCachedDeviceId
 * share the file-level deviceId cache under one monitor, because @Synchronized on top-level
 * functions locks the generated ContextUtil class. The device ID comes from ANDROID_ID or from a
 * UUID stored in an "installation" file. Launch helpers pass their intents through
 * addNewTaskFlagIfRequired so non-Activity contexts can start them, and they return false instead
 * of throwing when no activity matches.
 */
@file:JvmName("ContextUtil")

package com.welveza.core4.extensions

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.TypefaceCompat
import com.welveza.core4.util.NetworkConnectivityState
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

/**
 * In-memory copy of the last resolved device ID. Both synchronized functions below read or reset
 * it under the same lock.
 */
private var deviceId: String? = null

fun Context.dimen(@DimenRes resId: Int): Float = this.resources.getDimension(resId)

/**
 * getDimensionPixelOffset truncates rather than rounds, so 10.7px becomes 10.
 */
fun Context.dimenPx(@DimenRes resId: Int): Int = this.resources.getDimensionPixelOffset(resId)

val Context.alarmManager: AlarmManager
    get() = this.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

val Context.batteryChargePercent: Float
    get() {
        // A null receiver returns the last sticky battery intent without subscribing; !! throws if
        // there is none.
        val intent = this.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!

        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1).toFloat()

        // The result is a fraction from 0 to 1, not a percent: level 45 with scale 100 gives 0.45.
        // Missing extras default to 1, which reads as 1.0.
        return level / scale
    }

val Context.clipboardManager: ClipboardManager
    get() = this.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

val Context.connectivityManager: ConnectivityManager
    get() = this.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

/**
 * Returns the cached ID unless forceNew is set. Otherwise it tries ANDROID_ID when allowed (by
 * default on API 26+), then the installation file, then writes a new random UUID. File
 * IOExceptions propagate to the caller.
 */
@Synchronized
@Throws(IOException::class)
fun Context.getDeviceId(
    allowAndroidId: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O,
    forceNew: Boolean = false
): String {
    var id: String? = com.welveza.core4.extensions.deviceId

    if (id != null && !forceNew) {
        return id
    }

    id = if (allowAndroidId) {
        Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
    } else {
        null
    }

    // An ANDROID_ID that is null or shorter than 16 characters is treated as unusable and falls
    // through to the file.
    if ((id == null) || (id.length < 16)) {
        val installationFile = File(this.filesDir, "installation")

        // With forceNew the existing file is ignored and overwritten with a fresh UUID.
        if (installationFile.exists() && !forceNew) {
            id = installationFile
                    .readText(Charsets.UTF_8)

            // An empty installation file holds no usable ID, so a new one is generated
            if (id.isEmpty()) {
                installationFile.delete()
                // JVM monitors are reentrant, so this recursive call can take the same lock.
                // forceNew makes it skip both the cache and the now-deleted file.
                id = getDeviceId(allowAndroidId, true)
            }
        } else {
            id = UUID.randomUUID().toString()

            val bytes = id.toByteArray(Charsets.UTF_8)

            // Writes the 36-character UUID as UTF-8, which the read branch later returns
            // unchanged.
            FileOutputStream(installationFile)
                    .use { it.write(bytes) }
        }
    }

    // Whichever source won is cached, so later calls with a different allowAndroidId get this
    // value until forceNew or clearMemoryCachedDeviceId.
    com.welveza.core4.extensions.deviceId = id

    return id
}

fun Context.getDisplaySize(realSize: Boolean = true): Point {
    val c = this
    // Goes through the windowManager property, which uses the application context.
    val windowManager = c.windowManager
    val display = windowManager.defaultDisplay

    return display.getDisplaySize(realSize)
}

@ColorInt
fun Context.getColorCompat(@ColorRes resId: Int): Int = ContextCompat.getColor(this, resId)

/**
 * Resource ID 0 means no drawable, so it returns null without a lookup.
 */
fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? = if (resId != 0) ContextCompat.getDrawable(this, resId) else null

val Context.inputMethodManager: InputMethodManager
    get() = this.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

@TargetApi(android.os.Build.VERSION_CODES.N)
private fun Context.getNougatWebViewProvider(versionName: String?): WebViewProvider? {
    // Checks candidates in allPackages order. The first enabled package wins if its versionName
    // matches, or if versionName is null or empty.
    for (provider in WebViewProvider.allPackages()) {
        try {
            val packageInfo = packageManager.getPackageInfo(provider.packageName, 0)

            // A null applicationInfo makes !! throw inside the try, so that package is skipped
            // like a missing one.
            if (packageInfo.applicationInfo!!.enabled) {
                if (versionName.isNullOrEmpty() || packageInfo.versionName == versionName) {
                    return provider
                }
            }
        } catch (e: Exception) {
            // Provider package is not installed, try the next one
        }
    }

    return null
}

fun Context.getStatusBarHeightLegacy(): Int {
    // Looks up the platform's status_bar_height by name; an identifier of 0 means it was not
    // found.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        // The fallback is in dp: 24 on API 23+ and 25 before, times density. For example, 24 at
        // density 2.0 gives 48.
        val size = if (android.os.Build.VERSION.SDK_INT >= 23) 24 else 25
        val density = resources.displayMetrics.density

        (size * density).ceil()
    }
}

fun Context.getTypeface(@FontRes fontResId: Int, typefaceStyle: Int = Typeface.NORMAL, weight: Int = 0): Typeface {
    // !! throws if the font resource cannot be loaded.
    val font = ResourcesCompat.getFont(this, fontResId)!!

    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        // On API 28+, a positive weight is applied and italic is taken from the style flags;
        // otherwise only the style is used. Below API 28 the weight is ignored.
        if (0 < weight) Typeface.create(font, weight, typefaceStyle.containsFlag(Typeface.ITALIC)) else Typeface.create(font, typefaceStyle)
    } else {
        TypefaceCompat.create(this, font, typefaceStyle)
    }
}


val Context.windowManager: WindowManager
    get() = this.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * True if any of the three camera features is declared.
 */
fun Context.hasCamera(): Boolean =
    packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

@RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
fun Context.hasNetworkConnection(): Boolean {
    // On API 29+ the check is delegated to NetworkConnectivityState. Older releases use
    // NetworkInfo and require it to be both connected and available.
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
       NetworkConnectivityState.isConnectedSync()
    } else {
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable
    }
}

fun Context.hideKeyboard(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) {
    // Non-Activity contexts return without doing anything; the work is done by the Activity
    // overload.
    val activity = (this as? Activity) ?: return

    activity.hideKeyboard(flags)
}

val Context.isAnimatorDisabled: Boolean
    get() {
        // A missing setting defaults to 0, so it also counts as disabled. A scale of 0.5 counts as
        // enabled.
        val scale = Settings.Global.getFloat(this.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0.0f)
        return scale <= 0
    }

val Context.isOrientationLandscape: Boolean
    get() = this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val Context.isOrientationPortrait: Boolean
    get() = this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT


fun Context.addNewTaskFlagIfRequired(intent: Intent): Intent {
    // Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK, or startActivity throws. addFlags changes
    // the intent in place, so callers may ignore the return value.
    return if (this is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/**
 * Mirrors the two intents that createPickerIntent uses, and is true if either one resolves to an
 * activity.
 */
fun Context.canCreatePickerIntent(mimeType: String): Boolean {
    var intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = mimeType
    intent.addCategory(Intent.CATEGORY_OPENABLE)

    if (intent.resolveActivity(packageManager) != null) {
        return true
    }

    intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
    intent.putExtra("CONTENT_TYPE", mimeType)

    return intent.resolveActivity(packageManager) != null
}

fun Context.createPickerIntent(mimeType: String, chooserTitle: String): Intent {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = mimeType
    intent.addCategory(Intent.CATEGORY_OPENABLE)

    var extraIntent = Intent("com.sec.android.app.myfiles.PICK_DATA")
    extraIntent.putExtra("CONTENT_TYPE", mimeType)

    val chooserIntent: Intent

    if (extraIntent.resolveActivity(packageManager) != null) {
        // If the Samsung My Files intent exists, we make it the primary intent.
        chooserIntent = Intent.createChooser(extraIntent, chooserTitle)

        // And we query for the Activity that corresponds to the GET_CONTENT intent we want to add to the chooser.
        val resInfo = packageManager.queryIntentActivities(intent, 0)
        // One explicit GET_CONTENT intent per resolved activity; these become extra chooser
        // entries beside the vendor action.
        val intentArr = arrayOfNulls<Intent>(resInfo.size)

        for (i in resInfo.indices) {
            val info = resInfo[i]
            // A fresh intent is built on each pass and copied again into the array, so no two
            // entries share an object.
            extraIntent = Intent()
            extraIntent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            extraIntent.action = Intent.ACTION_GET_CONTENT
            extraIntent.type = mimeType
            intentArr[i] = Intent(extraIntent)
        }

        // And insert those intents into the chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArr)
    } else {
        // Else we make the standard GET_CONTENT the primary.
        chooserIntent = Intent.createChooser(intent, chooserTitle)
    }

    // The chooser is the intent that gets started, so it is the one that needs the task flag.
    return addNewTaskFlagIfRequired(chooserIntent)
}

fun Context.dialPhone(phoneNumber: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_DIAL)
        // Spaces are removed before encoding, so "+1 23 45" becomes tel:%2B12345. ACTION_DIAL only
        // opens the dialer and does not place the call.
        intent.data = Uri.parse("tel:${Uri.encode(phoneNumber.replace(" ", ""))}")
        addNewTaskFlagIfRequired(intent)

        startActivity(intent)

        true
    } catch (e: android.content.ActivityNotFoundException) {
        false
    }
}

@VisibleForTesting
@Synchronized
fun clearMemoryCachedDeviceId() {
    deviceId = null
}

private const val CHROME_VERSION_PREFIX = "chrome/"

@SuppressLint("VisibleForTests")
@UiThread
private fun Context.parseWebViewChromiumVersion(): String? {
    try {
        // Creating a WebView needs the UI thread. Any failure makes the result null.
        val userAgent = WebView(this).settings.userAgentString
        return parseWebViewChromiumVersion(userAgent)
    } catch (e: Exception) {
        // The WebView could not be created, so the version is unknown
    }
    return null
}

/**
 * Parsing the Chromium version out by assuming the version follows a 'Chrome/' part, e.g:
 * `Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36`
 */
@VisibleForTesting
fun parseWebViewChromiumVersion(userAgent: String?): String? {
    // Lowercasing with a fixed locale lets "Chrome/" match under any default locale. A null agent
    // becomes an empty string and yields null.
    val ch = (userAgent ?: "").lowercase(Locale.ENGLISH)

    val chromeIndex = ch.indexOf(CHROME_VERSION_PREFIX)
    // A space must follow the version: "chrome/63.0.3239.132 safari/537.36" gives 63.0.3239.132,
    // but an agent ending in "chrome/63.0" gives null.
    val spaceAfterChromeIndex = if (chromeIndex != -1) ch.indexOf(" ", chromeIndex + 1) else -1

    return if (spaceAfterChromeIndex > chromeIndex) {
        ch.substring(chromeIndex + CHROME_VERSION_PREFIX.length, spaceAfterChromeIndex)
    } else null
}

fun Context.resolveAttribute(@AttrRes attr: Int): Int {
    val value = TypedValue()

    theme.resolveAttribute(attr, value, true)

    // Returns the resource ID the attribute resolves to, following references. It is 0 when the
    // attribute is unset or holds a literal value.
    return value.resourceId
}

/**
 * Tries the market: scheme first. If no app handles it, it returns the result of opening the web
 * store URL.
 */
fun Context.launchPlayStore(packageName: String = this.packageName): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .let(this::addNewTaskFlagIfRequired)

        this.startActivity(intent)
        true
    } catch (e: android.content.ActivityNotFoundException) {
        this.launchUrl("https://play.google.com/store/apps/details?id=$packageName")
    }
}

fun Context.launchUrl(url: String, useChooser: Boolean = false): Boolean {
    val uri = Uri.parse(url)
    val intent = if (useChooser) {
        // The chooser has no title.
        Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), null)
    } else {
        Intent(Intent.ACTION_VIEW, uri)
    }

    this.addNewTaskFlagIfRequired(intent)

    try {
        this.startActivity(intent)
        return true
    } catch (e: android.content.ActivityNotFoundException) {
        // No activity can handle the URL
    }
    return false
}

fun Context.setClipboardText(lbl: String, str: String) {
    // The label describes the clip to the user; str is the copied content.
    this.clipboardManager
            .setPrimaryClip(ClipData.newPlainText(lbl, str))
}
