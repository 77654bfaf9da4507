/*
 * Classifies the device into a TvDeviceType code from PackageManager system features and the
 * package that handles the home intent. obtainDeviceType tests features in a fixed priority and
 * calls getDefaultLauncher for the launcher-based branches. When nothing more specific matches, it
 * falls back to ANDROID_OTHER_TV or ANDROID_NON_TV. Every result other than those two has bit 1
 * shl 1 set, so a caller can test that bit for any leanback device.
 */
package nz.co.obretor.ondemand.common.util

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.IntDef

/**
 * Utility class for detecting the type of a TV device.
 */
object TvDeviceTypes {

    const val ANDROID_NON_TV = 0
    const val ANDROID_OTHER_TV = 1
    const val ANDROID_TV = 1 shl 1
    /**
     * The combined values keep bit 1 shl 1: this one is 2 or 4 = 6, the operator device is 2 or 16
     * = 18 and GOOGLE_TV is 2 or 32 = 34.
     */
    const val ANDROID_TV_WITH_WATSON = (1 shl 1) or (1 shl 2)
    const val ANDROID_TV_OPERATOR_DEVICE = (1 shl 1) or (1 shl 4)
    /**
     * Adds bit 1 shl 3 to the operator value, giving 8 or 18 = 26.
     */
    const val ANDROID_TV_OPERATOR_DEVICE_WITH_CUSTOM_LAUNCHER = (1 shl 3) or ANDROID_TV_OPERATOR_DEVICE
    const val GOOGLE_TV = (1 shl 1) or (1 shl 5)

    /**
     * flag = true lets lint accept bitwise combinations of the listed values, not only the values
     * themselves.
     */
    @IntDef(
        flag =true
        , value = [
            ANDROID_NON_TV,
            ANDROID_OTHER_TV,
            ANDROID_TV,
            ANDROID_TV_WITH_WATSON,
            ANDROID_TV_OPERATOR_DEVICE,
            ANDROID_TV_OPERATOR_DEVICE_WITH_CUSTOM_LAUNCHER,
            GOOGLE_TV
        ])
    @Retention(AnnotationRetention.SOURCE)
    annotation class TvDeviceType

    private const val FEATURE_TV = "android.hardware.type.television"
    private const val PACKAGE_LEANBACK_LAUNCHER = "com.google.android.leanbacklauncher"
    private const val PACKAGE_WATSON_LAUNCHER = "com.google.android.tvlauncher"
    private const val PACKAGE_LAUNCHER_X = "com.google.android.apps.tv.launcherx"
    private const val LEANBACK = 1 shl 1
    private const val WATSON = 1 shl 2
    private const val OPERATOR_DEVICE = 1 shl 4
    private const val CUSTOM_LAUNCHER = 1 shl 3
    private const val AMATI = 1 shl 5

    private const val FEATURE_OPERATOR_TIER = "com.google.android.tv.operator_tier"
    private const val FEATURE_CUSTOM_LAUNCHER = "com.google.android.tv.custom_launcher"
    private const val FEATURE_AMATI_EXPERIENCE = "com.google.android.feature.AMATI_EXPERIENCE"

    fun PackageManager.obtainDeviceType(): Int {

        if (hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            // Operator-tier devices are classified by features alone, before any launcher check,
            // so they never reach the GOOGLE_TV branch.
            return if (hasSystemFeature(FEATURE_OPERATOR_TIER)) {
                if (hasSystemFeature(FEATURE_CUSTOM_LAUNCHER)) {
                    ANDROID_TV_OPERATOR_DEVICE_WITH_CUSTOM_LAUNCHER
                } else {
                    ANDROID_TV_OPERATOR_DEVICE
                }
            } else if (hasSystemFeature(FEATURE_AMATI_EXPERIENCE) && (getDefaultLauncher() == PACKAGE_LAUNCHER_X)) {
                GOOGLE_TV
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                getDefaultLauncher() == PACKAGE_WATSON_LAUNCHER) {
                ANDROID_TV_WITH_WATSON
            } else if (getDefaultLauncher() == PACKAGE_LEANBACK_LAUNCHER) {
                ANDROID_TV
            } else {
                ANDROID_OTHER_TV
            }
        } else if (hasSystemFeature(FEATURE_TV)) {
            return ANDROID_OTHER_TV
        }

        return ANDROID_NON_TV
    }

    /**
     * Returns the package of the activity that resolves the default home intent, or null when
     * nothing resolves or the lookup throws.
     */
    fun PackageManager.getDefaultLauncher(): String? {
        return try {
            val intent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addCategory(Intent.CATEGORY_DEFAULT)

            val info = resolveActivity(intent, 0)

            info?.activityInfo?.packageName
        } catch (e : Exception) {
            null
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun PackageManager.hasPackageInstalled(packageName: String): Boolean {
        return getInstalledApplications(0)
            .any { it.packageName == packageName }
    }
}
