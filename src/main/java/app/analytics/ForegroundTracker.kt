/*
 * Tracks whether any activity of the app is visible by counting starts against stops, and reports
 * each whole-app change to AppLaunchMeasurementManager. Debug builds also log each change to
 * loggerCache. The count only stays right if the lifecycle callbacks arrive in balanced start/stop
 * pairs.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import com.welveza.core4.ActivityLifecycleCallbacks
import com.nielsen.app.sdk.AppLaunchMeasurementManager
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

/**
 * Determines app in foreground / background activities
 */
class ForegroundTracker(private val application: Application) : ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities; 0 means the app is in the background.
     */
    private var activityCount: Int = 0

    override fun onActivityStarted(activity: Activity) {
        // Only the step from 0 to 1 reports foreground; further starts just raise the count.
        if (activityCount == 0) {
            // Going to foreground from the background
            AppLaunchMeasurementManager.appInForeground(application.applicationContext)
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::" + determineLogTag() + " - App running in foreground")
            }
            activityCount += 1
        } else if (activityCount > 0) {
            // Otherwise count this activity
            activityCount += 1
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Example: two activities started gives 2; stopping one gives 1 and the app stays in the
        // foreground, stopping the second gives 0 and reports background.
        activityCount -= 1

        if (activityCount == 0) {
            // Going to background from the foreground
            AppLaunchMeasurementManager.appInBackground(application.applicationContext)

            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::" + determineLogTag() + " - App going to background")
            }
        }
    }
}
