/*
 * Shows a list panel inflated from one of two layouts chosen by the global display mode, with rows
 * rendered by a ViewBinderHelper built with code 4 and this panel.
 */
package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class QHToDay extends LinearLayout{

	/**
	 * Fourteen labels read by position; entries 3 and 4 hold the same text and entry 10 is empty.
	 */
	public final String [] orderTypeNames = new String[]{"手工下单","系统强平","自动止损止盈","定时平仓","定时平仓","跟单下单","跟单定时","跟单爆仓","跟单止损止盈","过夜平仓","","条件下单","止损止盈","百分比强平"};
	public QHToDay(Context context) {
		super(context);
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		if(AppGlobals.AppState.showMode == 0)
			rootView =  mInflater.inflate(R.layout.qhtoday_b, null);
		else
			rootView =  mInflater.inflate(R.layout.qhtoday_w, null);		
		
		addView(rootView,AppGlobals.AppState.fillParams);
		
		orderList = (QH_Comm_ListView) rootView.findViewById(R.id.qh_today_list);
		orderList.adapter.itemRenderer = new ViewBinderHelper(4, this);	
	}
	
	public final View rootView;
	public final QH_Comm_ListView orderList;
	public final ArrayList items = new ArrayList();

}
