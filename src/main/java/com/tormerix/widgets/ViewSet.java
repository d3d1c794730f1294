/*
 * Caches the display width and height in pixels and the density in static fields; they stay zero
 * until getScreen runs, and they don't follow a later rotation unless it runs again.
 */
package com.tormerix.widgets;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once at start-up for the layouts that scale with it.
 */
public class ViewSet {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void getScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
