package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * Runtime permissions for the screens that connect the pen. Requests and the settings page go
 * through XXPermissions; the rationale and grant checks ask Android directly.
 */
public final class PermissionHelper {

    /**
     * Request code of requestPermissions; its result is not read back.
     */
    private static final int REQUEST_CODE = 1025;

    private PermissionHelper() {
    }

    /**
     * Starts a request: add the permissions with permission(...), then request(callback).
     */
    public static XXPermissions with(Activity activity) {
        return XXPermissions.with(activity);
    }

    /**
     * True when a denied permission can no longer be asked for, so only the settings page helps.
     */
    public static boolean isPermanentDenied(Activity activity, List<String> permissions) {
        return XXPermissions.isPermanentDenied(activity, permissions);
    }

    /**
     * Opens the settings page where the user grants the permissions by hand.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        XXPermissions.startPermissionActivity(activity, permissions);
    }

    /**
     * True when Android advises explaining any of the permissions before asking again.
     */
    public static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks Android for the permissions again, showing the system dialog.
     */
    public static void requestPermissions(Activity activity, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
