/*
 * Lets a class implement Application.ActivityLifecycleCallbacks while overriding only the events
 * it needs, because each of the seven callbacks has an empty default body.
 */
package com.welveza.core4

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, outState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}
}
