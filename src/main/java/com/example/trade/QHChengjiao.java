/*
 * Hosts the trade (成交) list: it inflates the themed layout and gives its list adapter a
 * ViewBinderHelper built with mode 0 and this view.
 */
package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.example.trade.AppGlobals.AppState;

public class QHChengjiao extends LinearLayout
{
	public final View contentView;
	public final QH_Comm_ListView listView;

	public QHChengjiao(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (AppState.showMode == 0)
			contentView = inflater.inflate(R.layout.qhchengjiao_b, null);
		else
			contentView = inflater.inflate(R.layout.qhchengjiao_w, null);
		
		addView(contentView, AppState.fillParams);
		listView = (QH_Comm_ListView) contentView.findViewById(R.id.chengJiaoListView1);
		// ViewBinderHelper is given mode 0 here, while QHChiCang uses mode 1.
		listView.adapter.itemRenderer = new ViewBinderHelper(0, this);
	}
}
