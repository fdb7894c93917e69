/*
 * Wraps one private preferences file that holds the app-running flag, the rated flag and the theme
 * colours, plus the window flag that keeps the screen on. Every setter saves with apply, which
 * writes to disk asynchronously, and every getter falls back to false or 0 when nothing was
 * stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

/** The app's preferences and window flags. */
public final class AppUtils {
    /**
     * Every accessor goes through here, so all the keys share the one app_prefs file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Acts only on this activity's window, and only while that window is shown.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void setAppRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("app_running", running).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    /** 0 while no theme has been chosen. */
    public static int getStartColor(Context context) {
        return prefs(context).getInt("start_color", 0);
    }

    public static int getEndColor(Context context) {
        return prefs(context).getInt("end_color", 0);
    }

    public static void setThemeColors(Context context, int startColor, int endColor) {
        // Both colours are written in one edit, so they are committed together.
        prefs(context).edit().putInt("start_color", startColor).putInt("end_color", endColor).apply();
    }
}
