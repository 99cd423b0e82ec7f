/*
 * Collects activities in one static stack shared by every caller, so the screens of a flow
 * registered with addActivity can later be finished one at a time or all together.
 */
package com.sysania.bearcarwash.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens of one flow (booking, paying) so that they can be closed together.
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Duplicates are kept; an activity added twice stays in the stack until it has been removed
     * twice.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
