package app.callbacks

import android.app.Activity
import com.welveza.core4.ActivityLifecycleCallbacks
import java.lang.ref.WeakReference

/**
 * Keeps the activity in front. It is set on resume and cleared when that activity stops, so a
 * null value on the next resume means the app comes back from the background (or starts).
 */
class LifecycleObserver : ActivityLifecycleCallbacks {

    var currentActivity: WeakReference<Activity>? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (currentActivity?.get() === activity) {
            currentActivity = null
        }
    }
}
