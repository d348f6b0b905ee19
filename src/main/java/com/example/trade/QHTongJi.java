/*
 * Shows a list panel with its rows rendered by a ViewBinderHelper built with code 5, plus a
 * start-date field that opens set to today. TongJiClickListener instances with codes 0 and 1 are
 * attached to the date button and to the start-date area. The layout variant follows the global
 * display mode.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

@SuppressLint("NewApi")
public class QHTongJi extends LinearLayout{

	public QHTongJi(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		if(AppGlobals.AppState.showMode == 0)
			rootView =  mInflater.inflate(R.layout.qhtongji_b, null);
		else
			rootView =  mInflater.inflate(R.layout.qhtongji_w, null);		
		
		addView(rootView,AppGlobals.AppState.fillParams);
		
		statList = (QH_Comm_ListView) rootView.findViewById(R.id.qh_tongji_list);
		statList.adapter.itemRenderer = new ViewBinderHelper(5, this);
	
		((TextView)rootView.findViewById(R.id.qh_tj_date)).setOnClickListener(new TongJiClickListener(this,0));
		
		// The start date shows today's date as yyyy-MM-dd, with the month shifted from zero-based;
		// a day of 5 prints as "05".
		startDateView = (TextView) rootView.findViewById(R.id.qhgetlist_startdate);
		Calendar c = Calendar.getInstance();
		
		int year  = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day   = c.get(Calendar.DAY_OF_MONTH);
		
		startDateView.setText(String.format("%04d-%02d-%02d", year, month, day));
		
		((LinearLayout)rootView.findViewById(R.id.QHStartDate)).setOnClickListener(new TongJiClickListener(this, 1));
	}
	
	/**
	 * Field initializers run before the constructor body, so this null does not override the
	 * context assigned there.
	 */
	public Context context = null;
	public final View rootView;
	public final QH_Comm_ListView statList;
	public final TextView startDateView;
	/**
	 * Starts empty; nothing in this class writes to it.
	 */
	public String dateText = "";
}
