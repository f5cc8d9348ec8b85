/*
 * A dialog preference that edits only the hour and minute of the wedding time. It uses one
 * TimePicker created in the constructor and reused on every opening. The picker's listener
 * combines the picked hour and minute with the year, month and day of "wedding_date" as read at
 * construction, keeping the result in mWdgTime. A positive close saves it under "wedding_time".
 */
package telronia.co.uk.myweddingcountdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimePreference extends DialogPreference implements
		DatePicker.OnDateChangedListener {
	private TimePicker mTimePicker;
	private Calendar mWdgDate;
	private Calendar mWdgTime;
	private Context mContext;

	public TimePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		setPositiveButtonText("OK");
		setNegativeButtonText("Cancel");

		mWdgDate = Calendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());
		mWdgTime = Calendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		// The date is read once here, so later changes to "wedding_date" are not seen by this
		// instance. With no stored date, the current time is used.
		mWdgDate.setTimeInMillis(prefs.getLong(
				"wedding_date", mWdgDate.getTimeInMillis()
						));

		mTimePicker = new TimePicker(context);
		mTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(final TimePicker view,
							final int hourOfDay, final int minute) {
						int year;
						int month;
						int day;

						year = mWdgDate.get(Calendar.YEAR);
						month = mWdgDate.get(Calendar.MONTH);
						day = mWdgDate.get(Calendar.DAY_OF_MONTH);

						// set() leaves seconds and milliseconds as they were when mWdgTime was
						// created.
						mWdgTime.set(year, month, day, hourOfDay, minute);
					}
				});
	}

	public void show() {
		showDialog(null);
	}

	@Override
	protected View onCreateDialogView() {
		return (mTimePicker);
	}

	@Override
	public void onDateChanged(final DatePicker view, final int year,
			final int monthOfYear, final int dayOfMonth) {

	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// The standard OK/Cancel buttons are used here, so the framework's positiveResult is
		// reliable.
		if (positiveResult) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			final SharedPreferences.Editor prefEdit = prefs.edit();

			prefEdit.putLong("wedding_time",
					mWdgTime.getTimeInMillis());
			prefEdit.commit();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		Calendar calDate;

		calDate = Calendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// With no stored time, falls back to mWdgTime.
		calDate.setTimeInMillis(prefs.getLong(
				"wedding_time", mWdgTime.getTimeInMillis()
						));

		mTimePicker.setCurrentHour(calDate.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calDate.get(Calendar.MINUTE));

		// A View can have only one parent, and the picker is reused across dialogs. It is detached
		// from the previous dialog first, or adding it again would throw IllegalStateException.
		final ViewParent oldParent = mTimePicker.getParent();

		if (oldParent != null) {
			((ViewGroup) oldParent).removeView(mTimePicker);
		}

		builder.setView(mTimePicker);

		super.onPrepareDialogBuilder(builder);
	}

}
