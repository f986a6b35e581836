/*
 * Lets the user pick a date between 1970 and the moment the dialog object was created, and returns
 * it as a DateObject. A caller may preset the starting date with setDate before the dialog is
 * created. Otherwise the picker opens at that creation-time date. The done row reports the picked
 * year, month and day. The current-date row only signals that choice and leaves the caller to
 * compute the date. The isOpened flag, set in show and cleared in onDismiss, keeps a second show
 * from stacking another copy.
 */
package com.fenrelor.bucket.utilities.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseDialogFragment {

	// action
	public OnDAtePickeListener onDAtePickeListener;
	// end action
	// define
	private DatePicker datePicker;
	/**
	 * Built fresh on each done tap, so every callback gets a new object.
	 */
	private DateObject pickedDate;
	/**
	 * Read only inside onCreateDialog, so setDate must come before the dialog is created to have
	 * any effect.
	 */
	private DateObject presetDate;
	/**
	 * Fixed when the fragment object is created, not when it is shown. Reusing one instance later
	 * keeps the older max date.
	 */
	private Date date = new Date(System.currentTimeMillis());
	private RelativeLayout currentDate;
	private RelativeLayout okButton;
	// end define
	public class DateObject {
		private int year;
		private int month;
		private int day;

		/**
		 * Month follows the picker's zero-based numbering, so 0 is January. A preset month must
		 * use the same scheme.
		 */
		public DateObject(int _year, int _month, int _day) {
			setDay(_day);
			setYear(_year);
			setMonth(_month);
		}

		/**
		 * @return the year
		 */
		public int getYear() {
			return year;
		}

		/**
		 * @param year
		 *            the year to set
		 */
		public void setYear(int year) {
			this.year = year;
		}

		/**
		 * @return the month
		 */
		public int getMonth() {
			return month;
		}

		/**
		 * @param month
		 *            the month to set
		 */
		public void setMonth(int month) {
			this.month = month;
		}

		/**
		 * @return the day
		 */
		public int getDay() {
			return day;
		}

		/**
		 * @param day
		 *            the day to set
		 */
		public void setDay(int day) {
			this.day = day;
		}
	}

	public interface OnDAtePickeListener {
		/**
		 * Called before dismiss(), with the picker's current year, zero-based month and day.
		 */
		public void onOkClicked(DateObject object);

		/**
		 * No date is passed, so the listener must supply the current date itself.
		 */
		public void onCurrentDateClicked();
	}

	// status
	public boolean isOpened;

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void setMinMax(long min,long max) {
		datePicker.setMinDate(min);
		datePicker.setMaxDate(max);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_picker_dialog);
		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker_date);
		Calendar calendar = Calendar.getInstance();
		// The five-argument set leaves seconds and milliseconds from the current time, so the min
		// bound is a few seconds after midnight.
		calendar.set(1970, Calendar.JANUARY, 1, 0, 0);
		long MinDatemillis = calendar.getTimeInMillis();
		// From here calendar holds the creation-time date. The year, month and day below are read
		// from it as the default picker position.
		calendar.setTime(date);
		long MaxDateMillis = calendar.getTimeInMillis();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setMinMax(MinDatemillis, MaxDateMillis);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// A preset date outside the min and max range set above is clamped by the picker on
		// Honeycomb and later.
		if(presetDate == null){
			datePicker.updateDate(year, month, day);
		}else{
			datePicker.updateDate(presetDate.getYear(), presetDate.getMonth(), presetDate.getDay());
		}
		currentDate = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_currentDate);

		currentDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, this row only closes the dialog.
				if(onDAtePickeListener != null)
					onDAtePickeListener.onCurrentDateClicked();
				dismiss();
			}
		});
		
		okButton = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_done);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker values are read at tap time, so any scrolling done before the tap is
				// included.
				pickedDate = new DateObject(
						datePicker.getYear(),
						datePicker.getMonth(),
						datePicker.getDayOfMonth());
				if (onDAtePickeListener != null)
					onDAtePickeListener.onOkClicked(pickedDate);
				dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
	
	/**
	 * Stores the object without copying it, so changes the caller makes before onCreateDialog are
	 * still seen.
	 */
	public void setDate(DateObject object){
		presetDate = object;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resetting the flag before super lets a show called from a dismiss handler go through.
		isOpened = false;
		super.onDismiss(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Repeat calls while open are ignored and add no second fragment.
		if (!isOpened) {
			isOpened = true;
			super.show(manager, tag);
		}
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns -1 instead of a back-stack id when nothing was committed.
		if (isOpened) {
			return -1;
		} else {
			isOpened = true;
			return super.show(transaction, tag);
		}
	}
}
