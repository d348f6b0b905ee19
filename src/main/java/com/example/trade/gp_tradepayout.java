/*
 * Activity for requesting a fund withdrawal. onCreate picks a dark or light layout from
 * AppState.showMode, fills the bank, user and available-fund labels from AppState, and attaches
 * text watchers to the password and amount fields. The OK handler checks the fund password and
 * amount and, when a trade client exists, shows a non-cancelable confirmation whose positive
 * button hands the amount to MultiActionClickListener mode 5. The closed flag is set once, either
 * from onPause while finishing or from onDestroy.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mystruct.TUserFund;

import com.example.trade.AppGlobals.AppState;

@SuppressLint("NewApi")
public class gp_tradepayout extends Activity implements View.OnClickListener{
	public gp_tradepayout activity;
	public boolean closed=false;
	public TextView okButton;
	public TextView noteText;	
	public TextView usdText;
	public TextView bankNameText;
	public TextView userIdText;
	public TextView kcFundsText;  
	public EditText passwordEdit;
	public EditText fundsEdit;                
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_back:
				this.finish();
			break;
		case R.id.tradepayout_ok:
			String passWord=passwordEdit.getText().toString().trim();
			// The password must be non-empty and equal to AppState.userInfo.safe_pass, so userInfo
			// must be set before OK is pressed.
			if(passWord.length()==0|| !AppState.userInfo.safe_pass.equals(passWord)){ 
				AppState.showToast(activity,"资金密码错误!");
				return;
			}
			String fundsValue=fundsEdit.getText().toString().trim();
			if(fundsValue.length()==0){ 
				AppState.showToast(activity,"请输入金额!");
				return;
			}
			// Amounts below 0.01, such as "0.005", are rejected. The amount is passed on as
			// trimmed text, not as the parsed number.
			if(AppState.toNumber(fundsValue)<0.01){ 
				AppState.showToast(activity,"转入金额不能小于0.01");
				return;
			}			
			// Without a trade client the click does nothing further and shows no message.
			if(AppState.tradeClient != null){
				AlertDialog.Builder builder=null;	
				if(AppState.showMode == 0){
					builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				}else{
					builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				}
				// The amount is inserted before translation, so translate receives the whole
				// sentence including the number.
				String message=AppState.translate("确定申请出金 "+fundsValue+" 美元吗?");
				builder .setTitle(AppState.translate("提示")).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(AppState.translate("确定"), new MultiActionClickListener(this, fundsValue,5))
				.setNegativeButton(AppState.translate("取消"), new DialogDismissClickListener(8,this));			
				AlertDialog dialog=builder.create();
				Window window=dialog.getWindow();
				if(AppState.showMode == 0){
					window.setBackgroundDrawableResource(R.color.r_aa_back);
				}else{
					window.setBackgroundDrawableResource(R.color.w_aa_back);
				}			
				dialog.show();		
				// Buttons exist only after show(), so their text colour is set afterwards.
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppState.textColor); 	    	
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppState.textColor);
			}
			break;	
		}
	}
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if(AppState.showMode == 0){
			this.setContentView(R.layout.gp_tradepayout_b);			
		}else{
			this.setContentView(R.layout.gp_tradepayout_w);			
		}	
		Window window = getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		// Clearing translucency and enabling system bar backgrounds is required for
		// setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 	
		window.setStatusBarColor(AppState.statusBarColor);	   	 
		activity=this;
		AppState.applyTheme(this.getWindow().getDecorView());	
		findViewById(R.id.select_back).setOnClickListener(this);	
		bankNameText=(TextView) this.findViewById(R.id.tradepayout_bankname);
		noteText=(TextView) this.findViewById(R.id.tradepayout_note);
		usdText=(TextView) this.findViewById(R.id.tradepayin_usd);
		// The Chinese note is used when the language contains "zh_" or is empty.
		if(AppState.language.indexOf("zh_")> -1 || AppState.language.length()==0){
			noteText.setText(AppState.payOutNoteCn);
		}else{
			noteText.setText(AppState.payOutNoteEn);
		}
		userIdText=(TextView) this.findViewById(R.id.tradepayout_userid);	
		okButton=(TextView) this.findViewById(R.id.tradepayout_ok);
		okButton.setOnClickListener(this);
		passwordEdit=(EditText) this.findViewById(R.id.tradepayout_pass);
		fundsEdit=(EditText) this.findViewById(R.id.tradepayout_funds);
		kcFundsText=(TextView) this.findViewById(R.id.tradepayout_kcfunds); 
		if(AppState.userInfo != null){
			bankNameText.setText(AppState.userInfo.BankName);
			userIdText.setText(AppState.userInfo.UserName);	
		}	
		passwordEdit.setFocusable(true);
		// OK starts disabled, and the watchers attached below on the password field (mode 0) and
		// amount field (mode 1) receive every edit.
		okButton.setEnabled(false);
		TUserFund fund=AppState.userFund;
  	 	// AppState.userFund must be non-null here, and a balance of 1234.5 is shown as "1234.50".
  	 	String str=String.format("%.2f",fund.UserFunds);
  	 	kcFundsText.setText(str);		
		passwordEdit.addTextChangedListener(new TradeAmountTextWatcher(this,0));
		fundsEdit.addTextChangedListener(new TradeAmountTextWatcher(this,1));
	}
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		if(!closed){
			closed = true;			
		}				
	}
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){ 
			// Back finishes the activity on the down event and consumes it, while other keys go to
			// the default handling.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	@Override
	public final void onPause() {
		super.onPause();
		if(this.isFinishing() && !closed){
			closed = true;			
		}		
	}
}
