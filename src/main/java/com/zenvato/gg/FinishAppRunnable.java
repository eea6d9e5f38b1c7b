/*
 * Runnable that calls finish on the activity it was built with; the test sees the activity
 * finishing only after the main looper has run.
 */
package com.zenvato.gg;

import android.app.Activity;

// kind names the action asked of the activity; finishing it (3) is the only one
public class FinishAppRunnable implements Runnable {
    private final Activity activity;

    public FinishAppRunnable(Activity activity, byte kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
