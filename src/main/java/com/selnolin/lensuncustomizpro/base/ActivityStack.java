/*
 * Tracks live activities in one process-wide list, so any screen can close others by class or
 * close all of them at once. Each close goes through finish, which drops the entry before asking
 * the activity to finish. The later popActivity from onDestroy then finds nothing left to remove,
 * and that is harmless.
 */
package com.selnolin.lensuncustomizpro.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the activities that are open, in the order they were created. BaseActivity pushes each
 * activity in onCreate and pops it in onDestroy.
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityStack() {
    }

    /**
     * Synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized ActivityStack getScreenManager() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // Duplicates are not checked, so pushing the same activity twice stores it twice, and a
        // single remove drops only one copy.
        activityStack.add(activity);
    }

    /**
     * Only forgets the activity; it is called while the activity is being destroyed.
     */
    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every open activity, e.g. on logout before the login screen is started.
     */
    public void popAllActivitys() {
        // Iterates over a copy because finish removes entries from activityStack, which would
        // otherwise throw ConcurrentModificationException in the middle of the loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            finish(activity);
        }
    }

    /**
     * Finishes the open activities of the given class.
     */
    public void popOneActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Matches the exact runtime class, so an instance of a subclass of cls is not
            // finished.
            if (activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every open activity except those of the given class.
     */
    public void popAllButExceptOne(Class<?> cls) {
        List<Activity> activities = new ArrayList<>(activityStack);
        for (Activity activity : activities) {
            // Example: with Main, Login and Settings open, passing Main.class finishes Login and
            // Settings and leaves only Main in the stack.
            if (!activity.getClass().equals(cls)) {
                finish(activity);
            }
        }
    }

    private void finish(Activity activity) {
        activityStack.remove(activity);
        // Skips activities that are already finishing, so finish is never requested twice for one
        // activity.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
