package app.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.permission.PermissionRequest;

/**
 * The base of the app's activities that ask for runtime permissions (gp_tradepayin2,
 * RegisterActivity). Permission results go first to PermissionRequest; any other request code
 * runs {@link #permissionCallback} once every permission asked for is granted.
 */
public class BaseActivity extends Activity {

    /** The work that waits for a permission result. */
    public interface PermissionCallback {
        /** Runs when the permissions are granted. */
        void onGranted();
    }

    public PermissionCallback permissionCallback = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        // An empty result means the request was interrupted: nothing was granted.
        if (grantResults.length == 0 || permissionCallback == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionCallback.onGranted();
    }
}
