/*
 * Counts activities between onActivityStarted and onActivityStopped, and it only sees them once
 * registered as activity lifecycle callbacks. Every method that touches the count is synchronized,
 * so isForeground can be read from any thread.
 */
package com.brirotro.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether the app is in the foreground: it is while at least one of its activities is
 * started.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;

    public synchronized boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, for example after registering while an activity was already started.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
