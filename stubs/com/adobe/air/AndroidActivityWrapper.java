// Stand-in for the Adobe AIR runtime's AndroidActivityWrapper: it hands AIR's app activity's
// results to every registered listener. AppEntry makes a new one each time it starts.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
    private static AndroidActivityWrapper wrapper;
    public final Activity activity;
    private final List<ActivityResultCallback> listeners = new ArrayList<ActivityResultCallback>();

    AndroidActivityWrapper(Activity activity) {
        this.activity = activity;
        wrapper = this;
    }

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        listeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        listeners.remove(listener);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
