/*
 * The SDL main activity: it attaches a window metrics bridge on create, then on destroy detaches
 * the bridge and shuts down billing before the base teardown. finishApp offers a static way to end
 * the app.
 */
package com.zenvato.gg;

import android.app.Activity;
import android.os.Bundle;

import com.mu.shared.WindowMetricsBridge;

import org.libsdl.app.SDLActivity;

public class RiseOfZenvato extends SDLActivity {

    private WindowMetricsBridge windowMetricsBridge;

    /**
     * Finishes through the current SDL activity on its UI thread; with no activity, the process
     * exits directly.
     */
    public static void finishApp() {
        Activity currentActivity = SDLActivity.mSingleton;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(
                    new FinishAppRunnable(currentActivity, (byte) 3)
            );
        } else {
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowMetricsBridge = WindowMetricsBridge.attach(this);
    }

    @Override
    public void onDestroy() {
        if (windowMetricsBridge != null) {
            windowMetricsBridge.detach();
            windowMetricsBridge = null;
        }
        try {
            // Stop billing connections and listeners to avoid leaks after the activity is gone
            BillingHelper.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
