// Stand-in for the native game libmain (not rebuilt): a shadow of the bridge's native, telling the game.
package com.mu.shared;

import com.zenvato.gg.ShadowJniHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WindowMetricsBridge.class)
public class ShadowWindowMetricsBridge {
    @Implementation
    protected static void nativeOnWindowMetrics(int width, int height,
                                                int insetLeft, int insetTop, int insetRight, int insetBottom) {
        ShadowJniHelper.tell("windowMetrics(" + width + "x" + height + ", insets "
                + insetLeft + "," + insetTop + "," + insetRight + "," + insetBottom + ")");
    }
}
