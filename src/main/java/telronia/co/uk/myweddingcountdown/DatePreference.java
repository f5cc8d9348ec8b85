/*
 * A dialog preference that edits the wedding date and time in two steps within one custom layout:
 * first a date picker with a Next button, then a time picker with OK. It hides the dialog's own
 * buttons and uses the layout's buttons instead. mDateShowing tracks the current step and
 * mPositiveResult tracks the outcome. Picker changes are written into the mWdgDate calendar as
 * they happen, and a confirmed close stores that one millisecond value under both "wedding_date"
 * and "wedding_time".
 */
package telronia.co.uk.myweddingcountdown;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DatePreference extends DialogPreference implements
        DatePicker.OnDateChangedListener, TimePickerDialog.OnTimeSetListener,
        TimePicker.OnTimeChangedListener, DialogInterface.OnClickListener {

    /**
     * Working copy of the selected date-time. It is reloaded from preferences whenever the dialog
     * view is built, so abandoned edits are discarded.
     */
    private Calendar mWdgDate;
    private DatePicker mWdgDatePicker;
    private Context mContext;
    private boolean mDateShowing;
    private View mLayoutView;
    private Button mPosBtn;
    private Button mNegBtn;
    /**
     * While false, the time listener ignores events, so the code can set the picker without
     * writing back into mWdgDate.
     */
    private boolean mUpdatePicker;
    private TimePicker mWdgTimePicker;
    private boolean mPositiveResult;

    public DatePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mDateShowing = true;
        mPositiveResult = false;
        mUpdatePicker = false;
        mWdgDate = Calendar.getInstance();

        setDateFromPrefs();
    }

    /**
     * Combines the stored date with the hour and minute of the stored time, the same way the
     * two-argument WeddingDate constructor does. Example: a date at 00:00 on some day and a time
     * whose clock reads 14:30 give that day at 14:30. If the time is 0 or equals the date, the
     * date is used unchanged; if both keys are missing, mWdgDate becomes millisecond 0.
     */
    private void setDateFromPrefs() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        final long timeMilSec = prefs.getLong(
                "wedding_time", 0
            );
        final long dateMilSec = prefs.getLong(
                "wedding_date", 0
            );

        // The two values are equal after this class saves, because onDialogClosed writes the same
        // value to both keys.
        if ((timeMilSec != 0) && (dateMilSec != timeMilSec)) {
            Calendar weddingTime;
            Calendar weddingDate;

            weddingTime = Calendar.getInstance();
            weddingDate = Calendar.getInstance();

            weddingTime.setTimeInMillis(timeMilSec);
            weddingDate.setTimeInMillis(dateMilSec);

            weddingDate.set(Calendar.HOUR_OF_DAY,
                    weddingTime.get(Calendar.HOUR_OF_DAY));
            weddingDate.set(Calendar.MINUTE,
                    weddingTime.get(Calendar.MINUTE));

            mWdgDate.setTimeInMillis(weddingDate.getTimeInMillis());
        }
        else {
            mWdgDate.setTimeInMillis(dateMilSec);
        }
    }

    @Override
    protected void showDialog(final Bundle state) {
        super.showDialog(state);

        // getButton only works once the dialog is shown, so this must come after super.showDialog.
        final AlertDialog prefDialog = (AlertDialog) getDialog();

        prefDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setVisibility(View.GONE);
        prefDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setVisibility(View.GONE);
        // Every opening restarts at the date step with no confirmed result.
        mPosBtn.setText(R.string.dialog_next_btn);
        mWdgTimePicker.setVisibility(View.GONE);
        mWdgDatePicker.setVisibility(View.VISIBLE);
        mDateShowing = true;
        mPositiveResult = false;

        // The first press moves from the date step to the time step; the second press confirms and
        // closes.
        mPosBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (mDateShowing) {
                    mDateShowing = false;

                    mPosBtn.setText(R.string.ok_btn_text);
                    mWdgTimePicker.setVisibility(View.VISIBLE);
                    mWdgDatePicker.setVisibility(View.GONE);
                }
                else {
                    // onDialogClosed saves according to this flag, not the framework's
                    // positiveResult, because the built-in buttons are hidden. Only OK on the
                    // time step sets it; back, an outside tap or Cancel leave it false.
                    mPositiveResult = true;
                    mPosBtn.setText(R.string.dialog_next_btn);
                    mDateShowing = true;

                    // Dismiss the dialog
                    prefDialog.dismiss();
                }
            }
        });

        // Cancel clears the flag, so onDialogClosed saves nothing.
        mNegBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mPositiveResult = false;

                // Dismiss the dialog
                prefDialog.dismiss();
            }
        });
    }

    @Override
    protected View onCreateDialogView() {
        // Reloads from preferences so the pickers show the saved value, not edits left over from a
        // cancelled session.
        setDateFromPrefs();

        LayoutInflater layoutInflator;

        layoutInflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayoutView = layoutInflator.inflate(
                R.layout.date_time_pref_layout, null
            );
        mWdgDatePicker = mLayoutView
                .findViewById(R.id.weddingDtPicker);
        mWdgTimePicker = mLayoutView
                .findViewById(R.id.weddingTmPicker);
        mPosBtn = mLayoutView.findViewById(R.id.positiveBtn);
        mNegBtn = mLayoutView.findViewById(R.id.negativeBtn);

        // Registers this object as the date listener, so onDateChanged updates the year, month and
        // day of mWdgDate.
        mWdgDatePicker.init(
                mWdgDate.get(Calendar.YEAR), mWdgDate.get(Calendar.MONTH),
                mWdgDate.get(Calendar.DAY_OF_MONTH), this);

        // This anonymous listener, not the class's own onTimeChanged, receives time picker
        // changes.
        mWdgTimePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(final TimePicker view,
                            final int hourOfDay, final int minute) {
                        if (mUpdatePicker) {
                            mWdgDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mWdgDate.set(Calendar.MINUTE, minute);
                        }
                    }
                });

        mUpdatePicker = false;
        mWdgTimePicker.setCurrentHour(
                mWdgDate.get(Calendar.HOUR_OF_DAY));
        mWdgTimePicker.setCurrentMinute(mWdgDate.get(Calendar.MINUTE));
        mUpdatePicker = true;

        return mLayoutView;
    }

    @Override
    public void onDateChanged(final DatePicker view, final int year,
                              final int monthOfYear, final int dayOfMonth) {
        // Calendar.set(year, month, day) keeps the hour and minute already held. The month is
        // zero-based.
        mWdgDate.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay,
                              final int minute) {
        // Keeps the date fields and replaces only the hour and minute; seconds and milliseconds
        // are kept.
        mWdgDate.set(
                mWdgDate.get(Calendar.YEAR), mWdgDate.get(Calendar.MONTH),
                mWdgDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay,
            final int minute) {
        mWdgDate.set(
                mWdgDate.get(Calendar.YEAR), mWdgDate.get(Calendar.MONTH),
                mWdgDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Uses its own flag because the framework's positive button is hidden.
        if (mPositiveResult) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            final SharedPreferences.Editor prefEdit = prefs.edit();

            // Both keys get the same value, so setDateFromPrefs and WeddingDate then take it
            // unchanged instead of merging.
            prefEdit.putLong("wedding_date",
                    mWdgDate.getTimeInMillis());
            prefEdit.putLong("wedding_time",
                    mWdgDate.getTimeInMillis());
            prefEdit.commit();
        }
    }
}
