package com.example.trade;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import app.dialog.BaseActivity;

import com.example.trade.AppGlobals.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's permission callbacks: {@code owner} asked, {@code target} is what the work is for,
 * {@code mode} picks the work. Mode 11: gp_tradepayin2 saves the tapped QR picture (target, an
 * ImageView) as a PNG in the pictures folder, once the storage permissions are granted.
 */
public final class PermissionWork implements BaseActivity.PermissionCallback {
    public final Object owner;
    public final Object target;
    public final int mode;

    public PermissionWork(Object owner, Object target, int mode) {
        this.owner = owner;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onGranted() {
        switch (mode) {
            case 11: {
                gp_tradepayin2 activity = (gp_tradepayin2) owner;
                Drawable drawable = ((ImageView) target).getDrawable();
                if (!(drawable instanceof BitmapDrawable)) {
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The order number and the channel (the picture's tag) name the file.
                String name = "pay_" + activity.orderNo + "_" + ((View) target).getTag() + ".png";
                if (savePicture(activity, bitmap, name)) {
                    AppState.showToast(activity, "图片已保存到相册");
                } else {
                    AppState.showToast(activity, "图片保存失败");
                }
                break;
            }
            default:
                break;
        }
    }

    /** Android 10 and later through MediaStore (Pictures), earlier straight into the public Pictures folder. */
    public static boolean savePicture(BaseActivity activity, Bitmap bitmap, String name) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream out = activity.getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        return done;
                    }
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            FileOutputStream out = new FileOutputStream(file);
            boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The gallery learns of the new picture.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return done;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
