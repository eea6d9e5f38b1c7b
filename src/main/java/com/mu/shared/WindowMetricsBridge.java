/*
 * Registers a global-layout listener on the activity's decor view. On each layout pass it builds
 * six ints: width, height, then the left, top, right and bottom insets of the system bars and
 * display cutout together. It calls the native method only when these differ from the last six it
 * sent. The bridge that attach returns is the one whose detach stops the reports.
 */
package com.mu.shared;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import java.util.Arrays;

// Hands the window's size and safe-area insets (system bars and cutout) to the native game
// when the window is first laid out and whenever they change, until detached
public class WindowMetricsBridge implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    /**
     * Null until the first report, so the first layout always sends: Arrays.equals with one null
     * argument gives false.
     */
    private int[] lastSent;

    private WindowMetricsBridge(View decorView) {
        this.decorView = decorView;
    }

    public static WindowMetricsBridge attach(Activity activity) {
        WindowMetricsBridge bridge = new WindowMetricsBridge(activity.getWindow().getDecorView());
        bridge.decorView.getViewTreeObserver().addOnGlobalLayoutListener(bridge);
        return bridge;
    }

    public void detach() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Null while the view is not attached to a window; the insets then count as Insets.NONE
        // (all zero) and only the size is real.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        Insets safe = windowInsets != null
                ? windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout())
                : Insets.NONE;
        int[] metrics = {decorView.getWidth(), decorView.getHeight(), safe.left, safe.top, safe.right, safe.bottom};
        // A layout that changes nothing, such as 320x470 with zero insets twice in a row, sends
        // nothing the second time.
        if (Arrays.equals(metrics, lastSent)) return;
        lastSent = metrics;
        nativeOnWindowMetrics(metrics[0], metrics[1], metrics[2], metrics[3], metrics[4], metrics[5]);
    }

    private static native void nativeOnWindowMetrics(int width, int height,
                                                     int insetLeft, int insetTop, int insetRight, int insetBottom);
}
