/*
 * Shows a deposit screen with six payment rows, each with a detail page, and records which row the
 * user picks before they confirm a transfer of AppState.payAmount. onCreate reads account text and
 * Base64 images from the shared AppState.bankInfo JSON object. It hides each row whose data is
 * empty and preselects the first row that has data. onClick then drives everything else: switching
 * rows, copying account fields to the clipboard, gating image taps behind a storage-permission
 * check, and raising the confirmation dialog. The six parallel id and view arrays share one index
 * with selectedIndex, so index i always means the same row and page.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.os.BuildCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;

import app.dialog.BaseActivity;
import base.PermissionDialogListener;
import com.example.trade.AppGlobals.AppState;

/**
 * Row views, pages and listeners are only wired in onCreate, so every onClick branch assumes
 * onCreate has already run to completion.
 */
@SuppressLint("NewApi")
public class gp_tradepayin2 extends BaseActivity implements View.OnClickListener {


    /**
     * Set to this in onCreate and passed as the Context for the copy toasts.
     */
    public gp_tradepayin2 activity;
    /**
     * Each of the four id arrays holds six entries in row order 0 to 5. onCreate resolves entry i
     * of each array into slot i of the matching view array below.
     */
    public final int[] rowLayoutIds = {
            R.id.qh_payin_mk0,R.id.qh_payin_mk1,R.id.qh_payin_mk2,
            R.id.qh_payin_mk3,R.id.qh_payin_mk4,R.id.qh_payin_mk5
    };
    public final int[] rowLabelIds = {
            R.id.qh_payin_mk01,R.id.qh_payin_mk11,R.id.qh_payin_mk21,
            R.id.qh_payin_mk31,R.id.qh_payin_mk41,R.id.qh_payin_mk51
    };
    public final int[] rowTabIds = {
            R.id.qh_payin_mk011,R.id.qh_payin_mk111,R.id.qh_payin_mk211,
            R.id.qh_payin_mk311,R.id.qh_payin_mk411,R.id.qh_payin_mk511
    };
    public final int[] pageIds = {
            R.id.tradepayin_page0,R.id.tradepayin_page1,R.id.tradepayin_page2,
            R.id.tradepayin_page3,R.id.tradepayin_page4,R.id.tradepayin_page5
    };
    /**
     * Filled by onCreate. Before that, every slot is null.
     */
    public final TextView[] rowTabViews = new TextView[6];
    public final TextView[] rowLabelViews = new TextView[6];
    public final LinearLayout[] rowLayouts = new LinearLayout[6];
    public final LinearLayout[] pageViews = new LinearLayout[6];
    /**
     * Index of the highlighted row and visible page. -1 means no row is selected, which happens
     * when every row's data is empty. Rows below 3 show the amount with the yuan sign and rows 3
     * to 5 with the dollar sign.
     */
    public int selectedIndex = -1;

    /**
     * Decoded images for rows 1 to 5. Each stays null when its Base64 string is empty or fails to
     * decode.
     */
    public Bitmap zfbBitmap = null;
    public Bitmap wechatBitmap = null;
    public Bitmap page3Bitmap = null;
    public Bitmap page4Bitmap = null;
    public Bitmap page5Bitmap = null;

    public TextView bankNameView;
    public TextView bankAddrView;
    public TextView bankNoView;
    public TextView userNickView;
    public TextView userIdView;
    public TextView orderIdView;
    public TextView zfbNoView;
    public TextView fundsText;
    /**
     * Twenty characters once built in onCreate: a fourteen-digit local timestamp followed by six
     * random digits.
     */
    public String orderNo = "";
    /**
     * Also set to this in onCreate. The image-tap branch reads it as the BaseActivity that owns
     * the permission callback.
     */
    public gp_tradepayin2 context = null;
    /**
     * Built by the confirm branch and kept between taps. If no row is selected, the previous text,
     * initially empty, is shown again.
     */
    public String dialogMessage = "";
    public String accountInfo = "";

    /**
     * Dispatches on the clicked view's id, and each branch returns once handled. The branches
     * cover cancel, confirm, row selection, the seven copy buttons and the five payment images.
     * Ids that match none of them do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gp_tradepayin_cancel) {
            finish();
            return;
        }
        // The confirm branch fills the message and account text for the current row, then shows a
        // modal yes/no dialog. The answer is handed to PaySubmitClickListener, which receives 1
        // for the positive button and 0 for the negative one.
        if (id == R.id.gp_tradepayin_ok) {
            accountInfo = "";
            // Each row reads its own bankInfo key: BankInfo1, 7, 6, 8, 24 or 27. A missing key
            // throws JSONException, which is swallowed here. The dialog is then built from
            // whatever dialogMessage already holds.
            try {
                if (selectedIndex == 0) {
                    dialogMessage = "我已通过 银联支付   向账号: " + bankNoView.getText().toString() + " 转账: " + AppState.payAmount + " 元?";
                    accountInfo = "银联账号:" + AppState.bankInfo.getString("BankInfo1").trim();
                }
                if (selectedIndex == 1) {
                    dialogMessage = "我已通过支付宝充值 " + AppState.payAmount + " 元?";
                    accountInfo = "支付宝账号:" + AppState.bankInfo.getString("BankInfo7").trim();
                }
                if (selectedIndex == 2) {
                    dialogMessage = "我已通过微信充值 " + AppState.payAmount + " 元?";
                    accountInfo = "微信账号:" + AppState.bankInfo.getString("BankInfo6").trim();
                }
                if (selectedIndex == 3) {
                    // Rows 3, 4 and 5 share one message text and differ only in which key supplies
                    // the account.
                    dialogMessage = "我已通过USDT充值 " + AppState.payAmount + " USDT?";
                    accountInfo = "USDT钱包:" + AppState.bankInfo.getString("BankInfo8").trim();
                }
                if (selectedIndex == 4) {
                    dialogMessage = "我已通过USDT充值 " + AppState.payAmount + " USDT?";
                    accountInfo = "USDT钱包:" + AppState.bankInfo.getString("BankInfo24").trim();
                }
                if (selectedIndex == 5) {
                    dialogMessage = "我已通过USDT充值 " + AppState.payAmount + " USDT?";
                    accountInfo = "USDT钱包:" + AppState.bankInfo.getString("BankInfo27").trim();
                }
            } catch (JSONException ex) {
            }
            // The message is passed through AppState.translate before display, like the title and
            // button captions below.
            String message = AppState.translate(dialogMessage);
            // With AppState.stockMain null no dialog appears, and the tap has no effect beyond
            // updating the two strings.
            if (AppState.stockMain != null) {
                AlertDialog.Builder builder;
                // showMode 0 picks the dark device theme and the r_ background. Any other value
                // picks the light theme and the w_ background, matching the layout choice in
                // onCreate.
                if (AppState.showMode == 0) {
                    builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                } else {
                    builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                }
                // setCancelable(false) means the dialog closes only through one of the two
                // buttons.
                builder.setTitle(AppState.translate("提示")).setMessage(message).setCancelable(false).setPositiveButton(AppState.translate("确定"), new PaySubmitClickListener(this, 1))
                        .setNegativeButton(AppState.translate("取消"), new PaySubmitClickListener(this, 0));
                AlertDialog dlg = builder.create();
                Window dlgW = dlg.getWindow();
                if (AppState.showMode == 0) {
                    dlgW.setBackgroundDrawableResource(R.color.r_aa_back);
                } else {
                    dlgW.setBackgroundDrawableResource(R.color.w_aa_back);
                }
                // getButton returns the buttons only after show() has created them, so the
                // colouring must come after this call.
                dlg.show();
                dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppState.textColor);
            }
            return;
        }
        // The row tap clears the old row's highlight and hides its page, then reads the new index
        // from the tag onCreate stored on the row layout. For example, tapping qh_payin_mk4 moves
        // from row 0 to row 4. It recolours label and tab 4, shows tradepayin_page4, and switches
        // the amount to the dollar sign.
        if (id == R.id.qh_payin_mk0 ||
                id == R.id.qh_payin_mk1 ||
                id == R.id.qh_payin_mk2 ||
                id == R.id.qh_payin_mk3 ||
                id == R.id.qh_payin_mk4 ||
                id == R.id.qh_payin_mk5) {
            // Skipped when nothing was selected yet, since index -1 would be out of bounds for the
            // arrays.
            if (selectedIndex > -1) {
                rowLabelViews[selectedIndex].setTextColor(AppState.normalColor);
                rowTabViews[selectedIndex].setBackgroundColor(Color.TRANSPARENT);
                pageViews[selectedIndex].setVisibility(View.GONE);
            }
            // The tag is the Integer i set in the onCreate loop, so the parse yields 0 to 5.
            selectedIndex = Integer.parseInt(v.getTag().toString());
            if (selectedIndex < 3) {
                fundsText.setText("￥" + AppState.payAmount);
            } else {
                fundsText.setText("$ " + AppState.payAmount);
            }
            rowLabelViews[selectedIndex].setTextColor(AppState.selectedColor);
            rowTabViews[selectedIndex].setBackgroundColor(AppState.selectedColor);
            pageViews[selectedIndex].setVisibility(View.VISIBLE);
            return;
        }
        // Each copy button puts one field's current text on the system clipboard as plain text
        // labelled "Label", then shows a toast. Apart from which view supplies the text, the seven
        // branches are identical.
        if (id == R.id.tradepayin_copy_bankname) {
            String text = bankNameView.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        if (id == R.id.tradepayin_copy_bankaddr) {
            String text = bankAddrView.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        if (id == R.id.tradepayin_copy_bankno) {
            String text = bankNoView.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        if (id == R.id.tradepayin_copy_zfb) {
            String text = zfbNoView.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        // The page 3 to 5 address views are looked up on each tap rather than kept in fields. They
        // hold the BankInfo8, 24 and 27 values that onCreate wrote.
        if (id == R.id.tradepayin_page3_copy) {
            String text = ((TextView) findViewById(R.id.tradepayin_page3_addr_no)).getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        if (id == R.id.tradepayin_page4_copy) {
            String text = ((TextView) findViewById(R.id.tradepayin_page4_addr_no)).getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        if (id == R.id.tradepayin_page5_copy) {
            String text = ((TextView) findViewById(R.id.tradepayin_page5_addr_no)).getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            AppState.showToast(activity, "已复制粘贴板");
            return;
        }
        // The five payment images only receive this listener in onCreate when their bitmap
        // decoded. A tap installs a PermissionWork callback for the tapped view before checking
        // the two storage permissions.
        if (id == R.id.tradepayin_page3_pic ||
                id == R.id.tradepayin_page4_pic ||
                id == R.id.tradepayin_page5_pic ||
                id == R.id.tradepayin_pic_weixin ||
                id == R.id.tradepayin_pic_zfb) {
            BaseActivity host = context;
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
            // The callback is stored on the activity before any request is made. This way it
            // already exists if the result comes back through BaseActivity.
            host.permissionCallback = new PermissionWork(this, v, 11);
            // the callback runs at once only if every storage permission is already granted
            boolean allGranted = true;
            for (String permission : permissions) {
                // Only a permission reported as PERMISSION_DENIED stops the loop. Any other status
                // counts as granted.
                if (ActivityCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_DENIED) {
                    continue;
                }
                boolean showRationale;
                // Below API 23 the rationale is never shown. For POST_NOTIFICATIONS before Android
                // 13 it is also skipped, since neither case has a runtime rationale to ask about.
                if (!BuildCompat.isAtLeastT() && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)
                        || Build.VERSION.SDK_INT < 23) {
                    showRationale = false;
                } else {
                    showRationale = ActivityCompat.shouldShowRequestPermissionRationale(host, permission);
                }
                // After an earlier refusal, a dialog points the user to manual granting and hands
                // the full permission list to PermissionDialogListener. Otherwise the system
                // request dialog is raised directly with request code 85.
                if (showRationale) {
                    new AlertDialog.Builder(host).setTitle(AppState.translate("权限"))
                            .setMessage(AppState.translate("转设置页面手动授权"))
                            .setPositiveButton(AppState.translate("确定"), new PermissionDialogListener(host, host, permissions, 0)).show();
                } else {
                    ActivityCompat.requestPermissions(host, permissions, 85);
                }
                // Only the first denied permission is acted on, so the user sees at most one
                // prompt per tap.
                allGranted = false;
                break;
            }
            if (allGranted) {
                host.permissionCallback.onGranted();
            }
            return;
        }
    }

    /**
     * Decodes Base64 text with the DEFAULT flags, then decodes the bytes as an image. It returns
     * null when the bytes are not a decodable image. Any exception, such as malformed Base64, is
     * printed and also yields null. Callers must check for null before relying on the result.
     */
    public static Bitmap decodeBase64Bitmap(String base64Data) {
        Bitmap bitmap = null;
        byte[] bytesdata = null;
        try {
            bytesdata = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytesdata, 0,
                    bytesdata.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds the screen, wires listeners, and fills every row from AppState.bankInfo in the order
     * 0 to 5. The first row with data becomes selected. The whole fill sits in one try block, so a
     * missing JSON key ends setup at that point and leaves later rows untouched and possibly
     * visible.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout variant must match AppState.showMode, because the same view ids are looked up
        // in either one.
        if (AppState.showMode == 0) {
            setContentView(R.layout.gp_tradepayin2_b);
        } else {
            setContentView(R.layout.gp_tradepayin2_w);
        }
        // Clearing translucent-status and drawing system bar backgrounds is what lets
        // setStatusBarColor take effect.
        Window w = getWindow();
        w.setWindowAnimations(R.style.NoAnimationDialog);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(AppState.statusBarColor);
        // Both fields are assigned before any click can arrive, because the toast and permission
        // branches read them.
        activity = this;
        context = this;
        AppState.applyTheme(getWindow().getDecorView());
        LinearLayout pageView;
        // Every page starts hidden and every row unhighlighted. The block at the end of setup then
        // reveals only the selected one.
        for (int i = 0; i < rowTabIds.length; i++) {
            pageView = findViewById(pageIds[i]);
            pageViews[i] = pageView;
            pageView.setVisibility(View.GONE);
            // Storing i as the tag lets onClick map a row tap back to its array index.
            pageView = findViewById(rowLayoutIds[i]);
            pageView.setTag(i);
            pageView.setOnClickListener(this);
            rowLayouts[i] = pageView;
            rowLabelViews[i] = findViewById(rowLabelIds[i]);
            rowLabelViews[i].setTextColor(AppState.normalColor);
            rowTabViews[i] = findViewById(rowTabIds[i]);
            rowTabViews[i].setBackgroundColor(Color.TRANSPARENT);
        }
        fundsText = findViewById(R.id.qh_payin_funds);
        // The yuan sign is shown until a USDT row (3 to 5) is picked, below or by a click.
        fundsText.setText("￥" + AppState.payAmount);
        bankNameView = (TextView) findViewById(R.id.tradepayin_bankname);
        bankAddrView = (TextView) findViewById(R.id.tradepayin_bankaddr);
        bankNoView = (TextView) findViewById(R.id.tradepayin_bankno);
        zfbNoView = (TextView) findViewById(R.id.tradepayin_zfb_no);
        userNickView = (TextView) findViewById(R.id.tradepayin_usernick);
        userIdView = (TextView) findViewById(R.id.tradepayin_userid);
        orderIdView = (TextView) findViewById(R.id.tradepayin_orderid);

        findViewById(R.id.tradepayin_copy_bankname).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_bankaddr).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_bankno).setOnClickListener(this);
        findViewById(R.id.gp_tradepayin_cancel).setOnClickListener(this);
        findViewById(R.id.gp_tradepayin_ok).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_zfb).setOnClickListener(this);
        findViewById(R.id.tradepayin_page3_copy).setOnClickListener(this);
        findViewById(R.id.tradepayin_page4_copy).setOnClickListener(this);
        findViewById(R.id.tradepayin_page5_copy).setOnClickListener(this);

        try {
            // Defaults apply to zh_ locales other than zh_tw and zh_hk, and also to an empty
            // language. zh_tw or zh_hk switch to the _tw keys. Any other non-empty language
            // switches to BankInfo3, 5, 12 and 13.
            String s = AppState.bankInfo.getString("BankInfo2");
            String s2 = AppState.bankInfo.getString("BankInfo4");
            String s3 = AppState.bankInfo.getString("BankInfo10");
            String s4 = AppState.bankInfo.getString("BankInfo11");
            if (AppState.language.indexOf("zh_") > -1) {
                if (AppState.language.contains("zh_tw") || AppState.language.contains("zh_hk")) {
                    s = AppState.bankInfo.getString("BankInfo2_tw");
                    s2 = AppState.bankInfo.getString("BankInfo4_tw");
                    s3 = AppState.bankInfo.getString("BankInfo10_tw");
                    s4 = AppState.bankInfo.getString("BankInfo11_tw");
                }
            } else {
                if (AppState.language.isEmpty() == false) {
                    s = AppState.bankInfo.getString("BankInfo3");
                    s2 = AppState.bankInfo.getString("BankInfo5");
                    s3 = AppState.bankInfo.getString("BankInfo12");
                    s4 = AppState.bankInfo.getString("BankInfo13");
                }
            }
            // s3 and s4 fill the two general note lines shown above the rows.
            TextView view1 = (TextView) findViewById(R.id.qh_payin_line1);
            TextView view2 = (TextView) findViewById(R.id.qh_payin_line2);
            view1.setText(s3);
            view2.setText(s4);

            bankNameView.setText(s);
            bankAddrView.setText(s2);
            userNickView.setText(AppState.userInfo.UserNick);
            userIdView.setText(AppState.userInfo.UserName);
            // Row 0 is kept and preselected only when BankInfo1 has text after trimming. Otherwise
            // its row is hidden.
            String tmpStr = AppState.bankInfo.getString("BankInfo1").trim();
            if (tmpStr.isEmpty() == false) {
                bankNoView.setText(tmpStr);
                selectedIndex = 0;
            } else {
                View rowView = rowLayouts[0];
                rowView.setVisibility(View.GONE);
            }
            // Each field is zero-padded, so the timestamp is always fourteen digits long.
            Calendar ca = new GregorianCalendar();
            int yyyy = ca.get(Calendar.YEAR);
            int MM = ca.get(Calendar.MONTH) + 1;
            int dd = ca.get(Calendar.DATE);
            int HH = ca.get(Calendar.HOUR_OF_DAY);
            int mm = ca.get(Calendar.MINUTE);
            int ss = ca.get(Calendar.SECOND);
            String time = String.format("%04d%02d%02d%02d%02d%02d", yyyy, MM, dd, HH, mm, ss);
            // Math.random() is below 1, so the sum stays under 999999. After truncation the value
            // is 100000 to 999998, always six digits.
            int i = (int) (Math.random() * 899999 + 100000);
            orderNo = time + i;
            orderIdView.setText(orderNo);

            final ImageView zfbImg;
            // For rows 1 to 5 the row is kept and can become the default selection whenever its
            // image string is non-empty, even if decoding fails. Only an empty string hides the
            // row.
            tmpStr = AppState.bankInfo.getString("pic1").trim();
            if (tmpStr.isEmpty() == false) {
                zfbBitmap = decodeBase64Bitmap(tmpStr);
                if (zfbBitmap != null) {
                    zfbImg = (ImageView) findViewById(R.id.tradepayin_pic_zfb);
                    zfbImg.setTag(1);
                    zfbImg.setOnClickListener(this);
                    zfbImg.setImageBitmap(zfbBitmap);
                    zfbImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    // zfbNoView is looked up again and set from BankInfo7 only when the image
                    // decoded. Otherwise it keeps the text from the layout.
                    zfbNoView = (TextView) findViewById(R.id.tradepayin_zfb_no);
                    tmpStr = AppState.bankInfo.getString("BankInfo7");
                    zfbNoView.setText(tmpStr);
                }
                // Preselected only if no earlier row claimed the selection. The later rows repeat
                // this, so the lowest non-empty index wins.
                if (selectedIndex == -1) {
                    selectedIndex = 1;
                }
            } else {
                View rowView = rowLayouts[1];
                rowView.setVisibility(View.GONE);
            }
            final ImageView wechatImg;
            tmpStr = AppState.bankInfo.getString("pic2").trim();
            if (tmpStr.isEmpty() == false) {
                wechatBitmap = decodeBase64Bitmap(tmpStr);
                if (wechatBitmap != null) {
                    wechatImg = (ImageView) findViewById(R.id.tradepayin_pic_weixin);
                    wechatImg.setTag(2);
                    wechatImg.setImageBitmap(wechatBitmap);
                    wechatImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    wechatImg.setOnClickListener(this);
                }
                if (selectedIndex == -1) {
                    selectedIndex = 2;
                }
            } else {
                View rowView = rowLayouts[2];
                rowView.setVisibility(View.GONE);
            }
            final ImageView pic31Img;
            // Rows 3 to 5 follow one pattern. The main image comes first, then an optional header
            // image. Non-empty text replaces the row label and the page note. The address is
            // always set from its key, and all of this happens only when the main image decoded.
            tmpStr = AppState.bankInfo.getString("pic3").trim();
            if (tmpStr.isEmpty() == false) {
                page3Bitmap = decodeBase64Bitmap(tmpStr);
                if (page3Bitmap != null) {
                    pic31Img = (ImageView) findViewById(R.id.tradepayin_page3_pic);
                    pic31Img.setTag(3);
                    pic31Img.setImageBitmap(page3Bitmap);
                    pic31Img.setScaleType(ImageView.ScaleType.FIT_XY);
                    pic31Img.setOnClickListener(this);

                    // The header bitmap may be null if decoding fails. It is then passed on
                    // without a check.
                    String strPic31 = AppState.bankInfo.getString("pic31").trim();
                    if (strPic31.isEmpty() == false) {
                        Bitmap bmpPic31 = decodeBase64Bitmap(strPic31);
                        ImageView headIcon31 = (ImageView)findViewById(R.id.tradepayin_page3_head);
                        headIcon31.setImageBitmap(bmpPic31);
                    }
                    // An empty value leaves the label text from the layout in place.
                    String BankInfo20 = AppState.bankInfo.getString("BankInfo20").trim();
                    if (BankInfo20.isEmpty() == false) {
                        TextView BankInfo20View = (TextView) findViewById(R.id.qh_payin_mk31);
                        BankInfo20View.setText(BankInfo20);
                    }
                    String BankInfo21 = AppState.bankInfo.getString("BankInfo21").trim();
                    if (BankInfo21.isEmpty() == false) {
                        TextView BankInfo21View = (TextView) findViewById(R.id.tradepayin_page3_note);
                        BankInfo21View.setText(BankInfo21);
                    }
                    TextView BankInfo22View = (TextView) findViewById(R.id.tradepayin_page3_addr_no);
                    BankInfo22View.setText(AppState.bankInfo.getString("BankInfo8"));
                }
                if (selectedIndex == -1) {
                    selectedIndex = 3;
                }
            } else {
                View rowView = rowLayouts[3];
                rowView.setVisibility(View.GONE);
            }
            final ImageView pic41Img;
            tmpStr = AppState.bankInfo.getString("pic4").trim();
            if (tmpStr.isEmpty() == false) {
                page4Bitmap = decodeBase64Bitmap(tmpStr);
                if (page4Bitmap != null) {
                    pic41Img = (ImageView) findViewById(R.id.tradepayin_page4_pic);
                    pic41Img.setTag(4);
                    pic41Img.setImageBitmap(page4Bitmap);
                    pic41Img.setScaleType(ImageView.ScaleType.FIT_XY);
                    pic41Img.setOnClickListener(this);

                    String strPic41 = AppState.bankInfo.getString("pic41").trim();
                    if (strPic41.isEmpty() == false) {
                        Bitmap bmpPic41 = decodeBase64Bitmap(strPic41);
                        ImageView headIcon41 = (ImageView)findViewById(R.id.tradepayin_page4_head);
                        headIcon41.setImageBitmap(bmpPic41);
                    }
                    String BankInfo22 = AppState.bankInfo.getString("BankInfo22").trim();
                    if (BankInfo22.isEmpty() == false) {
                        TextView BankInfo22View = (TextView) findViewById(R.id.qh_payin_mk41);
                        BankInfo22View.setText(BankInfo22);
                    }
                    String BankInfo23 = AppState.bankInfo.getString("BankInfo23").trim();
                    if (BankInfo23.isEmpty() == false) {
                        TextView BankInfo23View = (TextView) findViewById(R.id.tradepayin_page4_note);
                        BankInfo23View.setText(BankInfo23);
                    }
                    TextView BankInfo24View = (TextView) findViewById(R.id.tradepayin_page4_addr_no);
                    BankInfo24View.setText(AppState.bankInfo.getString("BankInfo24"));
                }
                if (selectedIndex == -1) {
                    selectedIndex = 4;
                }
            } else {
                View rowView = rowLayouts[4];
                rowView.setVisibility(View.GONE);
            }
            final ImageView pic51Img;
            tmpStr = AppState.bankInfo.getString("pic5").trim();
            if (tmpStr.isEmpty() == false) {
                page5Bitmap = decodeBase64Bitmap(tmpStr);
                if (page5Bitmap != null) {
                    pic51Img = (ImageView) findViewById(R.id.tradepayin_page5_pic);
                    pic51Img.setTag(5);
                    pic51Img.setImageBitmap(page5Bitmap);
                    pic51Img.setScaleType(ImageView.ScaleType.FIT_XY);
                    pic51Img.setOnClickListener(this);

                    String strPic51 = AppState.bankInfo.getString("pic51").trim();
                    if (strPic51.isEmpty() == false) {
                        Bitmap bmpPic51 = decodeBase64Bitmap(strPic51);
                        ImageView headIcon51 = (ImageView)findViewById(R.id.tradepayin_page5_head);
                        headIcon51.setImageBitmap(bmpPic51);
                    }
                    String BankInfo25 = AppState.bankInfo.getString("BankInfo25").trim();
                    if (BankInfo25.isEmpty() == false) {
                        TextView BankInfo25View = (TextView) findViewById(R.id.qh_payin_mk51);
                        BankInfo25View.setText(BankInfo25);
                    }
                    String BankInfo26 = AppState.bankInfo.getString("BankInfo26").trim();
                    if (BankInfo26.isEmpty() == false) {
                        TextView BankInfo26View = (TextView) findViewById(R.id.tradepayin_page5_note);
                        BankInfo26View.setText(BankInfo26);
                    }
                    TextView BankInfo27View = (TextView) findViewById(R.id.tradepayin_page5_addr_no);
                    BankInfo27View.setText(AppState.bankInfo.getString("BankInfo27"));
                }
                if (selectedIndex == -1) {
                    selectedIndex = 5;
                }
            } else {
                View rowView = rowLayouts[5];
                rowView.setVisibility(View.GONE);
            }

            // This step applies the final selection the way a row tap would. It switches the
            // amount to the dollar sign for rows 3 to 5. When every row was empty, nothing is
            // shown.
            if (selectedIndex > -1) {
                if (selectedIndex >= 3) {
                    fundsText.setText("$ " + AppState.payAmount);
                }
                rowLabelViews[selectedIndex].setTextColor(AppState.selectedColor);
                rowTabViews[selectedIndex].setBackgroundColor(AppState.selectedColor);
                pageViews[selectedIndex].setVisibility(View.VISIBLE);
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * A back key press finishes the screen, the same as the cancel button. All other keys fall
     * through to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
