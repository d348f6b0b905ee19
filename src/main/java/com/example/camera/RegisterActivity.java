/*
 * Runs a registration form that either creates an account or, when AppState.registerOpened is set,
 * completes the logged-in user's data with ID-card and bank-card photos. Each photo result arrives
 * in onActivityResult. It may first pass through CropImageUI via the static pendingBitmap. It ends
 * up scaled, JPEG-compressed and Base64-encoded into the slot that picTarget selects.
 * showPhotoDialog clears picTarget to -1, which selects no slot. On submit, onRegisterMessage
 * follows the configHolder connection: once connected it sends all fields joined by "|", then
 * handles the server's reply.
 */
package com.example.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.trade.MainThreadHandler;
import com.example.trade.DialogButtonListener;

import com.example.zzktzb.QuoteRequester;
import com.example.trade.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;


import app.dialog.BackKeyListener;
import app.dialog.BaseActivity;
import app.dialog.CancelListener;
import app.dialog.DialogClickListener;
import app.dialog.RegisterClickListener;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;
import com.example.mystruct.JniStruct;
import com.example.mystruct.TUserInfo;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
    // Bitmap handed over to CropImageUI
    public static Bitmap pendingBitmap;
    public EditText bankIdEdit;
    public EditText bankNameEdit;
    public ImageView bankPicView;
    public TextView bankPicText;
    public RegisterActivity contextActivity;
    public ImageView eye1View;
    public ImageView eye2View;
    public EditText bankPassEdit;
    public final MainThreadHandler callback = new MainThreadHandler(1, this);
    public Uri photoUri;
    public ImageView pic1View;
    public ImageView pic2View;
    public EditText refEdit;
    public EditText tradePassEdit;
    public EditText userIdEdit;
    public EditText userNameEdit;
    public EditText sfzEdit = null;
    /**
     * The connection of the latest submit. onRegisterMessage shuts down messages from any other
     * connection and sets this back to null on failure or success.
     */
    public QuoteRequester configHolder = null;
    /**
     * The picture strings start empty, so the joined text keeps its twelve fields when no photo
     * was chosen: with no photos it ends "...|sfz|||".
     */
    public String picBase64One = "";
    public String picBase64Two = "";
    public String bankPicBase64 = "";
    public ScrollView boardScroll = null;
    public RegisterActivity hostActivity = null;
    public int pendingAction = 0;
    public int lastAction = 0;
    /**
     * -1 means there is no request to cancel when the back key is pressed.
     */
    public int savedRequestId = -1;
    public Boolean isBusy = false;
    // 0: first ID photo, 1: second ID photo, 2: bank card photo
    public int picTarget = -1;
    /**
     * For camera results, the EXIF orientation is always read from this path, whatever photoUri
     * holds.
     */
    public final File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private final File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    public TextView sfzPic1Text = null;
    public TextView sfzPic2Text = null;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored entirely.
        if (resultCode == -1) {
            Bitmap croppedBitmap = null;
            switch (requestCode) {
                // The result's data Uri is decoded at full size. If that yields a bitmap, it is
                // parked in pendingBitmap and CropImageUI is started, whose answer comes back as
                // 163. A stream that is not an image decodes to null and nothing happens.
                case 160:
                    Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        Uri pickedUri = data.getData();
                        try (InputStream pickedStream = getContentResolver().openInputStream(pickedUri)) {
                            croppedBitmap = BitmapFactory.decodeStream(pickedStream);
                        } catch (IOException e) {
                        }
                    }
                    if (croppedBitmap != null) {
                        pendingBitmap = croppedBitmap;
                        Intent cropIntent = new Intent(this, CropImageUI.class);
                        startActivityForResult(cropIntent, 163);
                        return;
                    }
                    return;
                case 161:
                    // The camera writes to the photoUri it was given (EXTRA_OUTPUT) and usually
                    // returns no data.
                    this.photoUri = data != null && data.getData() != null ? data.getData() : this.photoUri;
                    // A full-size decode that throws leaves croppedBitmap null. loadScaledBitmap
                    // then retries with downsampling. A missing file in that retry is silently
                    // ignored.
                    ContentResolver resolver = getContentResolver();
                    try {
                        croppedBitmap = MediaStore.Images.Media.getBitmap(resolver, this.photoUri);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    if (croppedBitmap == null) {
                        try {
                            croppedBitmap = loadScaledBitmap(this.photoUri);
                        } catch (FileNotFoundException e4) {
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                    if (croppedBitmap != null) {
                        String str = this.photoFile.getAbsolutePath();
                        int rotation = 0;
                        try {
                            ExifInterface exif = new ExifInterface(str);
                            // EXIF orientation values 3, 6 and 8 mean the picture must be turned
                            // 180, 90 and 270 degrees. Any other value, including the default 1
                            // and the mirrored ones, leaves rotation at 0 and the bitmap
                            // untouched.
                            int orientation = exif.getAttributeInt("Orientation", 1);
                            switch (orientation) {
                                case 3:
                                    rotation = 180;
                                    break;
                                case 6:
                                    rotation = 90;
                                    break;
                                case 8:
                                    rotation = 270;
                                    break;
                            }
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                        if (rotation > 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotation, croppedBitmap.getWidth(), croppedBitmap.getHeight());
                            try {
                                // createBitmap can return its source unchanged, so the old bitmap
                                // is recycled only when a new one was made. On OutOfMemoryError
                                // the unrotated bitmap is kept and still cropped.
                                Bitmap rotatedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
                                if (croppedBitmap != rotatedBitmap) {
                                    croppedBitmap.recycle();
                                    croppedBitmap = rotatedBitmap;
                                }
                            } catch (OutOfMemoryError e7) {
                            }
                        }
                        if (croppedBitmap != null) {
                            pendingBitmap = croppedBitmap;
                            Intent cropIntent2 = new Intent(this, CropImageUI.class);
                            startActivityForResult(cropIntent2, 163);
                            return;
                        }
                        return;
                    }
                    return;
                case 163:
                    // An unreadable path leaves bm null and changes nothing.
                    String croppedPath = data.getStringExtra("cropImagePath");
                    Bitmap bm = BitmapFactory.decodeFile(croppedPath);
                    if (bm != null) {
                        // The upload copy is forced to 480x340, whatever the crop's aspect ratio.
                        // The preview views show the full cropped bitmap instead.
                        Bitmap resized = Bitmap.createScaledBitmap(bm, 480, 340, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        resized.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                        // Flag 0 is Base64.DEFAULT, whose alphabet and line breaks never include
                        // "|". So these strings cannot split the joined submit text.
                        String encoded = Base64.encodeToString(baos.toByteArray(), 0);
                        if (this.picTarget == 0) {
                            this.pic1View.setImageBitmap(bm);
                            this.picBase64One = encoded;
                        }
                        if (this.picTarget == 1) {
                            this.pic2View.setImageBitmap(bm);
                            this.picBase64Two = encoded;
                        }
                        if (this.picTarget == 2) {
                            this.bankPicView.setImageBitmap(bm);
                            this.bankPicBase64 = encoded;
                            return;
                        }
                        return;
                    }
                    return;
                // These images skip cropping. The upload copy is 360x226, not the 480x340 of
                // cropped images, and the preview shows the full picture.
                case 164:
                    this.photoUri = data.getData();
                    ContentResolver resolver2 = getContentResolver();
                    try {
                        croppedBitmap = MediaStore.Images.Media.getBitmap(resolver2, this.photoUri);
                    } catch (FileNotFoundException e8) {
                        e8.printStackTrace();
                    } catch (IOException e9) {
                        e9.printStackTrace();
                    }
                    if (croppedBitmap == null) {
                        return;
                    } else {
                        Bitmap resized2 = Bitmap.createScaledBitmap(croppedBitmap, 360, 226, true);
                        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                        resized2.compress(Bitmap.CompressFormat.JPEG, 40, baos2);
                        String encoded2 = Base64.encodeToString(baos2.toByteArray(), 0);
                        if (this.picTarget == 0) {
                            this.pic1View.setImageBitmap(croppedBitmap);
                            this.picBase64One = encoded2;
                        }
                        if (this.picTarget == 1) {
                            this.pic2View.setImageBitmap(croppedBitmap);
                            this.picBase64Two = encoded2;
                        }
                        if (this.picTarget == 2) {
                            this.bankPicView.setImageBitmap(croppedBitmap);
                            this.bankPicBase64 = encoded2;
                            return;
                        }
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context application = super.getApplication();
        if (application != null) {
            // The static AppDirs paths are refreshed on each creation. The photo dir is the cache
            // dir path followed by "/photo/", created if absent.
            AppDirs.cacheDir = application.getCacheDir();
            AppDirs.filesDir = application.getFilesDir();
            if (!AppDirs.cacheDir.exists()) {
                AppDirs.cacheDir.mkdirs();
            }
            if (!AppDirs.filesDir.exists()) {
                AppDirs.filesDir.mkdirs();
            }
            AppDirs.photoDir = AppDirs.cacheDir + File.separator + "photo" + File.separator;
            if (!new File(AppDirs.photoDir).exists()) {
                new File(AppDirs.photoDir).mkdirs();
            }
        }
        // Captured at creation, so the back key cancels the request that was current when the form
        // opened.
        this.savedRequestId = AppState.requestId;
        // showMode 0 picks the _b layouts. Any other value picks the _w ones, here and in
        // showPhotoDialog.
        if (AppState.showMode == 0) {
            setContentView(R.layout.qhreg_b);
        } else {
            setContentView(R.layout.qhreg_w);
        }
        Window window = getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        // This clears FLAG_TRANSLUCENT_STATUS and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // (Integer.MIN_VALUE). setStatusBarColor has an effect only with that combination.
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(AppState.statusBarColor);
        this.hostActivity = this;
        this.contextActivity = this;
        AppState.applyTheme(getWindow().getDecorView());
        this.boardScroll = (ScrollView) findViewById(R.id.reg_board);
        this.pic1View = (ImageView) findViewById(R.id.reg_pic1);
        this.pic2View = (ImageView) findViewById(R.id.reg_pic2);
        this.bankPicView = (ImageView) findViewById(R.id.reg_bankpic);
        this.refEdit = (EditText) findViewById(R.id.reg_ref);
        this.userIdEdit = (EditText) findViewById(R.id.reg_userid);
        this.userNameEdit = (EditText) findViewById(R.id.reg_username);
        this.tradePassEdit = (EditText) findViewById(R.id.reg_tradepass);
        this.eye1View = (ImageView) findViewById(R.id.reg_eye1);
        // Each clickable view gets its own RegisterClickListener index: 0 and 1 for the eye icons,
        // 2 to 4 for the photo texts, 5 for back and 6 for submit.
        this.eye1View.setOnClickListener(new RegisterClickListener(this, 0));
        this.bankPassEdit = (EditText) findViewById(R.id.reg_fundpass);
        this.eye2View = (ImageView) findViewById(R.id.reg_eye2);
        this.eye2View.setOnClickListener(new RegisterClickListener(this, 1));
        this.sfzEdit = (EditText) findViewById(R.id.reg_sfz);
        this.bankIdEdit = (EditText) findViewById(R.id.reg_bankid);
        this.bankNameEdit = (EditText) findViewById(R.id.reg_bankname);
        // In this mode the account fields are prefilled from AppState.userInfo and locked, and
        // the referrer row is hidden. Only theme 1 greys the locked text.
        if (AppState.registerOpened) {
            TextView titleText = (TextView) findViewById(R.id.reg_title);
            titleText.setText(AppState.translate("完善信息"));
            LinearLayout refBoard = (LinearLayout) findViewById(R.id.reg_ref_board);
            refBoard.setVisibility(View.GONE);
            // The referrer row is hidden, but the field is still filled, so the sixth submitted
            // field carries the user's AgentId.
            this.refEdit.setText("" + AppState.userInfo.AgentId);
            this.userIdEdit.setText(AppState.userInfo.UserName);
            this.userNameEdit.setText(AppState.userInfo.UserNick);
            this.tradePassEdit.setText(AppState.userInfo.UserPass);
            this.bankPassEdit.setText(AppState.userInfo.safe_pass);
            this.tradePassEdit.setEnabled(false);
            this.bankPassEdit.setEnabled(false);
            this.userNameEdit.setEnabled(false);
            this.userIdEdit.setEnabled(false);
            if (AppState.showMode == 1) {
                this.tradePassEdit.setTextColor(Color.GRAY);
                this.bankPassEdit.setTextColor(Color.GRAY);
                this.userNameEdit.setTextColor(Color.GRAY);
                this.userIdEdit.setTextColor(Color.GRAY);
            }
        }
        this.sfzPic1Text = (TextView) findViewById(R.id.reg_sfzpic1);
        this.sfzPic1Text.setOnClickListener(new RegisterClickListener(this, 2));
        this.sfzPic2Text = (TextView) findViewById(R.id.reg_sfzpic2);
        this.sfzPic2Text.setOnClickListener(new RegisterClickListener(this, 3));
        this.bankPicText = (TextView) findViewById(R.id.reg_bankpic1);
        this.bankPicText.setOnClickListener(new RegisterClickListener(this,4));
        ImageView backButton = (ImageView) findViewById(R.id.reg_back);
        backButton.setOnClickListener(new RegisterClickListener(this,5));
        TextView submitButton = (TextView) findViewById(R.id.reg_submit);
        submitButton.setOnClickListener(new RegisterClickListener(this, 6));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Finishing on the press, not the
        // release, means the pending request is cancelled once.
        if (keyCode == 4 && event.getAction() == 0) {
            if (this.savedRequestId != -1) {
                AppState.requestQueue.cancel(this.savedRequestId);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The registration connection's messages (callback = MainThreadHandler mode 1, on configHolder). Once
     * connected, the form goes out as DIY_EDITUSER 307: twelve fields joined by "|" as the
     * signature path in RegisterClickListener joins them (the first is the logged-in user's Id when
     * completing that user's data, else 0). The server answers 307 with the account (TUserInfo);
     * any other answer, or a Message, is its text for the user.
     */
    public final void onRegisterMessage(Message msg) {
        QuoteRequester connection = (QuoteRequester) msg.obj;
        // A connection of an earlier submit: only the latest one counts.
        if (connection != this.configHolder) {
            connection.shutdown();
            return;
        }
        // The bytes under "recv" are the server payload. They are only decoded in the 307 and
        // Message branches.
        byte[] data = msg.getData().getByteArray("recv");
        if (msg.what == -100) {
            // For example, with registerOpened set and a user Id of 57, the text begins "57|",
            // followed by login, nick, both passwords, referrer, bank id, bank name, ID number and
            // the three pictures.
            String usId = AppState.registerOpened && AppState.userInfo != null ? "" + AppState.userInfo.Id : "0";
            String text = usId + "|" + this.userIdEdit.getText().toString() + "|" + this.userNameEdit.getText().toString()
                    + "|" + this.tradePassEdit.getText().toString() + "|" + this.bankPassEdit.getText().toString()
                    + "|" + this.refEdit.getText().toString() + "|" + this.bankIdEdit.getText().toString()
                    + "|" + this.bankNameEdit.getText().toString() + "|" + this.sfzEdit.getText().toString()
                    + "|" + this.picBase64One + "|" + this.picBase64Two + "|" + this.bankPicBase64;
            connection.sendString(MessageType.DIY_EDITUSER.getI(), text);
        } else if (msg.what == -1) {
            // The failed connection is not shut down here. Clearing configHolder makes any later
            // message from it fail the check above and shut it down.
            this.configHolder = null;
            AppState.showToast(this, "连接服务器失败");
        } else if (msg.what == MessageType.DIY_EDITUSER.getI()) {
            // A payload that does not parse as a TUserInfo is taken as the refusal text. The
            // connection stays open and current, so further answers on it are still handled.
            TUserInfo user = JniStruct.ByteToTUserInfo(data);
            if (user == null) {
                String reason = JniStruct.ByteToUtf8(data);
                AppState.showToast(this, reason.length() > 0 ? reason : "注册失败");
                return;
            }
            // On success the connection is closed before the activity finishes. The stored user is
            // replaced only when completing an existing user's data.
            connection.shutdown();
            this.configHolder = null;
            if (AppState.registerOpened) {
                AppState.userInfo = user;
            }
            AppState.showToast(this, AppState.registerOpened ? "提交成功" : "注册成功");
            // 32769 marks a submitted registration, as in RegisterClickListener.
            setResult(32769);
            finish();
        } else if (msg.what == MessageType.Message.getI()) {
            AppState.showToast(this, JniStruct.ByteToUtf8(data));
        }
    }

    public final void showPhotoDialog(int targetId) {
        // This is reset before each choice, so an image returned later is not applied to the
        // previously chosen slot.
        this.picTarget = -1;
        Dialog dialog = new Dialog(this, R.style.CustomDialog);
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qhpicmode);
        } else {
            dialog.setContentView(R.layout.qhpicmode_w);
        }
        Window window = dialog.getWindow();
        AppState.applyTheme(window.getDecorView());
        TextView camera = (TextView) dialog.findViewById(R.id.pic_camera);
        // Camera and album differ only in the last listener argument (1 and 0). Both receive
        // targetId and the dialog.
        camera.setOnClickListener(new DialogClickListener(this, targetId, dialog, 1));
        TextView album = (TextView) dialog.findViewById(R.id.pic_photo);
        album.setOnClickListener(new DialogClickListener(this, targetId, dialog, 0));
        TextView cancel = (TextView) dialog.findViewById(R.id.pic_cancel);
        cancel.setOnClickListener(new DialogButtonListener(this, dialog, 3));
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity 80 is Gravity.BOTTOM. With x and y at 0 and the screen's full pixel width, the
        // dialog spans the bottom edge.
        window.setGravity(80);
        params.x = 0;
        params.y = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = metrics.widthPixels;
        // Flag 2 is FLAG_DIM_BEHIND, so the activity behind is dimmed by half.
        params.flags = 2;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        dialog.setOnKeyListener(new BackKeyListener(dialog, 0));
        dialog.setOnCancelListener(new CancelListener(dialog, 0));
        // Touches outside do not cancel. The dialog closes only through its own buttons or the
        // back key listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Decodes the image downsampled and recompressed to roughly 100 KB; null if it cannot be read
    public final Bitmap loadScaledBitmap(Uri imageUri) throws IOException {
        InputStream peekStream = getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options peekOptions = new BitmapFactory.Options();
        // The first pass reads only the bounds, without pixels, so the stream must be opened a
        // second time for the real decode.
        peekOptions.inJustDecodeBounds = true;
        peekOptions.inDither = true;
        peekOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(peekStream, null, peekOptions);
        peekStream.close();
        int imageWidth = peekOptions.outWidth;
        int imageHeight = peekOptions.outHeight;
        // -1 in outWidth or outHeight means the bounds pass could not read the image.
        if (imageWidth == -1 || imageHeight == -1) {
            return null;
        }
        int sampleSize = 1;
        // Landscape images are scaled by width over 480 and portrait by height over 800,
        // truncated. For 4000x3000 that gives 8 (about 500x375), for 3000x4000 it gives 5, and
        // square images stay at 1.
        if (imageWidth > imageHeight && imageWidth > 480.0f) {
            sampleSize = (int) (imageWidth / 480.0f);
        } else if (imageWidth < imageHeight && imageHeight > 800.0f) {
            sampleSize = (int) (imageHeight / 800.0f);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inDither = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream fullStream = getContentResolver().openInputStream(imageUri);
        Bitmap fullBitmap = BitmapFactory.decodeStream(fullStream, null, decodeOptions);
        fullStream.close();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        fullBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        int quality = 100;
        // The check uses whole kilobytes, so the loop runs while the JPEG has 103424 bytes or
        // more. Its first pass repeats quality 100, then it tries 90, 80 and so on down to 10,
        // where quality reaches 0 and it stops whatever the size.
        while (byteStream.toByteArray().length / 1024 > 100) {
            byteStream.reset();
            fullBitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
            quality -= 10;
            if (quality <= 0) {
                break;
            }
        }
        // The result is decoded from the recompressed JPEG bytes. The returned bitmap therefore
        // carries that compression loss, not the sampled original.
        ByteArrayInputStream resultStream = new ByteArrayInputStream(byteStream.toByteArray());
        return BitmapFactory.decodeStream(resultStream, null, null);
    }
}
