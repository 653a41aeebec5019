/*
 * Keeps one process-wide list of the open activities, which the screens add and remove themselves,
 * so exitSystem can finish every listed activity and then the caller in one pass. isDestroy is a
 * separate check for whether an activity can still be used.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, so the app can close all of them on exit.
 */
public class ActivityUtil {
    private static ActivityUtil instance;
    private final List<Activity> activityList = new ArrayList<>();

    private ActivityUtil() {
    }

    /**
     * Creates the single instance on first use; synchronized so two threads cannot each build one.
     */
    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Skips duplicates so an activity registered twice is listed and finished only once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //关闭所有界面退出程序
    public void exitSystem(Activity activity) {
        // Iterates over a copy, so the list can change while the loop runs without a
        // ConcurrentModificationException.
        for (Activity a : new ArrayList<>(activityList)) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        activityList.clear();
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    //界面已关闭或正在关闭
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
