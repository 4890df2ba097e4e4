/*
 * Keeps weak references to activities in the order they were added, so a listed activity can still
 * be garbage collected. Both methods lock on the single instance.
 */
package com.jalsaza.universitypie.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 打开中的Activity栈，只保存弱引用，已销毁的在下次加入时清掉
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            // The == check also removes an earlier entry for this same instance, so adding it
            // again moves it to the end instead of duplicating it.
            if (item == null || item.isFinishing() || item == activity) {
                iterator.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }
}
