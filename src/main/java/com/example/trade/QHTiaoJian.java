/*
 * Builds a condition-order panel from one of two layouts chosen by the global display mode, and
 * opens a dialog to create or edit a condition order. showCondDialog fills the dialog either from
 * the main page's current contract and its live quote (when cond is null) or from the given
 * QHCond. It then hands every input control and cond to one ConditionOrderListener, which receives
 * all the dialog's button clicks. Each call writes contractNo and modeRadio on this instance, and
 * rewrites priceStep and priceFormat only when a stock entry is found, so those fields otherwise
 * keep earlier values.
 */
package com.example.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHStockBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class QHTiaoJian extends LinearLayout implements DatePickerDialog.OnDateSetListener{

	public String contractNo = "";
	public MiniTapAPIQuoteWhole []quotes = null;
	/**
	 * Defaults of two decimals and a 0.01 step, used until a stock's Digit replaces them.
	 */
	public String priceFormat = "%.2f";
	public double priceStep = 0.01f;
	
	public QHTiaoJian( Context context) {
		super(context);

		this.context = context;
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		// showMode 0 selects the _b layout and any other value the _w layout; the dialog below
		// makes the same choice.
		if(AppGlobals.AppState.showMode == 0)
			rootView =  mInflater.inflate(R.layout.qhtiao_b, null);
		else
			rootView =  mInflater.inflate(R.layout.qhtiao_w, null);	
		
		addView(rootView,AppGlobals.AppState.fillParams);
			
		conditionList = (QH_Comm_ListView) rootView.findViewById(R.id.qhchicang_list1);
		// The list's rows are rendered by a ViewBinderHelper built with code 2 and this panel.
		conditionList.adapter.itemRenderer = new ViewBinderHelper(2, this);
		// One listener instance is shared by the five buttons, so it must tell them apart by the
		// clicked view.
		OnClickListener R1 = new ActionClickListener(this, 0);
		((TextView)rootView.findViewById(R.id.qh_cdbtn20)).setOnClickListener(R1);
		((TextView)rootView.findViewById(R.id.qh_cdbtn21)).setOnClickListener(R1);
		((TextView)rootView.findViewById(R.id.qh_cdbtn22)).setOnClickListener(R1);
		((TextView)rootView.findViewById(R.id.qh_cdbtn23)).setOnClickListener(R1);
		((TextView)rootView.findViewById(R.id.qh_cdbtn24)).setOnClickListener(R1);
	}

	/**
	 * Field initializers run right after super(context) and before the constructor body, so this
	 * null does not undo the assignment made in the constructor.
	 */
	public Context context = null;
	public final View rootView;
	public final QH_Comm_ListView conditionList;
	public final ArrayList conditionItems = new ArrayList();
	public final ArrayList pendingItems = new ArrayList();
	public final ArrayList selectedItems = new ArrayList();
	
	public int selectedIndex = 0;
	public LinearLayout contentLayout = null;
	public RadioButton modeRadio = null;

	public final void showCondDialog(final QHCond cond) {
		
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		if(AppGlobals.AppState.showMode == 0)
			dialog.setContentView(R.layout.qhaddcond_dialog_b);
		else
			dialog.setContentView(R.layout.qhaddcond_dialog_w);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.NoAnimationDialog);
		AppGlobals.AppState.applyTheme(window.getDecorView());

		final EditText priceEdit = (EditText) dialog.findViewById(R.id.qh_cond_price1);

		final EditText numEdit = (EditText) dialog.findViewById(R.id.qh_cond_num);

		final LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.qh_cond_mode_board1);
		final LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.qh_cond_mode_board2);
		
		final TextView codeTxt = (TextView) dialog.findViewById(R.id.qh_cond_code);
		final TextView dateTxt = (TextView) dialog.findViewById(R.id.qh_cond_date_str);
		final TextView timeTxt = (TextView) dialog.findViewById(R.id.qh_cond_time_str);
		
		// Kept on the field rather than in a local, so it points at the mode radio of the most
		// recently opened dialog.
		modeRadio = (RadioButton) dialog.findViewById(R.id.qh_cond_mode);
		final RadioButton modeRadio2 = (RadioButton) dialog.findViewById(R.id.qh_cond_mode2);
		
		final RadioButton checkMode1 = (RadioButton) dialog.findViewById(R.id.qh_cond_checkmode1);
		final RadioButton checkMode2 = (RadioButton) dialog.findViewById(R.id.qh_cond_checkmode2);
		
		final RadioButton pathRadio = (RadioButton) dialog.findViewById(R.id.qh_cond_path);
		final RadioButton pathRadio2 = (RadioButton) dialog.findViewById(R.id.qh_cond_path2);
		
		final RadioButton flagRadio = (RadioButton) dialog.findViewById(R.id.qh_cond_flag);
		final RadioButton flagRadio2 = (RadioButton) dialog.findViewById(R.id.qh_cond_flag2);
		
		// The listener gets cond as well, so on OK it can tell a new condition (null) from an
		// edit.
		ConditionOrderListener listener = new ConditionOrderListener(this, dialog, priceEdit, checkMode1, checkMode2, dateTxt, timeTxt, cond, 
				pathRadio, flagRadio, numEdit, codeTxt, layout1, layout2);
		
		((LinearLayout)dialog.findViewById(R.id.qh_cond_date)).setOnClickListener(listener);
		((LinearLayout)dialog.findViewById(R.id.qh_cond_time)).setOnClickListener(listener);
		modeRadio.setOnClickListener(listener);
		modeRadio2.setOnClickListener(listener);
		((ImageView)dialog.findViewById(R.id.qh_cond_price1_sub)).setOnClickListener(listener);
		((ImageView)dialog.findViewById(R.id.qh_cond_price1_plus)).setOnClickListener(listener);
		
		((ImageView)dialog.findViewById(R.id.qh_cond_num_sub)).setOnClickListener(listener);
		((ImageView)dialog.findViewById(R.id.qh_cond_num_plus)).setOnClickListener(listener);
		
		((ImageView)dialog.findViewById(R.id.qh_cond_find)).setOnClickListener(listener);
		((Button)dialog.findViewById(R.id.qh_cond_ok)).setOnClickListener(listener);
		((Button)dialog.findViewById(R.id.qh_cond_cancel)).setOnClickListener(listener);
		
		// A new condition starts in price mode with the time board hidden, and its date and time
		// default to now.
		if(cond == null) // 新建
		{
			layout2.setVisibility(View.GONE);
			
			Calendar c = Calendar.getInstance();  
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
			String curTime = formatter.format(Calendar.getInstance().getTime());
			
			// Calendar.MONTH is zero-based, hence the +1; in March it returns 2, which prints as
			// "03".
			dateTxt.setText(String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)));
			timeTxt.setText(curTime);
			
			
			// 查询是否产品存在
			String scode = AppGlobals.AppState.whMainPage.contractNo;
			HashMap<String, QHStockBase> map = AppGlobals.AppState.stockMap;
			HashMap<Integer, MiniTapAPIQuoteWhole> qmap = AppGlobals.AppState.quoteMap;
			
			// quoteMap is keyed by the contract string's hashCode, not the string itself; with no
			// quote, the code and price fields keep their layout defaults and contractNo keeps its
			// previous value.
			if(qmap.containsKey(scode.hashCode())) // 存在
			{
				MiniTapAPIQuoteWhole quote = qmap.get(scode.hashCode());				
				// contractNo comes from the quote's own ContractNoId rather than from scode.
				contractNo = quote.ContractNoId;
				
				QHStockBase stock = map.get(scode);
								
				// Without a stock entry only the code is shown; the price field stays empty and
				// the step and format stay as they were.
				if(stock== null){
					codeTxt.setText(quote.ContractNoId);
					
				}else{
					codeTxt.setText(AppGlobals.AppState.translate(stock.symbol_name));					
					
					// The step is 10 to the power of minus Digit: Digit 3 gives 0.001 and "%.3f",
					// so a last price of 1234.5 shows as "1234.500".
					priceStep = Math.pow(10.0, 0-stock.Digit);					
					priceFormat = "%." +stock.Digit +"f";
					priceEdit.setText(String.format(priceFormat, quote.QLastPrice));	
				}	
			}
		}
		else{ // 修改 
			TextView title = (TextView) dialog.findViewById(R.id.qh_cond_title);
			title.setText(AppGlobals.AppState.translate("修改云条件单"));
			
			String scode = cond.ContractNoId;			
			contractNo = scode; // OK sends and checks contractNo, so it must be the edited condition's
			QHStockBase stock = AppGlobals.AppState.stockMap.get(scode);

			if(stock== null){
				codeTxt.setText(scode);
				// An unknown contract always shows its price with two decimals and leaves
				// priceStep and priceFormat untouched.
				priceEdit.setText(String.format("%.2f", cond.price1));
			}else{
				codeTxt.setText(AppGlobals.AppState.translate(stock.symbol_name));	
				// Only a price-mode condition updates the step and format and fills the price; a
				// time-mode one leaves the price field at its layout default.
				if(cond.mode == 0)
				{
				priceStep = Math.pow(10.0, 0-stock.Digit);					
				priceFormat = "%." +stock.Digit +"f";
				priceEdit.setText(String.format(priceFormat, cond.price1));								
				}
			}			
			
			if(cond.mode==0) // 价格条件
			{
				layout2.setVisibility(View.GONE);
			
				// checkmode1 equal to 1 selects the second check radio; any other value keeps the
				// layout's default choice.
				if(cond.checkmode1==1) checkMode2.setChecked(true);
			}
			if(cond.mode==1) // 时间条件
			{
				layout1.setVisibility(View.GONE);
				// Both radios are set explicitly, so the dialog opens in time mode.
				modeRadio.setChecked(false);
				modeRadio2.setChecked(true);
				
				// cond.time is in seconds; it is turned into milliseconds and shown in the
				// device's default time zone.
				long seconds = cond.time;
		    	Calendar calendar = new GregorianCalendar();
		    	calendar.setTime(new Date(seconds*1000L));

		    	dateTxt.setText(String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH)));			    	
		    	timeTxt.setText(String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));				    				    				    				    	
				
			}
			// A value of 1 selects the second radio of each pair; other values keep the layout
			// default.
			if(cond.path==1) pathRadio2.setChecked(true);
			if(cond.flag==1) flagRadio2.setChecked(true);
			
			numEdit.setText(""+cond.num);
		}

		TextView backView = (TextView) dialog.findViewById(R.id.select_back);
		// The back view is optional in these layouts, so it is null-checked.
		if (backView != null) 
			backView.setOnClickListener(new DismissOnClickListener(dialog, 1));		

		// The window is centred at 90% of the screen width, for example 972 px on a 1080 px
		// screen, and dimmed behind at 0.5.
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.x = 0;
        wl.y = 0;   
        wl.width = (int) (0.9 * AppGlobals.AppState.screenWidth);
        // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
        wl.dimAmount = 0.5f;  
    		dialog.getWindow().setAttributes(wl);  
    	         
		// Back-key and cancel events go to helper listeners bound to this dialog.
		dialog.setOnKeyListener(new BackKeyDismissListener(dialog, 0));
		dialog.setOnCancelListener(new DismissOnCancelListener(dialog, 0));
		dialog.show();	
	}

	/**
	 * The body is empty, so date picks reaching this panel change nothing.
	 */
	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
	}
	

}
