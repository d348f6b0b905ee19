package com.example.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

import java.util.ArrayList;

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

	public final ArrayList items = new ArrayList();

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
}
