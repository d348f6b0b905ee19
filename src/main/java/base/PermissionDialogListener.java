package base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The OK button of the dialog that explains a permission the user refused before. Mode 0 opens
 * the app's page in the system settings, where the permissions can be granted by hand.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final Object host;
    public final String[] permissions;
    public final int mode;

    public PermissionDialogListener(Activity activity, Object host, String[] permissions, int mode) {
        this.activity = activity;
        this.host = host;
        this.permissions = permissions;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                dialog.dismiss();
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}
