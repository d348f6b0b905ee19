package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.QHBangOwerInfo;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Ranking page. One RankingClickListener handles the cancel button, the mode title and the
 * checkbox.
 */
public class QHRanking extends LinearLayout {

	public Context context = null;
	public LayoutInflater inflater = null;
	public TextView rankMode = null;
	public final LinearLayout rankList;

	public int rankType = 0;

	public final ArrayList<QHBangOwerInfo> items = new ArrayList<QHBangOwerInfo>();

	public final String[] modeTitles = 
	{
		"当日排行",
		"昨日排行",
		"本周排行",
		"上周排行",
		"上月排行",
		"上3月排行",
	};
	
	public QHRanking(Context context) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(context);

		View v = inflater.inflate(R.layout.qhranking,
				null);

		addView(v, AppState.fillParams);

		View.OnClickListener listener = new RankingClickListener(this, 0); 

		rankList = (LinearLayout) v.findViewById(R.id.qh_rank_list);
		
		v.findViewById(R.id.qh_cancel_dan)
				.setOnClickListener(listener);

		rankMode = (TextView) v.findViewById(R.id.qh_rank_mode);
		// Starts on modeTitles[0], matching rankType 0. The ▼ marks the title as a selector.
		rankMode.setText(AppState.translate(modeTitles[0]) + " ▼");
		rankMode.setOnClickListener(listener);
		((CheckBox)v.findViewById(R.id.qh_rank1)).setOnClickListener(listener);
	}

	/** Asks for the ranking of the period rankType (index into modeTitles), sent as decimal text. */
	public final void requestRank() {
		if (AppState.tradeClient != null)
			AppState.tradeClient.sendTypeString(MessageType.BangDan, "" + rankType);
	}

	/** The BangDan answer (StockMessageHandler): fills items and the rows, reversed while the box is ticked. */
	public final void setRankList(QHBangOwerInfo[] list) {
		items.clear();
		if (list != null)
			Collections.addAll(items, list);
		CheckBox reverse = (CheckBox) findViewById(R.id.qh_rank1);
		// The box's listener reverses items and rebuilds every row, so items go in reversed
		// unless the box is ticked.
		if (!reverse.isChecked())
			Collections.reverse(items);
		new RankingClickListener(this, 0).onClick(reverse);
	}
}
