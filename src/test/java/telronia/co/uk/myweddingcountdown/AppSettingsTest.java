/*
 * Drives the settings activity under Robolectric: it is launched the way a launcher would resolve
 * it, and the tests check its preference rows, the rows that enable other rows, the date, time and
 * list dialogs, and the gallery pick of a background image. Every interaction helper idles the
 * main looper afterwards, so dialogs and preference writes have settled before a test asserts on
 * them. The tests seed and check the default shared preferences through prefs(), and a seed must
 * be written before launch() so the screen opens on it. MediaStand answers the gallery lookup with
 * a file path built from the picked image's id.
 */
package telronia.co.uk.myweddingcountdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Starts the activity that the package manager resolves for the launcher intent.
     */
    static Activity launch() throws ClassNotFoundException {
        // Restricting the launcher intent to the app's own package means resolveActivity returns
        // null when the manifest declares no launcher activity, and the next line would then throw
        // a NullPointerException.
        final Context app = RuntimeEnvironment.getApplication();
        final Intent main = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        final ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // Copying the launcher intent and naming the resolved class hands the activity the same
        // intent a launcher would send.
        final Intent start = new Intent(main).setClassName(app, info.activityInfo.name);
        // The class is loaded by the resolved name, so the test follows whatever activity the
        // manifest marks for the launcher; setup() takes it through create, start, resume and
        // visible.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), start)
                .setup().get();
        // Runs anything posted to the main looper during setup before callers look for the list.
        idle();
        return activity;
    }

    static ListView rows(final Activity activity) {
        // This is the id of the ListView that a PreferenceFragment shows; the result is null until
        // that view exists.
        return activity.findViewById(android.R.id.list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragment fragment(final Activity activity) {
        // Expects the preference fragment to sit in the activity's content container; any other
        // fragment there makes the cast throw.
        return (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private static Preference row(final Activity activity, final String key) {
        // Searches the whole preference hierarchy, so unlike tap it finds a row whether or not the
        // list is showing it.
        return fragment(activity).findPreference(key);
    }

    /** Taps the screen's row of the given key, as a finger on the list would. */
    private static void tap(final Activity activity, final String key) {
        final ListView list = rows(activity);
        // Scans the adapter positions in order and clicks the first preference with a matching
        // key; a missing key fails the test instead of being skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The item click goes through the list's listener, the same path a finger takes,
                // so the preference opens its dialog or flips its value.
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(key + " is not on the screen");
    }

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so pick and the dialog lookups act on whatever
        // the last tap opened; the cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the list dialog's item at the given index, as a tap on it would. */
    private static void pick(final int index) {
        shadowOf(dialog().getListView()).performItemClick(index);
        idle();
    }

    private static void click(final View button) {
        button.performClick();
        idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a 2030 wedding under both keys, as DatePreference saves it. */
    private static void storeWedding(final int month, final int day, final int hour) {
        final Calendar wedding = Calendar.getInstance();
        // Month is zero-based, and set() leaves seconds and milliseconds from the current time;
        // assertMoment ignores those fields.
        wedding.set(2030, month, day, hour, 30);
        // commit() writes synchronously, so the values are in place before launch() builds the
        // screen.
        prefs().edit().putLong("wedding_date", wedding.getTimeInMillis())
                .putLong("wedding_time", wedding.getTimeInMillis()).commit();
    }

    private static Calendar stored(final String key) {
        final Calendar calendar = Calendar.getInstance();
        // A missing key reads as 0, which is the epoch.
        calendar.setTimeInMillis(prefs().getLong(key, 0));
        return calendar;
    }

    private static void assertMoment(final Calendar moment, final int... fields) {
        // Compares year, zero-based month, day, 24-hour hour and minute, in that order.
        assertArrayEquals(fields, new int[] { moment.get(Calendar.YEAR),
                moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH),
                moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE) });
    }

    @Test
    public void launcherOpensSettingsWithItsRowsAndUpClosesIt() throws Exception {
        final Activity activity = launch();
        assertTrue(activity instanceof AppSettings);

        final HashSet<String> keys = new HashSet<>();
        for (int i = 0; i < rows(activity).getAdapter().getCount(); i++) {
            keys.add(((Preference) rows(activity).getAdapter().getItem(i)).getKey());
        }
        // containsAll allows extra rows; the two time keys must be absent because the time is
        // chosen inside the date dialog.
        assertTrue(keys.containsAll(Arrays.asList("wedding_date", "enable_wedding_date",
                "wedding_date_format", "countdown_type", "cust_format",
                "enable_custom_background", "custom_background")));
        assertFalse(keys.contains("enable_wedding_time"));
        assertFalse(keys.contains("wedding_time"));

        // The home item is the Up button; handling it must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateDialogStepsFromDateToTimeAndSavesOnlyOnOk() throws Exception {
        // Seeds hour 14 before launch, so the dialog opens on it; the later check that the time
        // step shows 14 depends on this.
        storeWedding(Calendar.JUNE, 15, 14);
        final Activity activity = launch();

        tap(activity, "wedding_date");
        final DatePicker date = dialog().findViewById(R.id.weddingDtPicker);
        final TimePicker time = dialog().findViewById(R.id.weddingTmPicker);
        final Button next = dialog().findViewById(R.id.positiveBtn);
        assertArrayEquals(new int[] { 2030, Calendar.JUNE, 15 },
                new int[] { date.getYear(), date.getMonth(), date.getDayOfMonth() });
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.GONE, time.getVisibility());
        assertEquals("Next", next.getText().toString());

        date.updateDate(2031, Calendar.MARCH, 20);
        // The same button reads Next on the date step and OK on the time step, and only the second
        // press saves.
        click(next);
        assertEquals(View.GONE, date.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("OK", next.getText().toString());
        assertEquals(14, (int) time.getCurrentHour());
        time.setCurrentHour(9);
        time.setCurrentMinute(5);
        click(next);
        assertFalse(dialog().isShowing());
        assertMoment(stored("wedding_date"), 2031, Calendar.MARCH, 20, 9, 5);
        // The two defaults differ, so the assertion cannot pass by both keys being missing.
        assertEquals(prefs().getLong("wedding_date", 0), prefs().getLong("wedding_time", 1));

        tap(activity, "wedding_date");
        ((DatePicker) dialog().findViewById(R.id.weddingDtPicker)).updateDate(2032, 0, 1);
        // Cancel must discard the new date and leave the stored moment unchanged.
        click(dialog().findViewById(R.id.negativeBtn));
        assertFalse(dialog().isShowing());
        assertMoment(stored("wedding_date"), 2031, Calendar.MARCH, 20, 9, 5);

        tap(activity, "wedding_date");
        ((DatePicker) dialog().findViewById(R.id.weddingDtPicker)).updateDate(2032, 0, 1);
        click(dialog().findViewById(R.id.positiveBtn));
        // Going back from the time step after changing the date must also save nothing.
        dialog().onBackPressed();
        idle();
        assertFalse(dialog().isShowing());
        assertMoment(stored("wedding_date"), 2031, Calendar.MARCH, 20, 9, 5);
    }

    @Test
    public void timeDialogSavesPickedTimeOnStoredWeddingDay() throws Exception {
        storeWedding(Calendar.JUNE, 15, 10);
        final Activity activity = launch();
        // Created directly with no attributes and added to the screen, which gives it the screen's
        // preference manager and shared preferences even though the screen has no such row.
        final TimePreference timePref = new TimePreference(activity, null);
        fragment(activity).getPreferenceScreen().addPreference(timePref);

        timePref.show();
        // The shown assertion depends on onCreateDialogView returning the picker the open dialog
        // already holds; a newly built, unattached view would not be shown.
        final TimePicker picker = (TimePicker) timePref.onCreateDialogView();
        assertTrue(picker.isShown());
        picker.setCurrentHour(18);
        picker.setCurrentMinute(45);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // Only hour and minute change: the stored wedding day (June 15) is kept.
        assertMoment(stored("wedding_time"), 2030, Calendar.JUNE, 15, 18, 45);
    }

    @Test
    public void showDateToggleEnablesFormatListOfPairedNames() throws Exception {
        final Activity activity = launch();
        final Preference format = row(activity, "wedding_date_format");
        assertFalse(format.isEnabled());

        tap(activity, "enable_wedding_date");
        assertTrue(format.isEnabled());
        tap(activity, "wedding_date_format");
        // The list has 14 entries; picking index 3 must store value 3 and show name 3, so the two
        // arrays have to stay paired by index.
        assertEquals(14, dialog().getListView().getCount());
        pick(3);
        assertEquals(AppSettings.DATE_FORMAT_VALUES[3],
                prefs().getString("wedding_date_format", null));
        assertEquals(AppSettings.DATE_FORMAT_NAMES[3], ((ListPreference) format).getEntry());

        tap(activity, "enable_wedding_date");
        assertFalse(format.isEnabled());
    }

    @Test
    public void customCountdownTypeEnablesCustomFormatStoredAsSet() throws Exception {
        final Activity activity = launch();
        final Preference custom = row(activity, "cust_format");
        assertFalse(custom.isEnabled());

        tap(activity, "countdown_type");
        // Index 2 must read Kisses, and index 3 must store "custom", the one type that enables the
        // custom format row.
        assertEquals("Kisses", dialog().getListView().getAdapter().getItem(2).toString());
        pick(3);
        assertEquals("custom", prefs().getString("countdown_type", null));
        assertTrue(custom.isEnabled());

        tap(activity, "cust_format");
        assertEquals(6, dialog().getListView().getCount());
        assertEquals("Seconds", dialog().getListView().getAdapter().getItem(5).toString());
        // Picks toggle entries in the multi-choice list; index 0 and index 5 together must save
        // the months and seconds values as one set when OK is pressed.
        pick(0);
        pick(5);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(new HashSet<>(Arrays.asList(AppSettings.CUST_MTHS, AppSettings.CUST_SECS)),
                prefs().getStringSet("cust_format", null));

        tap(activity, "countdown_type");
        // Switching to any other type, here index 1, disables the custom format row again.
        pick(1);
        assertFalse(custom.isEnabled());
    }

    @Test
    public void galleryPickStoresImagePathAndCancelKeepsIt() throws Exception {
        // "media" is the MediaStore authority, so content URIs under MediaStore.Images resolve to
        // MediaStand in this test.
        Robolectric.setupContentProvider(MediaStand.class, "media");
        final Activity activity = launch();
        assertFalse(row(activity, "custom_background").isEnabled());
        tap(activity, "enable_custom_background");
        assertTrue(row(activity, "custom_background").isEnabled());

        tap(activity, "custom_background");
        // The gallery intent is recorded, not launched; receiveResult then feeds the chosen URI to
        // the activity's result handling.
        final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Appending id 7 makes MediaStand return /sdcard/DCIM/7.jpg as the image's path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        assertEquals("/sdcard/DCIM/7.jpg", prefs().getString("custom_background", null));

        tap(activity, "custom_background");
        // A cancelled pick with no data must keep the path already stored.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult()
                .intent, Activity.RESULT_CANCELED, null);
        assertEquals("/sdcard/DCIM/7.jpg", prefs().getString("custom_background", null));
    }

    /** Stands in for the media store: an image's DATA column is its file path. */
    public static class MediaStand extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection,
                final String[] selectionArgs, final String sortOrder) {
            // The row holds a single value, so the caller's projection must have exactly one
            // column; with more columns addRow throws IllegalArgumentException.
            final MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
            return cursor;
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection,
                final String[] selectionArgs) {
            return 0;
        }
    }
}
