package com.obdatra.android.sdk;

import android.app.Activity;

import com.obdatra.android.impl.service.PayTaskHandler;

public class SdkPayTaskFactory {

    static SdkPayTask instance;
    static Activity boundActivity;

    /**
     * The first call creates the task, bound to that activity. A call from another activity
     * creates a new task bound to it, so no task outlives its activity's use.
     */
    public static SdkPayTask getInstance(Activity activity)  {

        if (instance == null || boundActivity != activity) {
            instance = new PayTaskHandler(activity);
            boundActivity = activity;
        }

        return instance;
    }
}
