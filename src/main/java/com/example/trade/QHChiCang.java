/*
 * Shows the open-position list and builds the stop-loss / take-profit dialog for a single
 * position. showStopDialog resets the per-dialog state (gitId, path, contractNo, miniPrice,
 * priceDigits, conditions), looks up the market's price step and digits, and loads the position's
 * existing mode-2 condition orders into the dialog list. It also adds a row for any quantity not
 * yet covered. The row holder and button listener receive this instance and the held quantity.
 * adjustConditions keeps conditions aligned with the dialog adapter's rows and brings their num
 * total back to the held quantity.
 */
package com.example.trade;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.example.mystruct.QHCond;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHMarket;

import com.example.trade.AppGlobals.AppState;
import app.dialog.BackKeyListener;
import app.dialog.CancelListener;
import condlist.CondListItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// 持仓界面
public class QHChiCang extends LinearLayout {
	
	public final View contentView;
	public final QH_Comm_ListView listView;
	
	public Context context = null;

	public final HashMap entryMap = new HashMap();
	public final HashMap priceMap = new HashMap();

	/**
	 * Holds the QHCond rows of the open dialog in display order; each row's time is its index.
	 */
	public final ArrayList conditions = new ArrayList();
	
	/**
	 * priceDigits and miniPrice start each dialog at 2 and 1, and stay at those values when no
	 * market matches the position.
	 */
	public int priceDigits = 2;

	public int gitId = 0;
	public double miniPrice = 1;
	public int path = 0;
	public String contractNo = "";
	
	public QHChiCang(Context context) {
		super(context);

		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (AppState.showMode == 0)
			contentView = inflater.inflate(R.layout.qhchicang_b, null);
		else
			contentView = inflater.inflate(R.layout.qhchicang_w, null);
		
		addView(contentView, AppState.fillParams);
		
		listView = (QH_Comm_ListView) contentView.findViewById(R.id.qhchicang_list1);
		// Position rows are bound by ViewBinderHelper in mode 1.
		listView.adapter.itemRenderer = new ViewBinderHelper(1, this);
	}
	
	// 条件单列表数据发生变化时调整单量
	public final void adjustConditions(QH_Comm_ListView listView, int nHaveCount, QHCond cond)
	{
		QHCond condition;
		
		// Renumbers time to each row's index and sums num, then brings that sum back to
		// nHaveCount. With no rows left (the only row deleted), cond stands in for the last row.
		int nCheckCount = 0;
		
		for (int i = 0; i < conditions.size(); ++i)
		{
			condition = (QHCond) conditions.get(i);
			condition.time = i;
			nCheckCount += condition.num;
		}
		
		// 可用数量大于当前数量
		if (nCheckCount < nHaveCount)
		{
			boolean notSupport = false;
			condition = conditions.isEmpty() ? cond : (QHCond) conditions.get(conditions.size() - 1);
			
			if (condition.equals(cond))
				notSupport = true;
			
			if (!(condition.price1 < 0.0001 && condition.price2 < 0.0001))
				notSupport = true;
			
			if (!notSupport)
			{
				condition.num += nHaveCount - nCheckCount;
				listView.adapter.notifyDataSetChanged();
			}
			else
			{
				// The new row copies checkmode1, checkmode2 and tradeprice from cond; in
				// showStopDialog these carry the position id, priceDigits and miniPrice.
				QHCond newCond = new QHCond();
				newCond.CondID = 0;
				newCond.time = conditions.size();
				newCond.num = nHaveCount - nCheckCount;
				newCond.start = 1;
				newCond.mode = 2;
				newCond.checkmode1 = cond.checkmode1;
				newCond.price1 = 0;
				newCond.price2 = 0;
				newCond.path = cond.path;
				newCond.checkmode2 = cond.checkmode2;
				newCond.tradeprice = cond.tradeprice;
				
				listView.add(newCond);
				conditions.add(newCond);
			}
		}
		
		// Too much is covered, so cond is cut back or the last row gives up room. Example: rows
		// [3, 4], cond is row 0 raised so nCheckCount is 7, and nHaveCount is 5. The last row is
		// price-less, so nMaxNum = 5 - 4 + 4 = 5. Since 5 > 3, the last row shrinks to 2.
		if (nCheckCount > nHaveCount)
		{
			int nIndex = conditions.size() - 1;
			
			condition = (QHCond) conditions.get(nIndex);
			
			if (cond.equals(condition))
				cond.num = nHaveCount - (nCheckCount - cond.num);
			else
			{
				boolean notSupport = false;
				
				if (!(condition.price1 < 0.0001 && condition.price2 < 0.0001))
					notSupport = true;
				
				// When the last row has a price, it is kept as is and cond alone shrinks to what
				// the other rows leave: in the example, 5 - 4 = 1.
				if (notSupport)
					cond.num = nHaveCount - (nCheckCount - cond.num);
				else
				{
					int nMaxNum = nHaveCount - (nCheckCount - cond.num) + condition.num;
					int nUseNum = cond.num;
					
					// If cond wants at least nMaxNum, for example 6 in the same case (nMaxNum 5),
					// the last row is removed and cond is capped at 5.
					if (nMaxNum > nUseNum)
					{
						condition.num = nMaxNum - nUseNum;
						nUseNum = cond.num;
					}
					else
					{
						// The row leaves the adapter items and conditions at the same index,
						// keeping both aligned, and cond takes all the room left.
						listView.adapter.items.remove(nIndex);
						listView.adapter.notifyDataSetChanged();
						conditions.remove(nIndex);
						nUseNum = nMaxNum;
					}
					
					cond.num = nUseNum;
				}
			}
			
			listView.adapter.notifyDataSetChanged();
		}
	}
	
	// 为持仓商品创建止损止盈
	public final void showStopDialog(final QHGit msg) {
		// Rows from a previously opened dialog are dropped before this position is set up.
		conditions.clear();
		AppState.currentPriceView = null;

		miniPrice = 1;
		priceDigits = 2;

		gitId = msg.id;
		final int nHaveCount = msg.keyong;
		int nCheckCount = 0;
		path = msg.path;
		contractNo = msg.contract_no;

		// 确定最小价格步长
		for (Map.Entry entry : (Set<Map.Entry>) AppState.markets.entrySet()) {
			QHMarket market = (QHMarket) entry.getValue();
			
			// 查找商品市场代码
			if (msg.china_name.indexOf(market.china_name)>-1) {
				miniPrice = market.miniprice;
				priceDigits = market.digit;
				break;
			}
		}
		
		// 最小价格步长定义完毕
		
		Dialog dialogSet_st = new Dialog(context, R.style.CustomDialog);
		Window dlgWindow;
		
		// 设置对话框内容
		if (AppState.showMode == 0)
			dialogSet_st.setContentView(R.layout.st_winlost_b);
		else
			dialogSet_st.setContentView(R.layout.st_winlost_w);
		
		dlgWindow = dialogSet_st.getWindow();
		dlgWindow.setWindowAnimations(R.style.NoAnimationDialog);
		
		AppState.applyTheme(dlgWindow.getDecorView());

		EditText data = (EditText)dialogSet_st.findViewById(R.id.st_cond_value);
		// currentPriceView now points into this dialog and was set to null at the start.
		AppState.currentPriceView = (TextView)dialogSet_st.findViewById(R.id.st_cond_newprice);

		TextView title = (TextView)dialogSet_st.findViewById(R.id.st_cond_title);
		String dingtitle = msg.contract_no;
		if (path == 0)
			dingtitle += " 买 ";
		else
			dingtitle += " 卖 ";

		dingtitle += " 设置止损止盈";
		title.setText(AppState.translate(dingtitle));
		
		// 按钮
		TextView back = (TextView)dialogSet_st.findViewById(R.id.qh_cond_end_back);
		if (back != null)
			back.setOnClickListener(new DialogButtonListener(this, dialogSet_st, 4));
		
		QH_Comm_ListView stListView = (QH_Comm_ListView) dialogSet_st.findViewById(R.id.st_cond_list);

		// The row holder gets this instance and nHaveCount, so it can reach the shared conditions
		// list and adjustConditions.
		stListView.adapter.itemRenderer = new CondListItemHolder(this, stListView, nHaveCount);
		
		//取消，删除，新增按钮点击事件监听
		Button back_Btn = (Button)dialogSet_st.findViewById(R.id.st_cond_back);
		Button del_Btn = (Button)dialogSet_st.findViewById(R.id.st_cond_del);
		Button add_Btn = (Button)dialogSet_st.findViewById(R.id.st_cond_add);

		CondButtonListener btnclk = new CondButtonListener(this, dialogSet_st, nHaveCount, stListView, data);
		OnClickListener listener = btnclk;
		back_Btn.setOnClickListener(listener);
		del_Btn.setOnClickListener(listener);
		add_Btn.setOnClickListener(listener);

		conditions.clear();

		if (AppState.condOrders != null) {
			for (int i = 0; i < AppState.condOrders.length; ++i) {
				QHCond condition = AppState.condOrders[i];
				
				// Only mode-2 orders whose checkmode1 equals this position's id belong to the
				// dialog. Their num values add up to the quantity already covered.
				if (condition.mode == 2 && condition.checkmode1 == gitId) {
					nCheckCount += condition.num;
					
					QHCond destCond = new QHCond();
					destCond.CondID = condition.CondID;
					destCond.time = conditions.size();
					destCond.mode = condition.mode;
					destCond.num = condition.num;
					destCond.path = msg.path;
					destCond.checkmode1 = condition.checkmode1;
					destCond.start = condition.start;
					destCond.price1 = condition.price1;
					destCond.price2 = condition.price2;
					// checkmode2 and tradeprice are filled with this market's digit count and
					// price step, not with the stored order's values.
					destCond.checkmode2 = priceDigits;
					destCond.tradeprice = miniPrice;
					
					stListView.add(destCond);
					conditions.add(destCond);
				}
			}
		}

		// Example: keyong 10 with existing orders of 4 and 3 adds a price-less row of 3. If the
		// existing orders already cover 10 or more, no row is added.
		if (nHaveCount > nCheckCount) {
			QHCond destCond = new QHCond();

			destCond.time = conditions.size();
			destCond.num = nHaveCount - nCheckCount;
			destCond.start = 1;
			destCond.mode = 2;
			destCond.checkmode1 = gitId;
			destCond.price1 = 0;
			destCond.price2 = 0;
			destCond.path = msg.path;
			destCond.checkmode2 = priceDigits;
			destCond.tradeprice = miniPrice;
			destCond.CondID = 0;
			
			stListView.add(destCond);
			conditions.add(destCond);
		}
		
		WindowManager.LayoutParams lp = dlgWindow.getAttributes();
		
		// 设置显示位置
		dlgWindow.setGravity(Gravity.CENTER);
		
		// 设置横坐标
		lp.x = 0;
		// 设置纵坐标
		lp.y = 0;
		// 设置宽度
		lp.width = (int)(AppState.screenWidth * 0.95);
		// 设置高度
		lp.height = (int)(AppState.screenHeight * 0.5);
		lp.flags = 2;
		lp.dimAmount = 0.7f;
		dlgWindow.setAttributes(lp);
		
		// 捕获返回键
		dialogSet_st.setOnKeyListener(new BackKeyListener(dialogSet_st, 1));
		// 捕获取消操作
		dialogSet_st.setOnCancelListener(new CancelListener(dialogSet_st, 1));

		dialogSet_st.show();
	}
}
