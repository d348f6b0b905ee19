/*
 * Handles two buttons of a QHTongJi screen. Mode 0 saves its dateText as UTF-8 to his.txt in
 * AppState.appDir, and other modes open a date picker seeded from the start date field. The
 * picker's choice is handled by MultiActionClickListener mode 4 on its positive button.
 */
package com.example.trade;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.example.mystruct.JniStruct;

import com.example.trade.AppGlobals.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public final class TongJiClickListener implements View.OnClickListener {
	
	public final int mode;
	
	public final QHTongJi owner;
	
	public TongJiClickListener(QHTongJi tongJi, int mode) {
		this.mode = mode;
		this.owner = tongJi;
	}


	@Override
	public final void onClick(View v) {
		QHTongJi tongJi = owner;
		switch (mode) {
		case 0:
				byte bytes[] = JniStruct.StringToUtf8(tongJi.dateText);
				if(bytes != null){
					String filePath=AppState.appDir+"/his.txt";
					File file=new File(filePath);
					// Any existing file is deleted first. On a write error a failure message is
					// shown and the method returns before the success message.
					if(file.exists()){
						file.delete();
					}
					try (FileOutputStream afd = new FileOutputStream(file)) {
						afd.write(bytes, 0, bytes.length);
						afd.flush();
					} catch (Exception e) {
						AppState.showMessage("保存失败");
						return;
					}			
				}				
				AppState.showMessage("保存成功:"+AppState.appDir+"/his.txt");
			break;
		default:
				String date=tongJi.startDateView.getText().toString();
				CalendarDate cal=new CalendarDate(date);
				Calendar calendar =cal.calendar;
				int year=calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, which is the same convention DatePickerDialog
				// expects, so no adjustment is needed.
				int month=calendar.get(Calendar.MONTH);
				int day=calendar.get(Calendar.DAY_OF_MONTH);	
				DatePickerDialog dateDlg=null;
				if(AppState.showMode == 0){
					// The date-set listener is null because both buttons are replaced below, so
					// the selection is read through the positive-button listener.
					dateDlg=new DatePickerDialog(tongJi.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK, null, year, month, day); 
				}else{
					dateDlg=new DatePickerDialog(tongJi.context, AlertDialog.THEME_HOLO_LIGHT, null, year, month, day);
				}			
				dateDlg.setButton(DialogInterface.BUTTON_POSITIVE, AppState.translate("完成"),new MultiActionClickListener(this,dateDlg,4));
				dateDlg.setButton(DialogInterface.BUTTON_NEGATIVE, AppState.translate("取消"),new DialogDismissClickListener(4,this)); 
				dateDlg.show();
				break;
		}	
		
	}
}
