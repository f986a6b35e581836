/*
 * Lets the user pick a birth date up to today and returns it as a formatted string. onCreateDialog
 * starts the picker at the current date and, on Honeycomb and later, caps it at now. The done row
 * turns the picked day into text through getDate and passes it to OnDateChangeListener. The
 * isOpened flag is set by both show overloads and cleared in onDismiss, so a second show while the
 * dialog is up is ignored.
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
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.base.BaseDialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class DateOfBirthDialog extends BaseDialogFragment {

	/*
	 * define
	 */
	private DatePicker datPicker;
	private RelativeLayout done;
	private RelativeLayout cancel;
	/*
	 * end define 
	 */
	
	/*
	 * action
	 */
	public OnDateChangeListener onDateChangeListener;
	/*
	 * end action
	 */

	/*
	 * interface
	 */
	public interface OnDateChangeListener{
		/**
		 * Receives text such as "Mon, 5 March 2001", built by getDate, not a DateObject.
		 */
		public void onDoneClicked(String date);
	}
	
	/**
	 * Holds year, month and day as plain ints with no range checks. The constructor sets the day
	 * first, but the order has no effect because the setters are independent.
	 */
	public class DateObject{
		private int year;
		private int month;
		private int day;
		public DateObject(int _year,int _month,int _day){
			setDay(_day);
			setYear(_year);
			setMonth(_month);
		}
		public int getYear() {
			return year;
		}
		public void setYear(int year) {
			this.year = year;
		}
		public int getMonth() {
			return month;
		}
		public void setMonth(int month) {
			this.month = month;
		}
		public int getDay() {
			return day;
		}
		public void setDay(int day) {
			this.day = day;
		}
	} 
	/*
	 * end interface 
	 */
	
	/*
	 * status
	 */
	public boolean isOpened;
	/*
	 * end status
	 */
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_of_birth_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		/*
		 * start area
		 */
		done = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_done);
		cancel = (RelativeLayout) dialog.findViewById(R.id.RelativeLayout_cancel);
		datPicker = (DatePicker) dialog.findViewById(R.id.calendarView_date);
		// One Calendar snapshot supplies both the initial picker date and the max bound, so both
		// refer to the same instant.
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		// No change listener is passed, because the value is read only when done is tapped.
		datPicker.init(year, month, day, null);
		// setMaxDate exists only from Honeycomb on. Older devices get no upper bound, so a future
		// date can be chosen there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setMax(today.getTimeInMillis());
		}
		/*
		 * end area 
		 */
		
		/*
		 * listener area
		 */
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int _year = datPicker.getYear();
				int _month = datPicker.getMonth();
				int _day = datPicker.getDayOfMonth();
				// getInstance() carries the current time of day. Only year, month and day are
				// replaced, so the millis fall on the picked date at the current clock time.
				Calendar c = Calendar.getInstance();
				c.set(_year,_month,_day);
				if(onDateChangeListener != null)
					onDateChangeListener.onDoneClicked(getDate(c.getTimeInMillis(),_day));
				dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		/*
		 * end listener area
		 */
		return dialog;
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void setMax(long max){
		// Needs datPicker, so this only works once onCreateDialog has found the view.
		datPicker.setMaxDate(max);
	}
	
	private String getDate(long time,int dayOfTheMonth) {
		// The numeric day is written into the pattern itself. For day 5 the pattern is "EEE, 5
		// MMMM yyyy", so DateFormat fills only weekday, month name and year from time.
		// Locale.getDefault() affects only how the number itself is written.
		String pattern = String.format(
				Locale.getDefault(),
				"EEE, %d MMMM yyyy", dayOfTheMonth);
		return DateFormat.format(pattern, time).toString();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing the flag here lets the next show call go through again.
		isOpened = false;
		super.onDismiss(dialog);
	}
	@Override
	public void show(FragmentManager manager, String tag) {
		// While isOpened is true, repeat calls are dropped silently.
		if (!isOpened) {
			isOpened = true;
			super.show(manager, tag);
		}
	}
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Returns -1 instead of a back-stack id when the dialog is already open, so callers can
		// tell that nothing was committed.
		if (isOpened) {
			return -1;
		} else {
			isOpened = true;
			return super.show(transaction, tag);
		}
	}
	
}
