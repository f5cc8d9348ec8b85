package telronia.co.uk.myweddingcountdown;

import android.app.Activity;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches the app as the launcher would and prints the settings rows.
 * Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final Activity activity = AppSettingsTest.launch();
        final ListView rows = AppSettingsTest.rows(activity);
        System.out.println(activity.getClass().getSimpleName() + " - " + activity.getTitle());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            final Preference row = (Preference) rows.getAdapter().getItem(i);
            System.out.printf("%-26s %-26s %s%n", row.getKey(), row.getTitle(),
                    row.isEnabled() ? "enabled" : "disabled");
        }
    }
}
