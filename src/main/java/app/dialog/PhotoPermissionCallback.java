package app.dialog;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import app.permission.PermissionRequest;

import com.example.camera.RegisterActivity;
import com.example.trade.AppGlobals.AppState;

/**
 * The permission callback of RegisterActivity's photo source dialog; {@code target} is the
 * dialog's app.dialog.DialogClickListener (host = the activity, number = the photo slot). Once
 * the permissions are granted it sets the slot and starts the picker: mode 25 the album (result
 * 160), mode 26 the camera (result 161), writing the photo to a new MediaStore entry kept in
 * photoUri.
 */
public final class PhotoPermissionCallback implements PermissionRequest.Callback {
    public final int mode;
    public final Object target;

    public PhotoPermissionCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onResult(boolean allGranted) {
        DialogClickListener listener = (DialogClickListener) target;
        RegisterActivity activity = ((RegisterActivity) listener.host).hostActivity;
        if (!allGranted) {
            AppState.showToast(activity, mode == 25 ? "没有访问相册的权限" : "没有使用相机的权限");
            return;
        }
        activity.picTarget = listener.number;
        switch (mode) {
            case 25: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 160);
                return;
            }
            case 26: {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                activity.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                activity.startActivityForResult(intent, 161);
                return;
            }
            default:
                return;
        }
    }
}
