package com.example.trade;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour, minute and second picker (24-hour) for the time of a condition order. Each NumberPicker
 * reports through a TimeValueListener (mode 0 hour, 1 minute, 2 second), which stores the value
 * and calls onTimeChanged.
 */
public class TimePicker extends LinearLayout {

	public int hour = 0;
	public int minute = 0;
	public int second = 0;
	/** Always true: the hour picker runs 0-23, so TimeValueListener stores its value as it is. */
	public boolean is24HourView = true;
	public boolean isAm = true;

	public final NumberPicker hourPicker;
	public final NumberPicker minutePicker;
	public final NumberPicker secondPicker;

	/** Told hour, minute and second after every change; may be null. */
	public TriIntCallback onTimeChangedListener = null;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);

		hourPicker = (NumberPicker) findViewById(R.id.tp_hour);
		minutePicker = (NumberPicker) findViewById(R.id.tp_minute);
		secondPicker = (NumberPicker) findViewById(R.id.tp_second);
		NumberPicker.Formatter twoDigits = value -> String.format("%02d", value);
		setup(hourPicker, 23, twoDigits, 0);
		setup(minutePicker, 59, twoDigits, 1);
		setup(secondPicker, 59, twoDigits, 2);
	}

	private void setup(NumberPicker picker, int max, NumberPicker.Formatter formatter, int mode) {
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setFormatter(formatter);
		picker.setOnLongPressUpdateInterval(100);
		picker.setOnValueChangedListener(new TimeValueListener(this, mode));
	}

	/** Shows the given time without telling the listener. */
	public final void setTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		isAm = hour < 12;
		hourPicker.setValue(hour);
		minutePicker.setValue(minute);
		secondPicker.setValue(second);
	}

	/** Called by TimeValueListener once hour, minute or second has been stored. */
	public final void onTimeChanged() {
		isAm = hour < 12;
		if (onTimeChangedListener != null)
			onTimeChangedListener.onChange(hour, minute, second);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), hour, minute, second);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setTime(ss.hour, ss.minute, ss.second);
	}

	/** The picked time, kept across a view state save and restore. */
	public static class SavedState extends BaseSavedState {
		public final int hour;
		public final int minute;
		public final int second;

		SavedState(Parcelable superState, int hour, int minute, int second) {
			super(superState);
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}

		SavedState(Parcel in) {
			super(in);
			hour = in.readInt();
			minute = in.readInt();
			second = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(hour);
			out.writeInt(minute);
			out.writeInt(second);
		}

		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
