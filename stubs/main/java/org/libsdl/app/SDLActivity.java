// Stand-in for SDL's Java activity (org.libsdl.app.SDLActivity). SDL itself, its renderer and
// native loader, is not rebuilt: this plain Activity only keeps the running instance in mSingleton.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity {
    public static SDLActivity mSingleton;

    /**
     * Only records the instance; SDL's own onCreate also loads the native libraries and sets up
     * its rendering surface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
    }

    @Override
    protected void onDestroy() {
        if (mSingleton == this) mSingleton = null;
        super.onDestroy();
    }
}
