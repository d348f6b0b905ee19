/*
 * Handles clicks on the registration screen, and action selects what each view does. Actions 0 and
 * 1 toggle whether tradePassEdit and bankPassEdit show their text. Actions 2 to 4 open the photo
 * dialog for one of three pictures, and 5 leaves the screen. Any other action checks every field
 * and picture in order and stops at the first problem with a toast, scrolling to it for the lower
 * rows. It then submits, either by starting a QuoteRequester or by sending one pipe-joined message
 * through AppState.tradeClient. Toggle flags, the pending request id and all views are
 * RegisterActivity fields read and changed in place.
 */
package app.dialog;

import android.view.View;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import com.example.camera.RegisterActivity;
import com.example.zzktzb.QuoteRequester;
import com.example.trade.R;

public final class RegisterClickListener implements View.OnClickListener {

    /**
     * The screen whose fields, flags and views this listener reads and modifies directly.
     */
    public final RegisterActivity activity;
    public final int action;

    public RegisterClickListener(RegisterActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // pendingAction is the visibility flag for tradePassEdit. 0 means hidden, so this
                // click shows the text and sets 1; the next click hides it and sets 0.
                if (activity.pendingAction == 0) {
                    activity.pendingAction = 1;
                    activity.eye1View.setImageResource(R.drawable.eye20);
                    // 0x90 is TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the
                    // characters are shown.
                    activity.tradePassEdit.setInputType(0x90);
                } else {
                    activity.pendingAction = 0;
                    activity.eye1View.setImageResource(R.drawable.eye10);
                    // The text is trimmed before switching back to 0x81 (text with the password
                    // variation) and written back. Leading or trailing spaces are therefore
                    // dropped each time the field is hidden.
                    String pwd = activity.tradePassEdit.getText().toString().trim();
                    activity.tradePassEdit.setInputType(0x81);
                    activity.tradePassEdit.setText(pwd);
                }
                // After the type change, the cursor is placed after the last character so typing
                // continues at the end. An empty field is skipped.
                if (activity.tradePassEdit.getText().toString().length() > 0) {
                    activity.tradePassEdit.setSelection(activity.tradePassEdit.getText().length());
                }
                return;
            }
            case 1: {
                // Same toggle for bankPassEdit, with lastAction as its flag and the same 0/1
                // meaning.
                if (activity.lastAction == 0) {
                    activity.lastAction = 1;
                    activity.eye2View.setImageResource(R.drawable.eye20);
                    activity.bankPassEdit.setInputType(0x90);
                } else {
                    activity.lastAction = 0;
                    activity.eye2View.setImageResource(R.drawable.eye10);
                    String pwd = activity.bankPassEdit.getText().toString().trim();
                    activity.bankPassEdit.setInputType(0x81);
                    activity.bankPassEdit.setText(pwd);
                }
                if (activity.bankPassEdit.getText().toString().length() > 0) {
                    activity.bankPassEdit.setSelection(activity.bankPassEdit.getText().length());
                }
                return;
            }
            case 2: {
                // Actions 2, 3 and 4 map to arguments 0, 1 and 2, which tell showPhotoDialog which
                // of the three picture buttons was pressed.
                activity.showPhotoDialog(0);
                return;
            }
            case 3: {
                activity.showPhotoDialog(1);
                return;
            }
            case 4: {
                activity.showPhotoDialog(2);
                return;
            }
            case 5: {
                // Leaving sets result 32770, which differs from the 32769 set after a submit
                // below.
                activity.setResult(32770);
                // -1 means no saved request. Otherwise the request is cancelled in
                // AppState.requestQueue before finish, so it does not outlive the screen.
                if (activity.savedRequestId != -1) {
                    AppState.requestQueue.cancel(activity.savedRequestId);
                }
                activity.finish();
                return;
            }
            default: {
                // Checks run top to bottom and return at the first failure, so each click shows a
                // single toast naming the first missing field.
                if (activity.refEdit.getText().toString().trim().length() == 0) {
                    activity.refEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入推荐人ID");
                    return;
                }
                if (activity.userIdEdit.getText().toString().trim().length() == 0) {
                    activity.userIdEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入用户账号");
                    return;
                }
                if (activity.userNameEdit.getText().toString().trim().length() == 0) {
                    activity.userNameEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入用户姓名");
                    return;
                }
                if (activity.tradePassEdit.getText().toString().trim().length() == 0) {
                    activity.tradePassEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入登录密码");
                    return;
                }
                if (activity.bankPassEdit.getText().toString().trim().length() == 0) {
                    activity.bankPassEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入资金密码");
                    return;
                }
                // The trimmed length must be 5 to 19 inclusive. For example, 4 or 20 characters
                // fail and 18 passes. The bank card number below uses the same range.
                if (activity.sfzEdit.getText().toString().trim().length() < 5 || activity.sfzEdit.getText().toString().trim().length() > 19) {
                    activity.sfzEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入证件号码,长度5-19");
                    return;
                }
                if (activity.bankIdEdit.getText().toString().trim().length() < 5 || activity.bankIdEdit.getText().toString().trim().length() > 19) {
                    // For fields further down, boardScroll is first scrolled to the top of the
                    // field's parent row so the failing row comes into view.
                    View group = (View) activity.bankIdEdit.getParent();
                    int top = group.getTop();
                    activity.boardScroll.smoothScrollTo(0, top);
                    activity.bankIdEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入银行卡号,长度5~19");
                    return;
                }
                if (activity.bankNameEdit.getText().toString().trim().length() == 0) {
                    View group = (View) activity.bankNameEdit.getParent();
                    int top = group.getTop();
                    activity.boardScroll.smoothScrollTo(0, top);
                    activity.bankNameEdit.setFocusable(true);
                    AppState.showToast(activity.contextActivity, "请输入开户行地址");
                    return;
                }
                // For pictures, the scroll target is two levels above the label text view. The
                // base64 strings must not be null, since length() is called on them.
                if (activity.picBase64One.length() == 0) {
                    View group2;
                    group2 = (View) activity.sfzPic1Text.getParent();
                    group2 = (View) group2.getParent();
                    int top = group2.getTop();
                    activity.boardScroll.smoothScrollTo(0, top);
                    AppState.showToast(activity.contextActivity, "请输入身份证正面图片");
                    return;
                }
                if (activity.picBase64Two.length() == 0) {
                    View group2;
                    group2 = (View) activity.sfzPic2Text.getParent();
                    group2 = (View) group2.getParent();
                    int top = group2.getTop();
                    activity.boardScroll.smoothScrollTo(0, top);
                    AppState.showToast(activity.contextActivity, "请输入身份证反面图片");
                    return;
                }
                if (activity.bankPicBase64.length() == 0) {
                    View group2;
                    group2 = (View) activity.bankPicText.getParent();
                    group2 = (View) group2.getParent();
                    int top = group2.getTop();
                    activity.boardScroll.smoothScrollTo(0, top);
                    AppState.showToast(activity.contextActivity, "请输入银行卡正面图片");
                    return;
                }
                // Without useSignature, nothing is sent from this method. A QuoteRequester is
                // started with the trade host, the port and the activity's callback, and kept in
                // configHolder. This path neither sets a result nor finishes the activity.
                if (!AppState.useSignature) {
                    QuoteRequester holder = new QuoteRequester(AppState.tradeHost, AppState.tradePort, activity.callback);
                    activity.configHolder = holder;
                    holder.start();
                    return;
                }
                // The message joins 12 values with "|" in fixed order: AppState.userInfo.Id, user
                // id, user name, both passwords, reference id, bank card, bank name, id number,
                // then the three base64 pictures. Fields are taken untrimmed here, unlike in the
                // checks above. A "|" typed into a field changes the number of parts.
                String sig = "";
                String userId = activity.userIdEdit.getText().toString();
                String userName = activity.userNameEdit.getText().toString();
                String tradePass = activity.tradePassEdit.getText().toString();
                String bankPass = activity.bankPassEdit.getText().toString();
                String refInfo = activity.refEdit.getText().toString();
                String bankIdInfo = activity.bankIdEdit.getText().toString();
                String openBankName = activity.bankNameEdit.getText().toString();
                String idNoInfo = activity.sfzEdit.getText().toString();
                String usId = "" + AppState.userInfo.Id;
                sig = sig + usId;
                sig = sig + "|";
                sig = sig + userId;
                sig = sig + "|";
                sig = sig + userName;
                sig = sig + "|";
                sig = sig + tradePass;
                sig = sig + "|";
                sig = sig + bankPass;
                sig = sig + "|";
                sig = sig + refInfo;
                sig = sig + "|";
                sig = sig + bankIdInfo;
                sig = sig + "|";
                sig = sig + openBankName;
                sig = sig + "|";
                sig = sig + idNoInfo;
                sig = sig + "|";
                sig = sig + activity.picBase64One;
                sig = sig + "|";
                sig = sig + activity.picBase64Two;
                sig = sig + "|";
                sig = sig + activity.bankPicBase64;
                // With no tradeClient nothing is sent, but the activity still finishes as
                // submitted.
                if (AppState.tradeClient != null) {
                    // The joined string goes out as a single MessageType.DIY_EDITUSER message.
                    AppState.tradeClient.sendTypeString(MessageType.DIY_EDITUSER, sig);
                }
                // 32769 marks a submit. As with leaving the screen, any saved request is cancelled
                // and the activity then finishes.
                activity.setResult(32769);
                if (activity.savedRequestId != -1) {
                    AppState.requestQueue.cancel(activity.savedRequestId);
                }
                activity.finish();
            }
        }
    }

}
