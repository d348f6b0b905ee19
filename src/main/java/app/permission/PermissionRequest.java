package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks for runtime permissions and reports the outcome once to a {@link Callback}: at once when
 * every permission is already granted, else after the system dialog, when the activity forwards
 * its onRequestPermissionsResult to {@link #onRequestPermissionsResult}. Storage permissions that
 * do not exist on the running system are left out: WRITE_EXTERNAL_STORAGE from Android 13 on
 * (never granted there) and READ_MEDIA_IMAGES before it.
 */
public final class PermissionRequest {

    public interface Callback {
        /** allGranted: every permission asked for is granted. */
        void onResult(boolean allGranted);
    }

    /** Request codes from this value up belong to PermissionRequest. */
    private static final int FIRST_CODE = 200;
    private static int nextCode = FIRST_CODE;
    private static final HashMap<Integer, PermissionRequest> pending = new HashMap<>();

    private final Activity activity;
    private final ArrayList<String> permissions = new ArrayList<>();
    private Callback callback;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest permission(String name) {
        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(name) && Build.VERSION.SDK_INT >= 33) {
            return this;
        }
        if ("android.permission.READ_MEDIA_IMAGES".equals(name) && Build.VERSION.SDK_INT < 33) {
            return this;
        }
        if (!permissions.contains(name)) {
            permissions.add(name);
        }
        return this;
    }

    public void request(Callback callback) {
        this.callback = callback;
        ArrayList<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        int code = nextCode++;
        pending.put(code, this);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
    }

    /** Hands a permission result to the request that asked for it; false if the code is not one of ours. */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pending.remove(requestCode);
        if (request == null) {
            return false;
        }
        // An empty result means the request was interrupted: nothing was granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        request.callback.onResult(allGranted);
        return true;
    }
}
