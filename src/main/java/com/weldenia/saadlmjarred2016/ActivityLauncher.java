package com.weldenia.saadlmjarred2016;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * packageName is appended to the app's own package name; for example, x.y and "Main" give
     * x.y.Main. target only appears in the not-found message.
     */
    public static void launchActivity(Activity parent, String packageName, String target) {
        String fullClassName = parent.getPackageName() + "." + packageName;
        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> targetClass = Class.forName(fullClassName);
            // A class that is not an Activity is built with newInstance, which needs an accessible
            // no-argument constructor. If that fails, the exception is caught and nothing runs.
            if (activityClass.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(parent, targetClass);
                intent.addFlags(67108864);
                ActivityTracker.reset();
                ActivityTracker.post(parent, new ActivityLaunchTask(parent, intent));
            } else {
                // not an activity: call its runIntent method(s) instead
                Object instance = targetClass.newInstance();
                Method[] methods = targetClass.getDeclaredMethods();
                int n = methods.length;
                for (int i = 0; i < n; ++i) {
                    Method method = methods[i];
                    // Every declared method named runIntent is called with parent as its only
                    // argument. An exception thrown inside one is swallowed, and the loop goes on.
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
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Unknown class '").append(fullClassName);
            stringBuilder.append("' for '").append(target).append("' activity.");
            String message = stringBuilder.toString();
        }
        catch (InstantiationException | IllegalAccessException exception) {
        }
    }

    public static void launchIntent(Activity parent, Intent intent) {
        ActivityTracker.reset();
        ActivityTracker.post(parent, new ActivityLaunchTask(parent, intent));
    }
}
