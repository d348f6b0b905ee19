/*
 * Builds the account page and keeps it in step with shared AppState. The constructor inflates the
 * layout, binds the text views, makes this view the click handler for six menu entries, applies
 * the theme and calls refresh once. refresh reads loginTime, userInfo, userFund and tradeClient
 * from AppState and is public so it can be run again when they change. onClick sends each entry to
 * a dialog on AppState.stockMain.whPage or to another activity, and routes the user to login or
 * registration first when a prerequisite is missing.
 */
package com.example.trade;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.camera.RegisterActivity;
import com.example.mystruct.TUserFund;
import com.example.mystruct.TUserInfo;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Account page: login duration, user name and nick, funds, and the account menu. showMode 0
 * inflates the _b layout and any other value inflates _w.
 */
public class MainPage4 extends LinearLayout implements View.OnClickListener {

	public final TextView userIdText;
	public final TextView userNickText;
	public final TextView fundsText;
	public final TextView netStatusText;
	public final TextView timesText;
	
	/**
	 * login1Layout is shown while no user is logged in and login2Layout while one is; refresh
	 * keeps exactly one of them visible.
	 */
	public final LinearLayout login1Layout;
	public final LinearLayout login2Layout;

	public MainPage4(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);

		View v;

		if (AppState.showMode == 0)
			v = inflater.inflate(R.layout.mainpage4_b, null);
		else
			v = inflater.inflate(R.layout.mainpage4_w, null);

		// The inflated layout has no parent, so it only joins the view tree here with
		// AppState.fillParams.
		addView(v, AppState.fillParams);

		userIdText = (TextView) v.findViewById(R.id.mainpage5_userid);
		userNickText = (TextView) v.findViewById(R.id.mainpage5_usernick);
		fundsText = (TextView) v.findViewById(R.id.mainpage5_kcfunds);
		TextView version = (TextView) v.findViewById(R.id.mainpage5_version);

		netStatusText = (TextView) v.findViewById(R.id.mainpage5_netstatus);
		timesText = (TextView) v.findViewById(R.id.mainpage5_times);

		version.setText("V" + AppState.version);
		
		login1Layout = (LinearLayout)v.findViewById(R.id.mainpage5_login1);
		login2Layout = (LinearLayout)v.findViewById(R.id.mainpage5_login2);

		// Every menu entry shares this one listener, and onClick tells them apart by view id.
		OnClickListener listener = this;
		v.findViewById(R.id.mainpage5_payin).setOnClickListener(listener);
		v.findViewById(R.id.mainpage5_payout).setOnClickListener(listener);
		v.findViewById(R.id.mainpage5_userinfo).setOnClickListener(listener);
		v.findViewById(R.id.mainpage5_zzlist).setOnClickListener(listener);
		v.findViewById(R.id.mainpage5_pass).setOnClickListener(listener);
		v.findViewById(R.id.mainpage5_exit).setOnClickListener(listener);

		// The theme is applied after every child has been looked up, then refresh fills the views
		// from the current AppState.
		AppState.applyTheme(v);
		refresh();
	}

	public final void refresh() {
		
		// With no loginTime the duration text keeps whatever it showed before.
		if (AppState.loginTime != null) {
			Calendar ca1 = new GregorianCalendar();
			
			ca1.setTime(AppState.loginTime);
			
			GregorianCalendar ca2 = new GregorianCalendar();
			Date ct = ca2.getTime();
			// Both instants are cut to whole seconds before subtracting, so ms holds elapsed
			// seconds, not milliseconds.
			long ms = ct.getTime() / 1000;
			
			ms -= (ca1.getTime().getTime() / 1000);

			// Example: 3725 seconds gives h = 1, m = 2, s = 5 and the text "1 小时 2 分 5 秒"; 59
			// seconds gives only "59 秒", since zero hours and minutes are left out.
			int h = (int) (ms / 3600);
			int m = (int) (ms % 3600 / 60);
			int s = (int) (ms % 60);

			String timeinfo = "";

			if (h > 0)
				timeinfo += h + " 小时 ";

			if (m > 0)
				timeinfo += m + " 分 ";

			timeinfo += s + " 秒";

			timesText.setText(AppState.translate(timeinfo));
		}

		// 刷新用户

		TUserInfo ui;
		TUserFund uf;

		ui = AppState.userInfo;
		uf = AppState.userFund;
		
		// With no user info the page falls back to the logged-out layout with blank name fields,
		// zero funds and the disconnected status, and stops there.
		if (ui == null) {
			login1Layout.setVisibility(View.VISIBLE);
			login2Layout.setVisibility(View.GONE);
			userIdText.setText("");
			userNickText.setText("");
			fundsText.setText("$ 0.00");
			String msg = AppState.translate("已断开");
			netStatusText.setText(msg);
			return;
		}
		
		login2Layout.setVisibility(View.VISIBLE);
		login1Layout.setVisibility(View.GONE);
		// Even with user info present, the status depends only on whether tradeClient exists.
		netStatusText.setText(AppState.translate(AppState.tradeClient != null ? "已连接" : "已断开"));

		userIdText.setText(AppState.userInfo.UserName);
		userNickText.setText(AppState.userInfo.UserNick);
		// Without fund data the funds text keeps its previous value, which may still be the "$
		// 0.00" set while logged out.
		if (uf == null)
			return;
		fundsText.setText(String.format("$ %.2f", uf.UserFunds));
	}

	/**
	 * Every entry except exit needs AppState.tradeClient; without it showLogin(1) runs and nothing else
	 * happens.
	 */
	@Override
	public final void onClick(View v) {
		Intent i;
		switch (v.getId()) {

		case R.id.mainpage5_userinfo:

			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(1);
				return;
			}
			
			AppState.stockMain.whPage.showUserInfoDialog();
			break;
			
		case R.id.mainpage5_payin:

			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(1);
				return;
			}

			// An empty safe_pass sends the user to RegisterActivity instead of the pay-in screen,
			// and registerOpened records that this screen was opened.
			if (AppState.userInfo.safe_pass.length() == 0) {
				AppState.registerOpened = true;
				AppState.stockMain.startActivity(new Intent(AppState.context, RegisterActivity.class));
				return;
			}

			// 更新出入金地址
			if (AppState.tradeClient != null) {
				// The pay URL and bank info requests go out first, and the 100 ms pause comes
				// before the pay-in activity starts.
				AppState.tradeClient.sendType(MessageType.PayUrl);
				AppState.tradeClient.sendTypeString(MessageType.BANKINFO, "0");
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			i = new Intent(AppState.context, gp_tradepayin.class);
			AppState.context.startActivity(i);
			break;

		case R.id.mainpage5_payout:
			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(1);
				return;
			}

			if (AppState.userInfo.safe_pass.length() == 0) {
				AppState.registerOpened = true;
				AppState.stockMain.startActivity(new Intent(AppState.context, RegisterActivity.class));
				return;
			}

			// Pay-out needs both safe_pass and FundPss to be non-empty; either one missing opens
			// RegisterActivity.
			if (AppState.userInfo.FundPss.length() == 0) {
				AppState.registerOpened = true;
				AppState.stockMain.startActivity(new Intent(AppState.context, RegisterActivity.class));
				return;
			}

			i = new Intent(AppState.context, gp_tradepayout.class);
			AppState.context.startActivity(i);
			break;

		case R.id.mainpage5_zzlist:
			
			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(1);
				return;
			}
			i = new Intent(AppState.context, gp_tradebank.class);
			AppState.context.startActivity(i);
			
			break;
			
		case R.id.mainpage5_pass:
			
			if (AppState.tradeClient == null) {
				AppState.stockMain.showLoginDialogAlt(1);
				return;
			}
			
			AppState.stockMain.whPage.showChangePassDialog();
			break;
			
		case R.id.mainpage5_exit:
			// Exit needs no tradeClient, so it works while logged out.
			AppState.stockMain.confirmExit();
			break;
		}
	}
}
