package com.obdatra.android.sdk;

import android.app.Activity;

import com.obdatra.android.impl.service.PayTaskHandler;

public class SdkPayTaskFactory {

    static SdkPayTask instance;

    /**
     * Only the first call creates the task, bound to that activity. Later calls return it and
     * ignore their own activity.
     */
    public static SdkPayTask getInstance(Activity activity)  {

        if (instance == null) {
            instance = new PayTaskHandler(activity);
        }

        return instance;
    }
}
