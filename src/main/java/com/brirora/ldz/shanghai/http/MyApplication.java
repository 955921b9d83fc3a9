package com.brirora.ldz.shanghai.http;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The application: the one HTTP client, and the open activities. Screens make a new instance each
 * time, so the lists are static.
 */
public class MyApplication extends Application {

    /**
     * Single client shared app-wide: connecting may take 15 s, and each read may take 30 s.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Activities stay listed until exit(); one that finishes on its own is not removed.
     */
    private static final List<Activity> activityList = new LinkedList<>();
    /**
     * Registering a second activity under the same name replaces the first, which is then never
     * finished by name.
     */
    private static final Map<String, Activity> destoryMap = new HashMap<>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** Finishes every open activity (leaving the app). */
    public void exit() {
        for (Activity activity : activityList) {
            // Finishing an already-finishing activity is skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /** Registers an activity that others close by name. */
    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /** Finishes the activity registered under that name, if it is there. */
    public static void destoryActivity(String activityName) {
        // Removed first, so each registration finishes at most once.
        Activity activity = destoryMap.remove(activityName);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
