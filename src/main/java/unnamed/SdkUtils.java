/*
 * True on API level M (23) and above, where permissions are granted at runtime.
 */
package unnamed;

import android.os.Build;

public final class SdkUtils {
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
