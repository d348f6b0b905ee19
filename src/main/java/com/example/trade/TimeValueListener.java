/*
 * Feeds one NumberPicker column (mode 0 hour, 1 minute, else second) into the TimePicker, then
 * calls its onTimeChanged.
 */
package com.example.trade;

import android.widget.NumberPicker;

public final class TimeValueListener implements NumberPicker.OnValueChangeListener {
    public final int mode;
	public final TimePicker timePicker;

	public TimeValueListener(TimePicker timePicker, int mode) {
		super();
		
		this.mode = mode;
		this.timePicker = timePicker;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch(mode){ 
		case 0:
			timePicker.hour = newVal;
            // 12 小时制下换算为 24 小时
            if (!timePicker.is24HourView) {
                // In 12-hour view 12 means 0 before the PM offset: 12 AM gives 0, 12 PM gives 12,
                // 3 PM gives 15.
                if (timePicker.hour == 12)
                    timePicker.hour = 0;
                if (!timePicker.isAm)
                	timePicker.hour += 12;
            }
            timePicker.onTimeChanged();
			break;
		case 1:
			timePicker.minute = newVal;
			timePicker.onTimeChanged();
			break;
		default:
			timePicker.second = newVal;
			timePicker.onTimeChanged();
		}
	}
}
