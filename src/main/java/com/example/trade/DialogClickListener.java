/*
 * Dispatches clicks from several dialogs opened by a WH_mainpage, with mode selecting which
 * dialog's buttons are handled. Mode 0 serves the settings menu: it saves trade and display modes
 * into AppState.prefs and sends account actions to a login prompt when AppState.tradeClient is
 * null. Mode 3 validates a password change and opens a confirmation, mode 5 resets or sends
 * per-market win and loss values, and mode 7 loads the chosen quote into the trading page. Modes
 * 1, 2, 4 and 6 restore the status bar colour from page.selectedIndex before dismissing, and other
 * modes just dismiss.
 */
package com.example.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHMarket;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;
import com.example.zzktzb.QuoteRequester;
import app.dialog.ConfirmClickListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DialogClickListener implements View.OnClickListener {
	
	public final int mode;
	
	public final WH_mainpage page;
	
	public final Dialog dialog;
	
	public DialogClickListener(WH_mainpage page, Dialog dialog, int mode) {
		this.mode = mode;
		this.page = page;
		this.dialog = dialog;
	}

	
	@Override
	public final void onClick(View v) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		Window localWindow;
		QHMarket market;
		String format;
		switch (mode) {
		case 0:
			// The menu is dismissed first, so each action below opens its own dialog or page
			// afterwards.
			dialog.dismiss();
			int i=v.getId();
			if(i == R.id.system_lang){
				if(AppState.languageEnabled){ 
					AppState.stockMain.showServerSelectDialog(null);
				}			
			}else if(i == R.id.w_qh_trade1){
				// Only a change of mode is stored, and commit writes the preference synchronously
				// before the panel's tradeMode1View click handler is triggered.
				if(AppState.tradeMode!= 1){ 
					AppState.tradeMode=1;
					SharedPreferences.Editor editor=AppState.prefs.edit();	
					editor.putInt("trade_mode", AppState.tradeMode);
					editor.commit();
					page.mPanel5.tradeMode1View.callOnClick();
				}		
			}else if(i == R.id.w_qh_trade2){
				if(AppState.tradeMode!=2){ 
					AppState.tradeMode=2;
					SharedPreferences.Editor editor=AppState.prefs.edit();	
					editor.putInt("trade_mode", AppState.tradeMode);
					editor.commit();
					page.mPanel5.tradeMode2View.callOnClick();
				}		
			}else if(i == R.id.w_qh_white){
				// The light theme is show_mode 1 and the dark theme is 0. After saving,
				// preferences are reapplied, the status bar is recoloured and page 1 is shown
				// before the account page refreshes.
				AppState.showMode=1;						
				SharedPreferences.Editor editor = AppState.prefs.edit();	
				editor.putInt("show_mode", AppState.showMode);
				editor.commit();				
				AppState.stockMain.applyPreferences();
				AppState.stockMain.setStatusBarColor(AppState.statusBarColor);
				AppState.stockMain.showPage(1);		
				AppState.stockMain.mainPage.accountPage.refresh();
			}else if(i == R.id.w_qh_black){
				AppState.showMode=0;						
				SharedPreferences.Editor editor = AppState.prefs.edit();	
				editor.putInt("show_mode", AppState.showMode);
				editor.commit();				
				AppState.stockMain.applyPreferences();	
				AppState.stockMain.setStatusBarColor(AppState.statusBarColor);
				AppState.stockMain.showPage(1);
				AppState.stockMain.mainPage.accountPage.refresh();	
			}else{					
				// Account actions need a logged-in trade client. Without one, a login dialog opens
				// with a code for each action: 10 register, 11 change password, 12 profit/loss
				// report, 13 user info.
				if(i == R.id.system_register){
					if(AppState.registerEnabled){     
						if(AppState.tradeClient == null){ 
							AppState.stockMain.showLoginDialogAlt(10);
						}else{
							AppState.stockMain.openPayPage();
						}
					}						
				} 			  	 	
				if(i == R.id.system_changepass){
					if(AppState.tradeClient == null){   
						AppState.stockMain.showLoginDialogAlt(11);                     
					}else{
						AppState.stockMain.whPage.showChangePassDialog();
					}					
				}			
				if(i == R.id.system_winlost){//盈亏报表
					if(AppState.tradeClient == null){   
						AppState.stockMain.showLoginDialogAlt(12);                     
					}else{
						page.showWinLostDialog();
					}								  			
				}
				// Choosing a code works without a login.
				if(i == R.id.system_select_code){
					page.showSelectCodeDialog();												
				}
				if(i == R.id.system_userinfo){
					if(AppState.tradeClient == null){   
						AppState.stockMain.showLoginDialogAlt(13);                     
					}else{
						page.showUserInfoDialog();
					}					
				}								
			}
			break;
		case 1:
			// Mode 1 reacts only to the OK button, and other views in that dialog are ignored
			// here.
			i=v.getId();
			if(i == R.id.system_ok){
				int index=page.selectedIndex;
				if(index != -1){
					AppState.stockMain.setStatusBarColor(index);
				}				
				dialog.dismiss();
			}
			break;
		case 2: {
			// Any click in mode 2 restores the colour. An index of -1 means no selection, so the
			// colour is left unchanged.
			int index=page.selectedIndex;
			if(index != -1){
				AppState.stockMain.setStatusBarColor(index);
			}	
			dialog.dismiss();
			break;
		}
		case 3:
			i=v.getId();
			if(i == R.id.zz_cancel){
				int index=page.selectedIndex;
				if(index != -1){
					AppState.stockMain.setStatusBarColor(index);
				}				
				dialog.dismiss();                         
			}	
			i=v.getId();
			if(i == R.id.zz_ok){
				RadioButton radioButton =(RadioButton)dialog.findViewById(R.id.qh_dan_r0);
				boolean chagePassKind=radioButton.isChecked();                 //true 交易密码  false 资金密码
				String safe_pass="";
				if(chagePassKind){
					safe_pass=AppState.userInfo.UserPass;                      //交易密码
				}else{
					safe_pass=AppState.userInfo.safe_pass;                     //资金密码
				}
				EditText curPassEdit=(EditText)dialog.findViewById(R.id.m_curpass);
				// Checks run in order: current password present, current password equal to the
				// stored one for the chosen kind, new password present, confirmation present, both
				// new entries equal. The first failure shows a toast, focuses the field and
				// returns with the dialog still open. Inputs are trimmed, so leading or trailing
				// spaces never count as part of a password.
				String curPass=curPassEdit.getText().toString().trim();	
				if(curPass.length()==0){
					Toast.makeText(page.context, AppState.translate("请输入当前密码"),Toast.LENGTH_SHORT).show();	
					curPassEdit.requestFocus();
					return;
				}else if(!curPass.equals(safe_pass)){
					Toast.makeText(page.context, AppState.translate("当前密码错误"),Toast.LENGTH_SHORT).show();	
					curPassEdit.requestFocus();
					return;
				}
				EditText newPassEdit=(EditText)dialog.findViewById(R.id.m_newpass);
				String newPass1=newPassEdit.getText().toString().trim();
				if(newPass1.length()==0){
					Toast.makeText(page.context, AppState.translate("请输入新密码"),Toast.LENGTH_SHORT).show();	
					newPassEdit.requestFocus();
					return;
				}
				EditText newPassEdit1=(EditText)dialog.findViewById(R.id.m_repass);
				String newPass2=newPassEdit1.getText().toString().trim();
				if(newPass2.length()==0){
					Toast.makeText(page.context, AppState.translate("请输入确认新密码"),Toast.LENGTH_SHORT).show();	
					newPassEdit1.requestFocus();
					return;
				}			
				if(!newPass1.equals(newPass2)){
					Toast.makeText(page.context, AppState.translate("两次新密码不相同"),Toast.LENGTH_SHORT).show();	
					newPassEdit1.requestFocus();
					return;
				}	
				// The input dialog closes before the confirmation appears, and the radio button
				// and new password are handed to the positive-button listener.
				dialog.dismiss();	
				if(AppState.showMode == 0){
					builder=new AlertDialog.Builder(AppState.context,AlertDialog.THEME_DEVICE_DEFAULT_DARK);		
				}else{
					builder=new AlertDialog.Builder(AppState.context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);		
				}				         	
				builder .setTitle(AppState.translate("提示"));
				if(chagePassKind){
					builder.setMessage(AppState.translate("您确定要修改交易密码吗?"));
				}else{
					builder.setMessage(AppState.translate("您确定要修改资金密码吗?"));
				}				
				// The confirmation cannot be cancelled, so it ends only through its two buttons.
				builder.setCancelable(false);
				builder.setPositiveButton(AppState.translate("确定"),new ConfirmClickListener(this, radioButton,newPass1,1));
				builder.setNegativeButton(AppState.translate("取消"),new DialogDismissClickListener(6,this));
				alertDialog= builder.create();
				localWindow=alertDialog.getWindow();
				if(AppState.showMode == 0){
					localWindow.setBackgroundDrawableResource(R.color.r_aa_back);
				}else{
					localWindow.setBackgroundDrawableResource(R.color.w_aa_back);
				}		
				// Button colours are set after show() because AlertDialog creates its buttons only
				// then, and getButton returns null before that.
				alertDialog.show();  
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppState.textColor); 	    	
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppState.textColor); 	                        
			}
			break;
		case 4:
			i=page.selectedIndex;
			if(i != -1){
				AppState.stockMain.setStatusBarColor(i);
			}
			dialog.dismiss();	
			break;
		case 5:
			 i=v.getId();
			if(i == R.id.qh_win_reset){
				// Reset writes zero formatted with each market's digit count into both the win and
				// loss fields, so digit 2 gives "0.00". winEdits, lossEdits and AppState.markets
				// must be index-aligned, and markets must be at least as long as winEdits.
				for(i=0;i <page.winEdits.size();i++){                      //设定默认值0
					market=((QHMarket)AppState.markets.get(i));
					format="%."+market.digit+"f";
					TextView text=((EditText)page.winEdits.get(i));
					String content=String.format(format,0.0F);
					text.setText(content);
					((EditText)page.lossEdits.get(i)).setText(content);				 								
				}			
			}else if(i == R.id.zz_ok){
				dialog.dismiss();
			}else if(i == R.id.qh_win_ok){
				int userID=AppState.userInfo.Id;
				// Records are packed little-endian into a 1 MiB scratch buffer, and len tracks how
				// many bytes were written. put throws BufferOverflowException if the records
				// exceed that size.
				ByteBuffer byteBuffer=ByteBuffer.allocate(1048576);	
				byteBuffer.order(ByteOrder.LITTLE_ENDIAN);	
				int len=0;
				for(i=0;i<page.winEdits.size();i++){
					market=((QHMarket)AppState.markets.get(i));
					int marketID=market.id;					
					String data=((EditText)page.winEdits.get(i)).getText().toString();
					// Empty or non-positive values are skipped, so only set limits are sent, as
					// kind 0 for the win field and kind 1 for the loss field. For example, win "5"
					// with an empty loss on one market yields one kind-0 record.
					double value =0;
					if(data.length() > 0){
						value=AppState.toNumber(data);
					}
					if(value>0){
						byte[] bytes=JniStruct.GetUserSetInfo(0,marketID,userID,data);			
						byteBuffer.put(bytes);
						len +=bytes.length;
					}						
					data=((EditText)page.lossEdits.get(i)).getText().toString();
					value =0;
					if(data.length() > 0){
						value=AppState.toNumber(data);
					}
					if(value>0){
						byte[] bytes=JniStruct.GetUserSetInfo(1,marketID,userID,data);			
						byteBuffer.put(bytes);
						len +=bytes.length;
					}					
				}	
				if(len>0){
					// The buffer is rewound so exactly the len written bytes are copied into the
					// message.
					byteBuffer.position(0);	
					byte bytes[]=new byte[len];
					byteBuffer.get(bytes);
					QuoteRequester configHolder=AppState.tradeClient;
					if(configHolder != null){
						configHolder.sendTypeBytes(MessageType.EditUserSet,bytes);
					}
				}	
				// If no positive value was entered, a single kind -1 record with market 0 and
				// value "0" is sent instead, so clearing every field still produces a message. The
				// dialog closes whether or not a trade client exists.
				if(len==0){
					byte[] bytes1=JniStruct.GetUserSetInfo(-1,0,userID,"0");	
					Log.d("StockLib", bytes1.toString());
					QuoteRequester configHolder=AppState.tradeClient;
					if(configHolder != null){
						configHolder.sendTypeBytes(MessageType.EditUserSet,bytes1);				 											
					}	
				}
				dialog.dismiss();
			}	
			break;
		case 6:
			i=page.selectedIndex;
			if(i != -1){
				AppState.stockMain.setStatusBarColor(i);
			}	
			dialog.dismiss();
			break;
		case 7:
			i=v.getId();
			if(i == R.id.qh_select_code_ok){
				dialog.dismiss();
			}else{			    
				// Each code row must carry its index as an Integer tag, and a null tag would fail
				// on unboxing. Indexes outside mQuoteWholes are ignored and leave the dialog open.
				MiniTapAPIQuoteWhole [] arrays=page.mQuoteWholes;
				if( arrays!= null){
					i=arrays.length;
					int index=(Integer) v.getTag(); 
					if(index>-1 && index<i){ 
						// If the trading page is not yet registered globally, it is first stored
						// in AppState.whMainPage and stockTrade and page 2 is shown. The quote is
						// then loaded and tab 1 selected, which is why the globals must be set
						// before those calls.
						if(AppState.whMainPage != null){						
							page.updateQuote(page.mQuoteWholes[index]);
						}else{	
							AppState.whMainPage = AppState.stockMain.whPage;
							AppState.stockTrade = AppState.whMainPage.mPanel5;
							AppState.stockMain.showPage(2);	
							AppState.whMainPage.updateQuote(page.mQuoteWholes[index]);
							AppState.whMainPage.showTab(1);
						}					
						dialog.dismiss();
					}
				}				
			}				   
			break;
		default:
			dialog.dismiss();
			break;
		}	
	}
}
