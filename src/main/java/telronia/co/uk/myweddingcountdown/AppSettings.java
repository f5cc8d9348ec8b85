/*
 * A settings screen activity that hosts a preference fragment, fills the fragment's list
 * preferences with names and stored values at runtime, and links the enabled state of some
 * preferences to others. When the user taps the custom background row, the fragment starts the
 * gallery picker through the activity. The activity's onActivityResult then looks up the chosen
 * image's file path in the media store and saves it under "custom_background" in the default
 * shared preferences. DATE_FORMAT_VALUES and DATE_FORMAT_NAMES are parallel arrays: the pattern at
 * each index matches the sample text at the same index.
 */
package telronia.co.uk.myweddingcountdown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class AppSettings extends AppCompatActivity {
    /**
     * Request code passed when the fragment starts the picker and matched again in
     * onActivityResult, so the two must stay the same constant.
     */
    private static final int ACTIVITY_RESULT_PICTURE = 1;
    /**
     * Stored entry values of the "cust_format" multi-select list, paired by index with the display
     * names built in the fragment's onCreate.
     */
    public static final String CUST_MTHS = "mths";
    public static final String CUST_WKS = "wks";
    public static final String CUST_DAYS = "days";
    public static final String CUST_HRS = "hrs";
    public static final String CUST_MINS = "mins";
    public static final String CUST_SECS = "secs";
    /**
     * SimpleDateFormat patterns: "hh:mma" is a 12-hour clock with AM/PM, and "kk:mm" is a 24-hour
     * clock running 1–24. WeddingDate.getDateTitle always uses index 0, so reordering this array
     * changes the shared date text. The array must keep the same length and order as
     * DATE_FORMAT_NAMES.
     */
    public static final String[] DATE_FORMAT_VALUES = { "EEEE, MMMM d, yyyy",
            "EEEE, MMMM d, yyyy hh:mma",
            "EEEE, MMMM d, yyyy kk:mm", "EEEE, d MMMM yyyy",
            "EEEE, d MMMM yyyy hh:mma",
            "EEEE, d MMMM yyyy kk:mm", "d MMMM yyyy hh:mma",
            "d MMMM yyyy kk:mm", "MM/dd/yyyy", "MM/dd/yyyy hh:mma",
            "MM/dd/yyyy kk:mm", "dd/MM/yyyy", "dd/MM/yyyy hh:mma",
            "dd/MM/yyyy kk:mm" };
    /**
     * Sample renderings shown to the user, one per pattern above at the same index; ListPreference
     * pairs entries and values by position.
     */
    public static final String[] DATE_FORMAT_NAMES = { "Friday, November 8, 2012",
            "Friday, November 8, 2012 1:30PM",
            "Friday, November 8, 2012 13:30", "Friday, 8 November 2012",
            "Friday, 8 November 2012 1:30PM",
            "Friday, 8 November 2012 13:30", "8 November 2012 1:30PM",
            "8 November 2012 13:30", "11/08/2012", "11/08/2012 1:30PM",
            "11/08/2012 13:30", "08/11/2012", "08/11/2012 1:30PM",
            "08/11/2012 13:30" };
    /**
     * Default shared preferences, assigned in onCreate and written by onActivityResult.
     */
    private SharedPreferences mPreferences;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up arrow closes this screen instead of navigating to a parent; the
            // item still falls through to super.
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment replaces the whole content area, so there is no setContentView call.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AppSettingsFragment())
                .commit();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The support action bar can be null depending on the theme, hence the guard.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Given the id of the activity result to handle and an indication of
     * whether it succeeded. Extract the value of the result and handle it
     * appropriately
     *
     * @param requestCode
     *            - A reference to the request that this result is derived
     *            from
     * @param resultCode
     *            - Indication whether the activity was successful or not
     * @param data
     *            - An intent containing any extra data
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK, so the stored background is left
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case ACTIVITY_RESULT_PICTURE:
                // The picker returns a content URI; querying its DATA column turns it into a file
                // path, which is what gets stored.
                final Uri selImgUri = data.getData();
                final String[] projection = { MediaStore.Images.Media.DATA };
                final Cursor cursor = getContentResolver().query(
                        selImgUri, projection, null, null, null
                    );
                SharedPreferences.Editor prefEdit = mPreferences
                        .edit();
                // The cursor is closed first, also when reading it throws; commit() then writes
                // synchronously.
                try {
                    final int columnIndexData = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // The picker returns a single image, so only the first row is read.
                    cursor.moveToFirst();
                    prefEdit.putString("custom_background",
                            cursor.getString(columnIndexData));
                }
                finally {
                    cursor.close();
                }
                prefEdit.commit();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Settings Fragment that holds the application preferences
     */
    public static class AppSettingsFragment extends PreferenceFragment {
        /**
         * Kept as fields because the anonymous listeners set up below use them after onCreate has
         * returned.
         */
        private JCIMultiSelectListPreference mCustPref;
        private Preference mCustomBg;
        private ListPreference mDtFormat;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Fill in arrays dynamically
            final String[] countdownTypeNames = {
                    getString(R.string.fb_shr_opt_days),
                    getString(R.string.fb_shr_opt_slps),
                    getString(R.string.fb_shr_opt_kiss),
                    getString(R.string.shr_txt_cust) };
            final String[] countdownTypeValues = {
                    "days", "sleeps",
                    "kisses", "custom" };
            final String[] custFmtNms = {
                    getString(R.string.custFrmtMnths),
                    getString(R.string.custFrmtWks),
                    getString(R.string.custFrmtDays),
                    getString(R.string.custFrmtHrs),
                    getString(R.string.custFrmtMins),
                    getString(R.string.custFrmtSecs) };
            final String[] custFmtVals = { CUST_MTHS, CUST_WKS, CUST_DAYS,
                    CUST_HRS, CUST_MINS, CUST_SECS };

            // Set content view
            addPreferencesFromResource(R.xml.preferences);

            // Get reference to elements
            mDtFormat = (ListPreference) getPreferenceScreen()
                    .findPreference("wedding_date_format");
            final ListPreference countdownTypes = (ListPreference) getPreferenceScreen()
                    .findPreference("countdown_type");
            mCustPref = (JCIMultiSelectListPreference) getPreferenceScreen()
                    .findPreference("cust_format");
            final CheckBoxPreference timeEnabled = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference("enable_wedding_time");
            final CheckBoxPreference shwWdgDate = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference("enable_wedding_date");
            final TimePreference weddingTime = (TimePreference) getPreferenceScreen()
                    .findPreference("wedding_time");
            final CheckBoxPreference enableCustomBg = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference("enable_custom_background");
            mCustomBg = getPreferenceScreen().findPreference("custom_background");

            // Get a reference to the wedding details category heading
            final PreferenceCategory weddingSettingsCat = (PreferenceCategory) findPreference("wedding_details_cat");
            // Removed at runtime, so the time checkbox and time preference are declared in the XML
            // but never shown on this screen.
            weddingSettingsCat.removePreference(timeEnabled);
            weddingSettingsCat.removePreference(weddingTime);

            // Set values and entries for list preferences
            mDtFormat.setEntryValues(DATE_FORMAT_VALUES);
            mDtFormat.setEntries(DATE_FORMAT_NAMES);
            countdownTypes.setEntryValues(countdownTypeValues);
            countdownTypes.setEntries(countdownTypeNames);
            mCustPref.setEntryValues(custFmtVals);
            mCustPref.setEntries(custFmtNms);

            // Disable or enable preference fields as appropriate
            mCustomBg.setEnabled(enableCustomBg.isChecked());
            mDtFormat.setEnabled(shwWdgDate.isChecked());

            // Set onPreferenceChange Listener for show wedding date checkbox
            // so the date format can only be chosen while the date is shown
            shwWdgDate
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(
                                final Preference preference, final Object newValue) {
                            // newValue is the checkbox's proposed Boolean. Returning true lets the
                            // preference save it.
                            mDtFormat.setEnabled((Boolean) newValue);

                            return true;
                        }
                    });

            // Disable or Enable customFormat list items as appropriate
            if (countdownTypes.getValue() != null) {
                mCustPref.setEnabled(countdownTypes.getValue().equals(
                        "custom"
                    ));
            }

            // Check the onPreferenceChange of the countdown type to disable or
            // enable customFormat
            // list items as appropriate
            countdownTypes
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(
                                final Preference preference, final Object newValue) {
                            // newValue is the selected entry value, for example "sleeps" disables
                            // the custom format list and "custom" enables it.
                            mCustPref.setEnabled(newValue
                                    .equals("custom"));
                            return true;
                        }
                    });

            // Add a change listener for the custom background checkbox
            enableCustomBg
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(
                                final Preference preference, final Object newValue) {
                            mCustomBg.setEnabled((Boolean) newValue);

                            return true;
                        }
                    });

            // Add a click listener to the custom background cell
            mCustomBg
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(final Preference preference) {
                            // The request is started from the activity, so the result arrives in
                            // AppSettings.onActivityResult rather than in this fragment.
                            final Intent picGallery = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                );
                            getActivity().startActivityForResult(
                                    picGallery, ACTIVITY_RESULT_PICTURE
                                );

                            // Returning false leaves the click unmarked as handled.
                            return false;
                        }
                    });
        }
    }
}
