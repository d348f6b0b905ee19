/*
 * Handles a button of a DatePickerDialog: mode 0 writes the picked date into the holder's date
 * text as yyyy-MM-dd, and any other mode only dismisses the dialog.
 */
package com.example.trade;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

public final class DateDialogClickListener implements DialogInterface.OnClickListener {
	public final int mode;

	public final ConditionOrderListener holder;
	public final DatePickerDialog dialog;

	public DateDialogClickListener(ConditionOrderListener holder,
			DatePickerDialog dialog, int mode) {
		super();
		
		this.mode = mode;
		this.holder = holder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(mode)
		{
		case 0:
			DatePicker datePicker = this.dialog.getDatePicker();
			int year = datePicker.getYear();
			// DatePicker months start at 0, so the first month becomes 1 and %02d prints it as 01.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();
			String dateString = String.format("%04d-%02d-%02d", year, month, day);

			holder.dateText.setText(dateString);

			this.dialog.dismiss();
			break;
		default:
			this.dialog.dismiss();
		}

	}
}
