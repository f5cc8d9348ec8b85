package telronia.co.uk.myweddingcountdown;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

/**
 * The "cust_format" list: several CUST_* values can be chosen at once and are stored as a set.
 */
public class JCIMultiSelectListPreference extends MultiSelectListPreference {

    public JCIMultiSelectListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
