// Stand-in for the HDExoPlayer library's PlayerConnectionDelegate: ties HDExoPlayer to a screen's
// lifecycle (onCreate connects it to the app, onDestroy of a finishing screen stops it).
package com.calvonex.frame.hdplayer;

import android.app.Activity;
import android.os.Bundle;

public class PlayerConnectionDelegate {
    private final Activity activity;

    public PlayerConnectionDelegate(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        HDExoPlayer.init(activity);
    }

    public void onDestroy() {
        if (activity.isFinishing()) HDExoPlayer.release();
    }
}
