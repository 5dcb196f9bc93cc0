package org.libsdl.app;

/**
 * Stand-in for SDL's native side, which is not available here: it keeps the last screen
 * resolution it was given and counts the resize and surface-change notices.
 */
public class SDLActivity {
    public static int width, height, windowWidth, windowHeight;
    public static float rate;
    public static int resizes, surfaceChanges;

    public static void nativeSetScreenResolution(int w, int h, int ww, int wh, float refresh) {
        width = w;
        height = h;
        windowWidth = ww;
        windowHeight = wh;
        rate = refresh;
    }

    public static void onNativeResize() { resizes++; }

    public static void onNativeSurfaceChanged() { surfaceChanges++; }
}
