/*
 * Sets the status bar's colour, icon tint and transparency on the current window, branching on the
 * running API level, and reports the bar's height in pixels. On 5.0 and up, the window flags are
 * switched so the bar draws its own background. On 4.4 the only option is a translucent bar, and
 * any colour passed in is dropped. Below 4.4 every setter does nothing.
 */
package com.lc.baselib.widget.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring. From Android 5.0 the bar takes a colour directly; on 4.4 it can only be
 * made translucent, and a FakeStatusBarView in the layout then fills the space under it.
 */
public class StatusBarUtil {

    /**
     * True from API 19 on; below it, the setters leave the window untouched.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True where the bar is translucent over the content (4.4), so fake status bar views take
     * its height.
     */
    public static boolean shouldUseFakeStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Colours the bar; darkIcons asks for dark status icons (Android 6.0 and up) on a light bar.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent flag left over from an earlier call would stop setStatusBarColor from
            // showing, so it is cleared before the bar is told to draw its own background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                // Reads the current flags and changes only the light-bar bit, so fullscreen or
                // layout flags set elsewhere survive.
                int flags = decor.getSystemUiVisibility();
                if (darkIcons) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        } else if (isSupported()) {
            // On this branch, color and darkIcons have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The app's standard bar: white with dark icons.
     */
    public static void setStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.WHITE, true);
    }

    /**
     * Transparent bar with the content laid out under it (immersive screens).
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // LAYOUT_FULLSCREEN puts the content under the bar, and LAYOUT_STABLE keeps the
            // reported insets the same whether or not the bar is shown.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (isSupported()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, so the height is then 0
        // rather than an exception.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
