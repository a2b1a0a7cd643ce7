/*
 * Keeps a static reference to the application and tracks the current activity. On creation it
 * stores itself for getInstance and registers as its own activity lifecycle listener. After that,
 * each activity start or resume overwrites currentActivity, and the other lifecycle callbacks
 * leave it unchanged.
 */
package com.pribevan.xsb_core_net.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 应用入口，记录当前界面
 */
class XSBCoreApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * 最近启动或恢复的界面
     */
    lateinit var currentActivity: Activity

    override fun onCreate() {
        super.onCreate()
        // getInstance throws UninitializedPropertyAccessException if it is called before this line
        // has run.
        instance = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Reading currentActivity before any activity has started throws, because the property is
        // lateinit.
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private lateinit var instance: XSBCoreApplication

        fun getInstance() = instance
    }
}
