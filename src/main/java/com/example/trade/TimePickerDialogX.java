package com.example.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog holding a TimePicker, with OK and cancel buttons. OK hands the picked hour, minute and
 * second to the callback; cancel only closes. The title shows the time being picked.
 */
public class TimePickerDialogX extends AlertDialog implements DialogInterface.OnClickListener, TriIntCallback {

	public final TriIntCallback callback;
	public final TimePicker timePicker;

	public TimePickerDialogX(Context context, TriIntCallback callback, int hour, int minute, int second) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		this.callback = callback;

		timePicker = new TimePicker(getContext());
		timePicker.setTime(hour, minute, second);
		timePicker.onTimeChangedListener = this;
		setView(timePicker);
		onChange(hour, minute, second);

		setButton(BUTTON_POSITIVE, AppGlobals.AppState.translate("完成"), this);
		setButton(BUTTON_NEGATIVE, AppGlobals.AppState.translate("取消"), this);
	}

	/** The picker's time changed: shown in the title. */
	@Override
	public void onChange(int hour, int minute, int second) {
		setTitle(String.format("%02d:%02d:%02d", hour, minute, second));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && callback != null) {
			// Typed digits are taken over by the pickers when they lose focus.
			timePicker.clearFocus();
			callback.onChange(timePicker.hour, timePicker.minute, timePicker.second);
		}
	}
}
