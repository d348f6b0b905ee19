/*
 * Handles button clicks for two kinds of dialog, and the action field picks the path. Built from
 * the register screen with action 0 or 1, a click requests storage permissions (plus camera for 1)
 * through PermissionRequest, passes the result to a PhotoPermissionCallback tagged 25 or 26, and
 * closes the dialog. Built from the ranking screen, action is always 2, and the clicked view's id
 * drives a form with two number fields, minus and plus buttons, and cancel and OK buttons. OK
 * opens a themed confirmation AlertDialog whose buttons pass the entered values on to other
 * listeners.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;


import com.example.trade.AppGlobals.AppState;
import app.permission.PermissionRequest;

import com.example.camera.RegisterActivity;
import com.example.trade.QHRanking;
import com.example.trade.R;
import com.example.trade.RankingLinkListener;
import com.example.trade.SetBangClickListener;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * The activity that built the listener, stored as KeyEvent.Callback so both constructors fit.
     * The permission paths cast it back, so actions 0 and 1 need a RegisterActivity host.
     */
    public final KeyEvent.Callback host;
    /**
     * onClick never reads this value; it stays public on the object handed to the callbacks below.
     */
    public final int number;
    public final Dialog dialog;
    /**
     * 0 and 1 select a permission request. Any other value selects the view-id branch, and the
     * ranking constructor always uses 2.
     */
    public final int action;

    /**
     * Constructor for the register screen. inputType becomes action, so callers pass 0 or 1 to
     * reach a permission path.
     */
    public DialogClickListener(RegisterActivity registerActivity, int sourceType, Dialog outerDialog, int inputType) {
        this.action = inputType;
        this.host = registerActivity;
        this.number = sourceType;
        this.dialog = outerDialog;
    }

    /**
     * Constructor for the ranking screen. Action is forced to 2 so onClick always takes the
     * view-id branch; dialogType is only stored.
     */
    public DialogClickListener(QHRanking rankActivity, Dialog targetDialog, int dialogType) {
        this.action = 2;
        this.host = rankActivity;
        this.dialog = targetDialog;
        this.number = dialogType;
    }

    @Override
    public final void onClick(View sourceView) {
        switch (this.action) {
            case 0: {
                // Storage permissions only, then close the dialog
                RegisterActivity activity = ((RegisterActivity) this.host).hostActivity;
                // The request is built on the host's hostActivity field, not on the host itself.
                PermissionRequest request = new PermissionRequest(activity);
                request.permission("android.permission.WRITE_EXTERNAL_STORAGE");
                request.permission("android.permission.READ_MEDIA_IMAGES");
                request.request(new PhotoPermissionCallback(25, this));
                // The dialog is dismissed as soon as request() returns, without waiting for the
                // permission outcome.
                this.dialog.dismiss();
                return;
            }

            case 1: {
                // Camera and storage permissions, then close the dialog
                RegisterActivity activity = ((RegisterActivity) this.host).hostActivity;
                PermissionRequest request = new PermissionRequest(activity);
                request.permission("android.permission.CAMERA");
                request.permission("android.permission.WRITE_EXTERNAL_STORAGE");
                request.permission("android.permission.READ_MEDIA_IMAGES");
                request.request(new PhotoPermissionCallback(26, this));
                this.dialog.dismiss();
                return;
            }

            default:
                // Only the ids listed below react. Any other view reaches default and does
                // nothing.
                int clicked = sourceView.getId();

                switch (clicked) {
                    case R.id.hq_bs_minus:
                        EditText hsInput = this.dialog.findViewById(R.id.hq_kline_num);
                        String currebtSHVal = hsInput.getText().toString();
                        // Empty text is read as 0. This minus handler parses the text untrimmed,
                        // while the plus handlers trim first.
                        int SHcurrent = currebtSHVal.length() > 0 ? Integer.parseInt(currebtSHVal) : 0;
                        // The value never drops below 1 here: 3 becomes 2, while 1 (or empty, read
                        // as 0) leaves the text unchanged.
                        if (SHcurrent > 1) {
                            SHcurrent--;
                            currebtSHVal = String.format("%d", SHcurrent);
                            hsInput.setText(currebtSHVal);
                        }
                        break;

                    case R.id.hq_bs_plus:
                        EditText hsInputPlus = this.dialog.findViewById(R.id.hq_kline_num);
                        String seqRight = hsInputPlus.getText().toString().trim();
                        // Plus has no upper limit. Empty text becomes 1 and 5 becomes 6.
                        int seqRValue = seqRight.length() > 0 ? Integer.parseInt(seqRight) : 0;
                        ++seqRValue;
                        seqRight = String.format("%d", seqRValue);
                        hsInputPlus.setText(seqRight);
                        break;

                    // Same lower bound of 1 as hq_bs_minus, applied to the second field,
                    // hq_kline_num1.
                    case R.id.hq_sl_minus:
                        EditText szInput = this.dialog.findViewById(R.id.hq_kline_num1);
                        String szVal = szInput.getText().toString();
                        int szCurrent = szVal.length() > 0 ? Integer.parseInt(szVal) : 0;
                        if (szCurrent > 1) {
                            szCurrent--;
                            szVal = String.format("%d", szCurrent);
                            szInput.setText(szVal);
                        }
                        break;

                    case R.id.hq_sl_plus:
                        EditText szInputPlus = this.dialog.findViewById(R.id.hq_kline_num1);
                        String currentSZVal = szInputPlus.getText().toString().trim();
                        int szCurrentVal = currentSZVal.length() > 0 ? Integer.parseInt(currentSZVal) : 0;
                        // The pre-increment inside format makes the field show the new value, e.g.
                        // 7 becomes 8.
                        currentSZVal = String.format("%d", ++szCurrentVal);
                        szInputPlus.setText(currentSZVal);
                        break;

                    case R.id.zz_cancel:
                        this.dialog.dismiss();
                        break;

                    case R.id.zz_ok:
                        RadioButton byMultipleRadio = this.dialog.findViewById(R.id.qh_dan_bs);
                        RadioButton forwardRadio = this.dialog.findViewById(R.id.qh_dan_r1);
                        EditText multipleEdit = this.dialog.findViewById(R.id.hq_kline_num);
                        EditText lotsEdit = this.dialog.findViewById(R.id.hq_kline_num1);
                        String multiple = multipleEdit.getText().toString().trim();
                        // An empty first field stops here silently, with no dialog. The second
                        // field is not checked and is passed on as "" when empty.
                        if (multiple.length() == 0) {
                            return;
                        }

                        String lots = lotsEdit.getText().toString().trim();

                        AlertDialog.Builder builder;
                        // showMode 0 pairs the dark theme here with r_aa_back below, and any other
                        // mode pairs the light theme with w_aa_back. Keep both choices in step.
                        if (AppState.showMode == 0) {
                            builder = new AlertDialog.Builder(AppState.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                        } else {
                            builder = new AlertDialog.Builder(AppState.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        }

                        // Every visible string goes through AppState.translate before display.
                        builder.setTitle(AppState.translate("提示"));
                        builder.setMessage(AppState.translate("您确定要跟单此榜主吗?\n跟单有风险, 具体内容点击下面的风险提示"));
                        // The two field texts are captured now as strings, while both radio
                        // buttons are passed as views. Later edits to the text fields therefore do
                        // not reach this listener.
                        builder.setPositiveButton(AppState.translate("确定"), new SetBangClickListener(this, forwardRadio, multiple, lots, byMultipleRadio));
                        // The neutral and negative buttons share RankingLinkListener and are told
                        // apart by 0 and 1.
                        builder.setNeutralButton(AppState.translate("风险提示"), new RankingLinkListener(this, 0));
                        builder.setNegativeButton(AppState.translate("取消"), new RankingLinkListener(this, 1));
                        AlertDialog alert = builder.create();
                        // The window background is set before show() and replaces the theme's
                        // default.
                        Window window = alert.getWindow();
                        if (AppState.showMode == 0) {
                            window.setBackgroundDrawableResource(R.color.r_aa_back);
                        } else {
                            window.setBackgroundDrawableResource(R.color.w_aa_back);
                        }

                        // getButton gives null until the dialog is shown, so the button colours
                        // are set after show().
                        alert.show();
                        // These lines run after show(), and all three buttons take the shared
                        // AppState.textColor.
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppState.textColor);
                        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(AppState.textColor);

                    default:
                        break;
                }

        }
    }

}
