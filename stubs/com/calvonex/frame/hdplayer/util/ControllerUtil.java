// Stand-in for the HDExoPlayer library's controller helpers (com.calvonex.frame.hdplayer.util):
// progress bar value (0..1000) and "mm:ss" time text.
package com.calvonex.frame.hdplayer.util;

import java.util.Locale;

public final class ControllerUtil {
    public static final int PROGRESS_MAX = 1000;

    private ControllerUtil() {}

    /** position as a share of duration on a 0..1000 bar; 0 while the duration is unknown. */
    public static int progressBarValue(long duration, long position) {
        if (duration <= 0) return 0;
        long value = position * PROGRESS_MAX / duration;
        return (int) Math.max(0, Math.min(PROGRESS_MAX, value));
    }

    /** ms as "mm:ss" (minutes keep counting past 59). */
    public static String stringForTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
