/*
 * Opens a screen or runs an action named by a class relative to the app's package. Activity
 * subclasses get an intent posted through ActivityTracker, while other classes are instantiated
 * and their runIntent methods are called with the parent.
 */
package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * className is appended to the app's own package name; for example, x.y and "Main" give
     * x.y.Main.
     */
    public static void launchActivity(Activity parent, String className, String title) {
        String fullClassName = parent.getPackageName() + "." + className;
        try {
            // An unknown name throws ClassNotFoundException, which is caught below, so nothing
            // happens.
            Class<?> targetClass = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(parent, targetClass);
                // If the target is already in the task, the activities above it are finished
                // rather than a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTracker.reset();
                ActivityTracker.post(parent, new ActivityLaunchTask(parent, intent));
            } else {
                // not an activity: call its runIntent method(s) instead
                Object instance = targetClass.newInstance();
                // Only methods declared by the class itself are seen, not inherited ones; an
                // exception thrown inside runIntent is dropped and the loop goes on.
                Method[] methods = targetClass.getDeclaredMethods();
                int n = methods.length;
                for (int i = 0; i < n; ++i) {
                    Method method = methods[i];
                    if (!method.getName().equals("runIntent")) continue;
                    try {
                        method.invoke(instance, parent);
                    }
                    catch (InvocationTargetException invocationTargetException) {
                    }
                }
            }
        }
        catch (ClassNotFoundException classNotFoundException) {
        }
        catch (InstantiationException | IllegalAccessException exception) {
        }
    }

    public static void launchIntent(Activity parent, Intent intent) {
        ActivityTracker.reset();
        ActivityTracker.post(parent, new ActivityLaunchTask(parent, intent));
    }
}
