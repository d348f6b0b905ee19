/*
 * Shows twelve account-fund values on the query page. The constructor looks up the twelve
 * TextViews by valueViewIds and blanks them. refreshValues formats each AppState.userFund figure
 * in the order of labels, with the local clock time last, and writes each string to the view at
 * the same index.
 */
package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.TUserFund;

import com.example.trade.AppGlobals.AppState;

import java.util.ArrayList;
import java.util.Calendar;

// 查询界面
public class QHFind extends LinearLayout
{
	public final View contentView;
	
	// 资金数值
	public final ArrayList valueViews = new ArrayList();
	
	/**
	 * Index i of valueViewIds, labels and the values built in refreshValues must refer to the same
	 * figure.
	 */
	public final int[] valueViewIds = 
		{
			R.id.qh_fund_1,
			R.id.qh_fund_2,
			R.id.qh_fund_3,
			R.id.qh_fund_4,
			R.id.qh_fund_5,
			R.id.qh_fund_6,
			R.id.qh_fund_7,
			R.id.qh_fund_8,
			R.id.qh_fund_9,
			R.id.qh_fund_10,
			R.id.qh_fund_11,
			R.id.qh_fund_12
		};

	public final String[] labels = 
		{
			"资金结余",
			"动态权益",
			"可用资金",

			"占用保证金",
			"优先资金",
			"风险度",
			
			"持仓盈亏",
			"平仓盈亏",
			"手续费",
			
			"出入金",
			"劣后资金",
			"更新时间",
		};
	
	public QHFind(Context context)
	{
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (AppState.showMode == 0)
			contentView = inflater.inflate(R.layout.qhfind_b, null);
		else
			contentView = inflater.inflate(R.layout.qhfind_w, null);
		
		addView(contentView, AppState.fillParams);
		
		for (int i = 0; i < valueViewIds.length; ++i)
		{
			final TextView textView = (TextView) contentView.findViewById(valueViewIds[i]);
			textView.setText("");
			valueViews.add(textView);
		}
	}
	
	// 刷新界面数值
	public final void refreshValues()
	{
		final ArrayList values = new ArrayList();
		
		final TUserFund fund = AppState.userFund;
		
		// With no fund data the views keep their last text, or stay blank after construction.
		if (fund == null) return;
		
		values.add(String.format("%.2f", fund.Jc));
		values.add(String.format("%.2f", fund.FloatFund));
		values.add(String.format("%.2f", fund.KyFunds));
		
		values.add(String.format("%.2f", fund.ZyFunds));
		values.add(String.format("%.2f", fund.SysFunds));
		// Fxd is scaled by 100, so 0.1234 is shown as "12.34%".
		values.add(String.format("%.2f%%", fund.Fxd * 100));
		
		values.add(String.format("%.2f", fund.GitFloat));
		values.add(String.format("%.2f", fund.Pcyk));
		// Fees are shown without sign.
		values.add(String.format("%.2f", Math.abs(fund.Fees)));
		
		values.add(String.format("%.2f", fund.PayOut));
		values.add(String.format("%.2f", fund.UserFunds));
		
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		// The final entry is the device's local time of this refresh as HH:mm:ss, not a time taken
		// from the fund data.
		values.add(String.format("%02d:%02d:%02d", hour, minute, second));
		
		// The loop runs over labels.length, so values must hold at least twelve entries, one per
		// view.
		for (int i = 0; i < labels.length; ++i) 
		{
			((TextView)valueViews.get(i)).setText((CharSequence) values.get(i));
		}
	}
}
