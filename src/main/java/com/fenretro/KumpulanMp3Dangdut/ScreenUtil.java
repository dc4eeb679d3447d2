/*
 * Reads screen facts from a context's resources: whether the smallest screen width is at least 600
 * dp, and the current display width in pixels.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Context;

/**
 * The device's screen, from its configuration.
 */
final class ScreenUtil {
    static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * In pixels, like a view's width.
     */
    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
