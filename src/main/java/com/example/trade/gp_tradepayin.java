/*
 * Deposit screen: the user enters a fund password and an amount, and keypad button tradepayin_bs0
 * checks them and starts a payment. The checks run in this order: the password against
 * AppState.userInfo.safe_pass, then a non-empty amount, then an amount of at least 0.01, then
 * payUrl not being "0". The available channel then decides the route. An online gateway is used
 * when payUrl contains "http", and an offline receipt when AppState.bankInfo has "pic1". With
 * both, a dialog lets the user choose; with only the gateway, a URL is opened in a browser or the
 * in-app web screen; with only offline, the amount goes through AppState.payAmount to
 * gp_tradepayin2.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

//入金
@SuppressLint("NewApi")
public class gp_tradepayin extends Activity implements View.OnClickListener{
    public  TextView userIdView;
    public  TextView usdView;
    public  EditText passwordInput;
    public  EditText fundsInput;
    /**
     * Always this activity once onCreate runs; used as the Context for messages and dialogs.
     */
    public gp_tradepayin activity;
    /**
     * Ordered to match keypadButtons by index; onCreate looks up only the first
     * keypadButtons.length (11) of these ids.
     */
    public final int[] buttonIds = {
            R.id.tradepayin_bs0,
            R.id.tradepayin_bs1,
            R.id.tradepayin_bs2,
            R.id.tradepayin_bs3,
            R.id.tradepayin_bs4,
            R.id.tradepayin_bs5,
            R.id.tradepayin_bs6,
            R.id.tradepayin_bs7,
            R.id.tradepayin_bs8,
            R.id.tradepayin_bs9,
            R.id.tradepayin_bs10,
            R.id.tradepayin_bs11,
            R.id.tradepayin_bs12
    };
    public final TextView[] keypadButtons = new TextView[11];

    /**
     * onClick sends bankCodes[0] as the bank parameter of the gateway URL.
     */
    public final String[] bankCodes = new String[]{
            "ccb","icbc","BOC","abc","BOCOM","CMBC","HXBC","CIB","CITIC","CEB","PSBC",
            "BOBJ","TCCB","BOS","CMB","PAB","NBCB","NJCB","SPDB"};
                
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showMode 0 selects the _b layout; every other mode selects _w.
        if(AppState.showMode == 0) {
            setContentView(R.layout.gp_tradepayin_b);
        }else{
            setContentView(R.layout.gp_tradepayin_w);
        }
        Window window =   getWindow();
        // 设置窗口的动画样式为 NoAnimationDialog
        window.setWindowAnimations(R.style.NoAnimationDialog);

        // 设置状态栏背景颜色
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Required by Android for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppState.statusBarColor);

        activity = this;
        // Cleared in onDestroy, but only while it still points at this instance.
        AppState.payInActivity = this;
        View layout =  getWindow().getDecorView();
        AppState.applyTheme(layout);
        findViewById(R.id.select_back).setOnClickListener(this);
        usdView = (TextView) findViewById(R.id.tradepayin_usd);
        userIdView = (TextView) findViewById(R.id.tradepayin_userid);
        passwordInput = (EditText) findViewById(R.id.tradepayin_pass);
        fundsInput = (EditText) findViewById(R.id.tradepayin_funds);

        
        // Without userInfo, the user id field keeps its layout text.
        if(AppState.userInfo != null)  userIdView.setText(AppState.userInfo.UserName);
        usdView.setText("");
        fundsInput.setText("");
        passwordInput.setFocusable(true);
         // Every looked-up button is wired to onClick but starts disabled; only button 0, the
         // submit button, is enabled right after.
         for (int i =0; i < keypadButtons.length;i++) {
            keypadButtons[i] = (TextView) findViewById(buttonIds[i]);
            keypadButtons[i].setOnClickListener(this);
            keypadButtons[i].setEnabled(false);
        }
        keypadButtons[0].setEnabled(true);
        // One watcher class serves both fields, told apart by index 0 (password) and 1 (amount).
        passwordInput.addTextChangedListener(new AmountTextWatcher(this, 0));
        fundsInput.addTextChangedListener(new AmountTextWatcher(this, 1));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks identity so that destroying an older instance cannot clear a newer screen's
        // registration.
        if (AppState.payInActivity == this) {
            AppState.payInActivity = null;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true; // 返回 true 表示事件已被处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        final   int id = view.getId();
        if (id == R.id.select_back) {
            finish();
            return;
        }
        // An empty password falls through to the same 资金密码错误 message as a wrong one.
        if (id == R.id.tradepayin_bs0) {
            String trade_pass = passwordInput.getText().toString().trim();
            if(trade_pass.length() != 0) {
                // The trimmed input must match safe_pass exactly, including case.
                if (!AppState.userInfo.safe_pass.equals(trade_pass)) {
                    AppState.showMessage(activity, "资金密码错误!");
                    return;
                }
                String trade_funds = fundsInput.getText().toString().trim();
                if (trade_funds.length() == 0) {
                    AppState.showMessage(activity, "请输入金额!");
                    return;
                }
                // Values below 0.01, such as 0 or 0.001, stop here with a message.
                double trade_float =AppState.toNumber(trade_funds);
                if(trade_float<0.01){
                    AppState.showMessage(activity, "转入金额不能小于0.01");
                    return;
                }

                // A payUrl of exactly "0" marks the deposit channel as closed, before either route
                // is considered.
                if(AppState.payUrl.equals("0")){
                    AppState.showMessage(activity, "入金通道维护中！");
                    return;
                }

                // True when "http" appears anywhere in payUrl.
                boolean pay_v1 = (AppState.payUrl.indexOf("http") > -1); //线上支付网关
                boolean pay_v2 = (AppState.bankInfo != null && AppState.bankInfo.has("pic1")); //线下收款

                if(!pay_v1 && !pay_v2) {
                    AppState.showMessage(activity, "入金通道维护中！");
                    return;
                }
                // The Positive button cancels, Neutral starts online payment (mode 1) and Negative
                // starts offline payment (mode 0); both payment listeners receive the amount text.
                if(pay_v1 && pay_v2){ //线上/线下支付
                    // 创建一个Builder对象
                    // 根据主题选择深色或浅色样式
                    AlertDialog.Builder alertDialogBuilder =AppState.showMode == 0?
                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK):
                            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        AlertDialog alertDialog = alertDialogBuilder
                        .setTitle(AppState.translate("提示"))
                        .setMessage(AppState.translate("请选择入金方式......"))
                        .setPositiveButton(AppState.translate("取消"), new DialogDismissClickListener(7,this))
                        .setNeutralButton(AppState.translate("线上入金"),  new PayConfirmClickListener(this,trade_funds,1))    // 线上入金
                        .setNegativeButton(AppState.translate("线下入金"), new PayConfirmClickListener(this,trade_funds,0))  // 线下入金
                        .create();
                    Window alertDialogWindow = alertDialog.getWindow();
                    if(AppState.showMode == 0){
                        alertDialogWindow.setBackgroundDrawableResource(R.color.r_aa_back);
                    }else{
                        alertDialogWindow.setBackgroundDrawableResource(R.color.w_aa_back);
                    }
                    // AlertDialog buttons exist only after show(), so colouring and layout changes
                    // must come after it.
                    alertDialog.show();
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppState.textColor);
                    View button1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    View button2 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    View button3 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                    // 三个按钮的权重都设为1, 平分宽度
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) button1.getLayoutParams();
                    // Weight 1 on all three buttons makes them share the row equally.
                    params1.weight = 1;
                    button1.setLayoutParams(params1);
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) button2.getLayoutParams();
                    params2.weight = 1;
                    button2.setLayoutParams(params2);
                    LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) button3.getLayoutParams();
                    params3.weight = 1;
                    button3.setLayoutParams(params3);

                    return;
                }
                //线上, 线下仅开放一项
                if(pay_v1 && !pay_v2){ //线上支付网关
                    String payurl = AppState.payUrl ;
                    // Appends pay=4, the trimmed amount text as typed, bank=bankCodes[0] and
                    // member_id=userInfo.Id; an amount of "100" adds "&funds=100".
                    payurl= payurl + "?pay="+4+ "&funds=" + trade_funds + "&bank=" + bankCodes[0] +"&member_id="+AppState.userInfo.Id;
                    // androidInPay 1 opens the URL in an external app through ACTION_VIEW; any
                    // other value hands it to the in-app web screen through AppState.url.
                    if(AppState.androidInPay == 1) { //外部打开
                        // 创建一个Intent对象，准备启动浏览器
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");

                        // 设置Intent对象的数据，这里是网页地址
                        Uri content_url = Uri.parse(payurl);
                        intent.setData(content_url);
                        // 启动浏览器
                        activity.startActivity(intent);
                    }
                    else{ //应用内打开
                        AppState.url = payurl;
                        // Started from AppState.context rather than from this activity.
                        Intent intent = new Intent(AppState.context, web.class);
                        AppState.context.startActivity(intent);
                    }
                    // Inputs are cleared after launching so the form is empty on return.
                    passwordInput.setText("");
                    fundsInput.setText("");
                    return;
                }
                if(!pay_v1 && pay_v2){ //线下收款
                    // The amount travels as the trimmed text, not the parsed number.
                    AppState.payAmount = trade_funds;
                    Intent intent = new Intent(AppState.context, gp_tradepayin2.class);
                    AppState.context.startActivity(intent);
                    passwordInput.setText("");
                    fundsInput.setText("");
                }
                return;
            }
            AppState.showMessage(activity, "资金密码错误!");
            return;
        }
    }

}
