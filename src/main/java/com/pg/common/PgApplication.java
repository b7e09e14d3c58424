/*
 * Application that tracks live activities in an insertion-ordered map of soft references keyed by
 * class name, filled and emptied by PgActivity's create and destroy. Callers can fetch the
 * activity whose class name was last set as current, the activity at the top of the running task,
 * or whether any activity is registered. exit finishes all registered activities and ends the
 * process. On create it also installs an uncaught-exception handler that forwards to the handler
 * that was there before.
 */
package com.pg.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;

import com.pg.db.LitePalApplication;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PgApplication extends LitePalApplication {
    private static PgApplication pgApplication;
    /**
     * One entry per class name, so a second instance of the same class replaces the first; soft
     * references let unused activities be collected.
     */
    private Map<String, SoftReference<Activity>> activityMaps = new LinkedHashMap<>();
    /**
     * Stays empty until setCurrentActivityClassName is called, and getCurrentActivity returns null
     * until then.
     */
    private String currentClassName = "";

    @Override
    public void onCreate() {
        // Set first so getApplication already works while the rest of startup runs.
        pgApplication = this;
        // The constructor registers the handler itself, so the new object needs no variable.
        new CrashException();
        super.onCreate();
        LitePalApplication.initialize(this);
    }

    public static PgApplication getApplication() {
        return pgApplication;
    }

    public void addActivityToMap(Activity pActivity) {
        String name = pActivity.getComponentName().getClassName();
        SoftReference<Activity> activityReference = new SoftReference<>(pActivity);
        activityMaps.put(name, activityReference);
    }

    public void setCurrentActivityClassName(String pClassName) {
        currentClassName = pClassName;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        // Null when no name is set, the name has no entry or the activity was collected.
        if (!TextUtils.isEmpty(currentClassName) && activityMaps.size() > 0) {
            SoftReference<Activity> activityReference = activityMaps.get(currentClassName);
            if (activityReference != null) {
                activity = activityReference.get();
            }
        }
        return activity;
    }

    public Activity getTaskTopActivity() {
        Activity activity = null;
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // An activity class with no entry causes a NullPointerException on the next line,
            // which is caught and gives null.
            ComponentName componentName = manager.getRunningTasks(1).get(0).topActivity;
            SoftReference<Activity> activityReference = activityMaps.get(componentName.getClassName());
            activity = activityReference.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    public boolean isOpenedApp() {
        return activityMaps.size() > 0;
    }

    public void removeActivity(Activity pActivity) {
        // Activities are keyed by component class name in addActivityToMap; an entry that holds a
        // newer instance of the same class stays.
        String name = pActivity.getComponentName().getClassName();
        SoftReference<Activity> activityReference = activityMaps.get(name);
        // An entry whose activity has already been collected is also removed.
        if (activityReference == null || activityReference.get() == null || activityReference.get() == pActivity) {
            activityMaps.remove(name);
        }
    }

    public void exit() {
        Iterator<Map.Entry<String, SoftReference<Activity>>> iterator = activityMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            SoftReference<Activity> activityReference = iterator.next().getValue();
            Activity activity = activityReference.get();
            // Collected activities and those already finishing are skipped; after clearing the map
            // System.exit(0) ends the process, so nothing after this call runs.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityMaps.clear();
        System.exit(0);
    }

    class CrashException implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultExceptionHandler;

        public CrashException() {
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // If no handler was installed before, the exception goes no further.
            if (null != defaultExceptionHandler) {
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }

}
