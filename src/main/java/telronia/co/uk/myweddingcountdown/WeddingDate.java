package telronia.co.uk.myweddingcountdown;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Class to store the wedding date information and to provide utility methods
 * for finding the differences to current date etc
 * 
 */
public class WeddingDate {
	/**
	 * Following constants define how to share the date
	 */
	public static final String SHARE_DAYS = "days";
	public static final String SHARE_SLEEPS = "sleeps";
	public static final String SHARE_KISSES = "kisses";
	public static final String SHARE_BREATHS = "breaths";
	public static final String SHARE_BLINKS = "blinks";
	public static final String SHARE_DATE = "date";
	/**
	 * "custom" is also the countdown_type value that enables the custom format list in
	 * AppSettings.
	 */
	public static final String SHARE_CUST = "custom";

	private boolean mIsSet;
	private Calendar mWdgDateTime;
	private Context mContext;

	/**
	 * Constructor combining the wedding date with the hour and minute of the
	 * wedding time
	 * 
	 * @param inWdgDate
	 *            - milliseconds since epoch representing the wedding date
	 * @param inWdgTime
	 *            - milliseconds since epoch representing the wedding time
	 */
	public WeddingDate(final long inWdgDate, final long inWdgTime) {
		// The same rule as DatePreference.setDateFromPrefs. For a differing, non-zero time, the
		// result keeps the date's day, seconds and millis and takes the hour and minute from the
		// time.
		if ((inWdgTime != 0) && (inWdgDate != inWdgTime)) {
			Calendar weddingTime;
			Calendar weddingDate;

			weddingTime = Calendar.getInstance();
			weddingDate = Calendar.getInstance();

			weddingTime.setTimeInMillis(inWdgTime);
			weddingDate.setTimeInMillis(inWdgDate);

			weddingDate.set(Calendar.HOUR_OF_DAY,
					weddingTime.get(Calendar.HOUR_OF_DAY));
			weddingDate.set(Calendar.MINUTE, weddingTime.get(Calendar.MINUTE));

			setWeddingDate(weddingDate.getTimeInMillis());
		}
		else {
			setWeddingDate(inWdgDate);
		}
	}

	/**
	 * Constructor for wedding date.
	 * 
	 * @param inWdgDateTime
	 *            - milliseconds since epoch representing the wedding date and
	 *            time
	 */
	public WeddingDate(final long inWdgDateTime) {
		setWeddingDate(inWdgDateTime);
	}

	/**
	 * Set the wedding date and time; a value of 0 means the date is not set.
	 * 
	 * @param inWdgDateTime
	 *            - milliseconds since epoch representing the wedding date and
	 *            time
	 */
	private void setWeddingDate(final long inWdgDateTime) {
		// 0 marks "not set". The calendar still holds the epoch instant, so callers should check
		// isDateSet() first.
		mIsSet = inWdgDateTime != 0;
		mWdgDateTime = Calendar.getInstance();
		mWdgDateTime.setTimeInMillis(inWdgDateTime);
	}

	public boolean isDateSet() {
		return mIsSet;
	}

	public void setContext(final Context context) {
		mContext = context;
	}

	/**
	 * Return the wedding date and time as a calendar object
	 * 
	 * @return - calendar object containing date and time of wedding
	 */
	public Calendar getDate() {
		// This is the internal Calendar, so changes made by a caller alter this WeddingDate.
		return mWdgDateTime;
	}

	/**
	 * Returns the date and time of the wedding as a milliseconds since epoch
	 * 
	 * @return milliseconds representing the wedding date and time
	 */
	public long getDateMillis() {
		return mWdgDateTime.getTimeInMillis();
	}

	/*
	 * Return the number of whole months between the current month and the
	 * wedding month, never less than 0
	 */
	public int getMonths() {
		Calendar dateNow;
		int months;

		dateNow = Calendar.getInstance();
		// Counts the months strictly between the current month and the wedding month. Same year,
		// now at month index 2 and wedding at 5: 0 - 3 + 5 = 2. A wedding in the current or next
		// month gives 0.
		months = (mWdgDateTime.get(Calendar.YEAR) - dateNow
				.get(Calendar.YEAR)) * 12;
		months -= dateNow.get(Calendar.MONTH) + 1;
		months += mWdgDateTime.get(Calendar.MONTH);

		return months <= 0 ? 0 : months;
	}

	/*
	 * Get a double representing the difference between wedding day and current
	 * day in milliseconds
	 */
	public double getDifferenceMillis() {
		Calendar dateNow;
		double differenceMillis;

		dateNow = Calendar.getInstance();
		// The result is negative once the wedding moment has passed.
		differenceMillis = mWdgDateTime.getTimeInMillis()
				- dateNow.getTimeInMillis();

		return differenceMillis;
	}

	/*
	 * Redefine the function for getting the difference milliseconds for date
	 * only..this gives better accuracy for the number of days calculation
	 */
	public double getDiffMillisDateOnly() {
		Calendar now;

		now = Calendar.getInstance();

		// Local midnight today. The difference therefore includes the wedding's own time of day:
		// 15:00 tomorrow gives 1.625 days.
		final GregorianCalendar cal = new GregorianCalendar(
				now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH)
				);

		return (mWdgDateTime.getTimeInMillis() - cal.getTimeInMillis());
	}

	/*
	 * Return the number of days difference between this wedding Date and today
	 */
	public int getNumberDays() {
		double numberDays;

		// Whole days are floored, so 1.625 days counts as 1 and yesterday as -1.
		numberDays = Math.floor((((getDiffMillisDateOnly() / 1000) / 60) / 60) / 24);

		final Calendar today = Calendar.getInstance();

		int wDay = mWdgDateTime.get(Calendar.DAY_OF_MONTH);
		int nDay = today.get(Calendar.DAY_OF_MONTH);
		int wMnth = mWdgDateTime.get(Calendar.MONTH);
		int nMnth = today.get(Calendar.MONTH);
		int wYr = mWdgDateTime.get(Calendar.YEAR);
		int nYr = today.get(Calendar.YEAR);

		// The wedding day itself always counts as 0.
		if ((wDay == nDay) && (wMnth == nMnth) && (wYr == nYr)) {
			return 0;
		}
		else {
			return (int) numberDays;
		}
	}

	/*
	 * In this case we just return the number of days as we are talking about
	 * when the wedding day itself has come - you ask how many sleeps left
	 */
	public int getNumberSleeps() {
		double numberSleeps;

		numberSleeps = Math.floor((((getDiffMillisDateOnly() / 1000) / 60) / 60) / 24);

		final Calendar today = Calendar.getInstance();

		int wDay = mWdgDateTime.get(Calendar.DAY_OF_MONTH);
		int nDay = today.get(Calendar.DAY_OF_MONTH);
		int wMnth = mWdgDateTime.get(Calendar.MONTH);
		int nMnth = today.get(Calendar.MONTH);
		int wYr = mWdgDateTime.get(Calendar.YEAR);
		int nYr = today.get(Calendar.YEAR);

		if ((wDay == nDay) && (wMnth == nMnth) && (wYr == nYr)) {
			return 0;
		}
		else {
			return (int) numberSleeps;
		}
	}

	/*
	 * Return the number of kisses left, one every three hours until the
	 * wedding
	 */
	public int getNumberKisses() {
		// Floored number of hours divided by 3 hours (the period between each
		// kiss)
		final double hours = Math.floor(getDifferenceMillis() / 1000 / 60 / 60);

		return (int) hours / 3;
	}

	/*
	 * Return the number of days difference between this wedding Date and today
	 * in string format
	 */
	public String getNumberDaysStr() {
		return (String.valueOf(getNumberDays()));
	}

	/**
	 * Give the Id of the strings to replace, build and return the string with
	 * the appropriate values
	 * 
	 * @param pluralID
	 *            - string IDs from resources
	 * @param nounID
	 *            - string IDs from resources
	 * @param todayID
	 *            - string IDs from resources
	 * @param shrTextID
	 *            - string IDs from resources
	 * @param pstTense
	 *            - string IDs from resources
	 * @param cntNo
	 *            - Value to count down or up to
	 * @return - formatted string
	 */
	private String getShareText(final int pluralID, final int nounID,
			final int todayID, final int shrTextID, final int pstTense,
			final int cntNo) {
		String shrText;
		String returnValue = "";

		// mContext must be set through setContext first, because both constructors leave it null.
		shrText = mContext.getString(shrTextID);

		// Above 1 uses the plural word and 1 the singular; both fill shrTextID with the count and
		// then the word. 0 returns the "today" text unformatted. Negative counts use the
		// past-tense text with the absolute value, e.g. -3 gives 3 and the plural.
		if (cntNo > 1) {
			returnValue = mContext.getString(pluralID);
			returnValue = String.format(shrText, cntNo, returnValue);
		}
		else if (cntNo == 1) {
			returnValue = mContext.getString(nounID);
			returnValue = String.format(shrText, cntNo, returnValue);
		}
		else if (cntNo == 0) {
			returnValue = mContext.getString(todayID);
		}
		else if (cntNo < 0) {
			shrText = mContext.getString(pstTense);

			final int cntdownNo = cntNo * -1;
			returnValue = mContext.getString(cntdownNo == 1 ? nounID
					: pluralID);
			returnValue = String.format(shrText, cntdownNo, returnValue);
		}

		return returnValue;
	}

	/*
	 * Get the string title for the days
	 */
	public String getDaysTitle() {
		final int pluralStr = R.string.fb_shr_txt_plural;
		final int nounStr = R.string.fb_shr_txt_noun;
		final int todayStr = R.string.fb_shr_text_today;
		final int shrStr = R.string.fb_shr_txt;
		final int pstTense = R.string.fb_shr_txt_pst_tense;
		final int cntNo = getNumberDays();

		return getShareText(pluralStr, nounStr, todayStr, shrStr, pstTense,
				cntNo);
	}

	/*
	 * Get the string title for the sleeps
	 */
	public String getSleepsTitle() {
		final int pluralStr = R.string.fb_shr_txt_slps_plural;
		final int nounStr = R.string.fb_shr_txt_slps_noun;
		final int todayStr = R.string.fb_shr_text_today;
		final int shrStr = R.string.fb_shr_txt;
		final int pstTense = R.string.fb_shr_txt_pst_tense;
		final int cntNo = getNumberSleeps();

		return getShareText(pluralStr, nounStr, todayStr, shrStr, pstTense,
				cntNo);
	}

	/*
	 * Get the string title for the kisses
	 */
	public String getKissesTitle() {
		final int pluralStr = R.string.fb_shr_txt_kiss_plural;
		final int nounStr = R.string.fb_shr_txt_kiss_noun;
		final int todayStr = R.string.fb_shr_text_today;
		final int shrStr = R.string.fb_shr_txt;
		final int pstTense = R.string.fb_shr_txt_pst_tense;
		// On the wedding day, kisses are forced to 0 so the "today" text is shown.
		final int cntNo = getNumberDays() == 0 ? 0 : getNumberKisses();

		return getShareText(pluralStr, nounStr, todayStr, shrStr, pstTense,
				cntNo);
	}

	/*
	 * Get the string title for the breaths
	 */
	public String getBreathsTitle() {
		return ("");
	}

	/*
	 * Get the string title for the blinks
	 */
	public String getBlinksTitle() {
		return ("");
	}

	/*
	 * Get the share text for the date
	 */
	public String getDateTitle() {
		return (String.format(mContext.getString(R.string.fb_shr_txt_wdn_dt),
				this.getDateString(AppSettings.DATE_FORMAT_VALUES[0])));
	}

	/*
	 * Get a formatted date string from this wedding date
	 */
	public String getDateString(final String formatStr) {
		// formatStr is a SimpleDateFormat pattern, such as an entry of DATE_FORMAT_VALUES,
		// rendered in the default locale. An invalid pattern throws IllegalArgumentException.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr,
				Locale.getDefault());

		return (dateFormat.format(mWdgDateTime.getTime()));
	}

	/**
	 * Method to set the day, month and year of the wedding date
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	public void setDate(final int year, final int month, final int day) {
		// month is zero-based as in Calendar. Hour and minute are kept, and mIsSet is not changed.
		mWdgDateTime.set(year, month, day);
	}

	/**
	 * Method to set the hour and minutes of the wedding date
	 * 
	 * @param hourDay
	 * @param minute
	 */
	public void setTime(final int hourDay, final int minute) {
		mWdgDateTime.set(Calendar.HOUR_OF_DAY, hourDay);
		mWdgDateTime.set(Calendar.MINUTE, minute);
	}
}
