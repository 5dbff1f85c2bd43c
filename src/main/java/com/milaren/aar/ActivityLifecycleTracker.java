package com.milaren.aar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the host activity through the application's activity lifecycle callbacks. The SDK is
 * created by the host rather than run as the process's Application, so the callbacks are
 * registered on the host activity's application.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "ActivityTracker";

    public interface ActivityLifecycleTrackerInterface {
        void onAppMilarenActivityStarted();
        void onAppMilarenActivityClosed();
        Activity getActivity();
    }

    private final ActivityLifecycleTrackerInterface delegate;
    private Application application;
    private Activity containerActivity;

    public ActivityLifecycleTracker(JSWebviewInterface parentInstance, ActivityLifecycleTrackerInterface delegate) {
        this.delegate = delegate;
        try {
            Activity hostActivity = delegate.getActivity();
            containerActivity = hostActivity;
            application = hostActivity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            PASystem.paLog(LOG_TAG, "registerActivityLifecycleCallbacks - Exception: " + e.getMessage());
        }
    }

    /**
     * The activity in front: the latest one resumed, or the host activity before any other.
     */
    public Activity getContainerActivity() {
        return containerActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == delegate.getActivity()) {
            delegate.onAppMilarenActivityStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        containerActivity = activity;
    }

    /**
     * The host activity's end un-initialises the SDK, and tracking stops with it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == containerActivity) {
            containerActivity = delegate.getActivity();
        }
        if (activity == delegate.getActivity()) {
            application.unregisterActivityLifecycleCallbacks(this);
            delegate.onAppMilarenActivityClosed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
